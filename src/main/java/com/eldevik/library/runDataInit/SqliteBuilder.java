/*
 * Turns JSON text into database rows for five model types. Each parse method expects one top-level
 * object holding an array under a key named after the type. It reads every entry field by field,
 * fills a new model object through its setters and collects the objects in a list. It then passes
 * the whole list to that type's insertList. Numeric fields are read as strings and converted with
 * Integer.parseInt. getStreamString supplies the text from a stream.
 */
package com.eldevik.library.runDataInit;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.runData.SummaryPlan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SqliteBuilder {
    /**
     * Reads the stream to its end, decodes it as UTF-8, and closes the stream itself. On any
     * exception it returns "" unless decoding had already finished.
     */
    public static String getStreamString(InputStream in) {
        String res = "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at end of stream. Each pass copies just count bytes, so a short
            // final read adds no leftover buffer bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            res = out.toString("UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Expects input shaped like {"Action":[{"actionId":"1",...}]}. A JSONException at entry n
     * leaves entries 0 to n-1 in the list, and they are still inserted because the insert runs
     * after the catch. A non-integer value makes parseInt throw NumberFormatException, which this
     * catch does not handle, so the method exits before inserting anything.
     */
    public static void parseActionJson(String jsonString) {
        List<Action> insertList=new ArrayList<Action>();
        JSONObject json = null;
        try {
            // An empty string, as returned when an asset could not be read, fails here with
            // JSONException, so the list stays empty.
            json = new JSONObject(jsonString);
            JSONArray jsonObjs = new JSONArray();
            jsonObjs = json.getJSONArray("Action");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                int actionId = Integer.parseInt(jsonObj.getString("actionId"));
                int actionType = Integer.parseInt(jsonObj.getString("actionType"));
                int actionDistance = Integer.parseInt(jsonObj.getString("actionDistance"));
                int actionDuration = Integer.parseInt(jsonObj.getString("actionDuration"));
                int actionFrequence = Integer.parseInt(jsonObj.getString("actionFrequence"));
                int actionHeat = Integer.parseInt(jsonObj.getString("actionHeat"));

                Action aAction = new Action();
                aAction.setActionId(actionId);
                aAction.setActionType(actionType);
                aAction.setActionDistance(actionDistance);
                aAction.setActionDuration(actionDuration);
                aAction.setActionFrequence(actionFrequence);
                aAction.setActionHeat(actionHeat);
                insertList.add(aAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so it may receive a partial or empty list.
        Action.insertList(insertList);
    }

    /**
     * Same flow as parseActionJson for the "SummaryPlan" array. Because summaryPlanIndex is unique
     * with REPLACE, running this twice on the same text replaces rows instead of adding
     * duplicates.
     */
    public static void parseSummaryPlanJson(String jsonString) {
        List<SummaryPlan> summaryPlanList=new ArrayList<SummaryPlan>();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            JSONArray jsonObjs = json.getJSONArray("SummaryPlan");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                SummaryPlan aSummaryPlan=new SummaryPlan();
                int planLevel = Integer.parseInt(jsonObj.getString("summaryPlanLevel"));
                int planIndex = Integer.parseInt(jsonObj.getString("summaryPlanIndex"));
                String planName = jsonObj.getString("summaryPlanName");
                String planText = jsonObj.getString("summaryPlanText");


                aSummaryPlan.setPlanLevel(planLevel);
                aSummaryPlan.setPlanIndex(planIndex);
                aSummaryPlan.setPlanName(planName);
                aSummaryPlan.setPlanText(planText);

                summaryPlanList.add(aSummaryPlan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SummaryPlan.insertList(summaryPlanList);
    }


    /**
     * Reads the "Plan" array into Plan rows. Example: if the third entry lacks "planText",
     * getString throws, the first two plans are still saved and the rest are skipped.
     */
    public static void parsePlanJson(String jsonString) {
        List<Plan> planList=new ArrayList<Plan>();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            JSONArray jsonObjs = json.getJSONArray("Plan");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                Plan aPlan=new Plan();
                int planId = Integer.parseInt(jsonObj.getString("planId"));
                int planIndex = Integer.parseInt(jsonObj.getString("planIndex"));
                String planName = jsonObj.getString("planName");
                String planText = jsonObj.getString("planText");
                String introduction = jsonObj.getString("planIntroduction");


                aPlan.setPlanId(planId);
                aPlan.setPlanIndex(planIndex);
                aPlan.setPlanName(planName);
                aPlan.setPlanText(planText);
                aPlan.setPlanIntroduction(introduction);

                planList.add(aPlan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Plan.insertList(planList);
    }


    /**
     * Ten fields per entry: eight are converted to int, while planPackageText and
     * planPackageWeektext stay strings. A missing or non-integer field stops the loop as in
     * parseActionJson.
     */
    public static void parsePlanPackageJson(String jsonString) {
        List<PlanPackage> planPackageList=new ArrayList<PlanPackage>();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            JSONArray jsonObjs = json.getJSONArray("PlanPackage");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                PlanPackage aPlanPackage=new PlanPackage();


                int planPackageId = Integer.parseInt(jsonObj.getString("planPackageId"));
                int planPackageOrder = Integer.parseInt(jsonObj.getString("planPackageOrder"));
                int planPackageTargetfrequence = Integer.parseInt(jsonObj.getString("planPackageTargetfrequence"));
                int planPackageTargetdistance = Integer.parseInt(jsonObj.getString("planPackageTargetdistance"));
                int planPackageDuration = Integer.parseInt(jsonObj.getString("planPackageDuration"));
                int planPackageHeat = Integer.parseInt(jsonObj.getString("planPackageHeat"));
                int shipPlan = Integer.parseInt(jsonObj.getString("shipPlan"));
                String planPackageText = jsonObj.getString("planPackageText");
                int planPackageWeekorder = Integer.parseInt(jsonObj.getString("planPackageWeekorder"));
                String planPackageWeektext = jsonObj.getString("planPackageWeektext");

                aPlanPackage.setPlanPackageId(planPackageId);
                aPlanPackage.setPlanPackageOrder(planPackageOrder);
                aPlanPackage.setPlanPackageTargetfrequence(planPackageTargetfrequence);
                aPlanPackage.setPlanPackageTargetdistance(planPackageTargetdistance);
                aPlanPackage.setPlanPackageDuration(planPackageDuration);
                aPlanPackage.setPlanPackageHeat(planPackageHeat);
                aPlanPackage.setShipPlan(shipPlan);
                aPlanPackage.setPlanPackageText(planPackageText);
                aPlanPackage.setPlanPackageWeekorder(planPackageWeekorder);
                aPlanPackage.setPlanPackageWeektext(planPackageWeektext);

                planPackageList.add(aPlanPackage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlanPackage.insertList(planPackageList);
    }


    /**
     * Four integer fields per entry; error handling and the insert after the catch work as in
     * parseActionJson.
     */
    public static void parsePlanPackageActionJson(String jsonString){
        List<PlanPackageAction> planPackageActionList=new ArrayList<PlanPackageAction>();
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
            JSONArray jsonObjs = json.getJSONArray("PlanPackageAction");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                PlanPackageAction aPlanPackageAction=new PlanPackageAction();

                int planPackageActionId = Integer.parseInt(jsonObj.getString("planPackageActionId"));
                int planPackageActionOrder = Integer.parseInt(jsonObj.getString("planPackageActionOrder"));
                int shipAction = Integer.parseInt(jsonObj.getString("shipAction"));
                int shipPlanPackage = Integer.parseInt(jsonObj.getString("shipPlanPackage"));

                aPlanPackageAction.setPlanPackageActionId(planPackageActionId);
                aPlanPackageAction.setPlanPackageActionOrder(planPackageActionOrder);
                aPlanPackageAction.setShipAction(shipAction);
                aPlanPackageAction.setShipPlanPackage(shipPlanPackage);

                planPackageActionList.add(aPlanPackageAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlanPackageAction.insertList(planPackageActionList);
    }




}
