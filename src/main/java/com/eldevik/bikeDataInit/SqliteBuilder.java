/*
 * Turns asset JSON text into model objects and stores them. getStreamString reads a stream fully
 * into a UTF-8 string. Each parse method takes one named top-level array, builds an Action, Plan,
 * PlanPackage or PlanPackageAction from each element, and passes the whole list to that class's
 * static insertList. Because the list is filled inside a try and inserted after it, a
 * JSONException ends parsing at the bad element, yet the elements read before it are still
 * inserted.
 */
package com.eldevik.bikeDataInit;

import com.eldevik.bike.BikeLog;
import com.eldevik.library.bikeData.DatabaseHelper;
import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.data.Action;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteBuilder {
    /**
     * 将输入流转化成String
     *
     * @param in 输入流
     * @return String
     */
    public static String getStreamString(InputStream in) {
        String result = "";
        try {
            // The stream is read to its end, and the bytes decode as UTF-8. An empty stream gives
            // "". Any exception is logged and "" is returned.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 only at end of stream; each pass copies up to 4096 bytes, so a
            // 10000-byte asset takes three reads of 4096, 4096 and 1808 when every read fills the
            // buffer.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            result = out.toString("UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析action.json文件，将结果插入数据库
     */
    public static void parseActionJson(String action, DatabaseHelper aDatabaseHelper) {
        List<Action> aActionList = new ArrayList<Action>();
        try {
            // The text must be an object whose Action key holds an array; a missing key or text
            // that is not an object throws JSONException, which is caught below, and an empty list
            // is inserted.
            JSONObject jsonObj = new JSONObject(action);
            JSONArray jsonObjs = jsonObj.getJSONArray("Action");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject aJSONObject = jsonObjs.getJSONObject(i);
                // Each number is read with getString and then Integer.parseInt; a value such as
                // "12.5" throws NumberFormatException, which is not a JSONException, so it leaves
                // the method before insertList and reaches the caller.
                String sTemp = aJSONObject.getString("actionId");
                int actionId = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("actionType");
                int actionType = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("actionDistance");
                int actionDistance = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("actionDuration");
                int actionDuration = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("actionFrequence");
                int actionFrequence = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("actionHeat");
                int actionHeat = Integer.parseInt(sTemp);
                Action aAction = new Action();
                aAction.setActionId(actionId);
                aAction.setActionType(actionType);
                aAction.setActionDistance(actionDistance);
                aAction.setActionDuration(actionDuration);
                aAction.setActionFrequence(actionFrequence);
                aAction.setActionHeat(actionHeat);
                aActionList.add(aAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try, so on a JSONException the objects built so far are kept: if the
        // element at index 3 of five lacks actionHeat, only indexes 0 to 2 are stored.
        Action.insertList(aActionList);
    }

    /**
     * 解析plan.json文件，将结果插入数据库
     */
    public static void parsePlanJson(String plan, DatabaseHelper aDatabaseHelper) {
        // Logs the whole Plan.json text before parsing.
        BikeLog.i("SqliteBuilder", "parsePlanJson:" + plan);
        List<Plan> aPlanList = new ArrayList<Plan>();
        try {
            JSONObject jsonObj = new JSONObject(plan);
            JSONArray jsonObjs = jsonObj.getJSONArray("Plan");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject aJSONObject = jsonObjs.getJSONObject(i);
                Plan aPlan = new Plan();
                String sTemp = aJSONObject.getString("planId");
                int planId = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planIndex");
                int planIndex = Integer.parseInt(sTemp);
                // planName and planText stay strings; only planId and planIndex go through
                // Integer.parseInt.
                String planName = aJSONObject.getString("planName");
                String planText = aJSONObject.getString("planText");
                aPlan.setPlanId(planId);
                aPlan.setPlanIndex(planIndex);
                aPlan.setPlanName(planName);
                aPlan.setPlanText(planText);
                aPlanList.add(aPlan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same partial-list rule as parseActionJson: whatever was built before a JSONException is
        // inserted.
        Plan.insertList(aPlanList);
    }

    /**
     * 解析PlanPackage.json文件，将结果插入数据库
     */
    public static void parsePlanPackageJson(String planPackage, DatabaseHelper aDatabaseHelper) {
        List<PlanPackage> aPlanPackageList = new ArrayList<PlanPackage>();
        try {
            JSONObject jsonObj = new JSONObject(planPackage);
            JSONArray jsonObjs = jsonObj.getJSONArray("PlanPackage");
            // Each element carries ten fields: eight parsed as ints, including shipPlan and
            // planPackageWeekorder, and two kept as text; any missing key throws JSONException and
            // ends the loop at that element.
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject aJSONObject = jsonObjs.getJSONObject(i);
                PlanPackage aPlanPackage = new PlanPackage();
                String sTemp = aJSONObject.getString("planPackageId");
                int planPackageId = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planPackageOrder");
                int planPackageOrder = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planPackageTargetfrequence");
                int planPackageTargetfrequence = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planPackageTargetdistance");
                int planPackageTargetdistance = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planPackageDuration");
                int planPackageDuration = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planPackageHeat");
                int planPackageHeat = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("shipPlan");
                int shipPlan = Integer.parseInt(sTemp);
                String planPackageText = aJSONObject.getString("planPackageText");
                sTemp = aJSONObject.getString("planPackageWeekorder");
                int planPackageWeekorder = Integer.parseInt(sTemp);
                String planPackageWeektext = aJSONObject.getString("planPackageWeektext");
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
                aPlanPackageList.add(aPlanPackage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Inserted after the try, so an empty array or unreadable text inserts an empty list.
        PlanPackage.insertList(aPlanPackageList);
    }

    /**
     * 解析PlanPackageAction.json文件，将结果插入数据库
     */
    public static void parsePlanPackageActionJson(String planPackageAction, DatabaseHelper aDatabaseHelper) {
        List<PlanPackageAction> aPlanPackageActionList = new ArrayList<PlanPackageAction>();
        try {
            JSONObject jsonObj = new JSONObject(planPackageAction);
            JSONArray jsonObjs = jsonObj.getJSONArray("PlanPackageAction");
            // Four int fields per element; shipAction and shipPlanPackage are stored as read, and
            // nothing here checks them against the Action or PlanPackage rows.
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject aJSONObject = jsonObjs.getJSONObject(i);
                PlanPackageAction aPlanPackageAction = new PlanPackageAction();
                String sTemp = aJSONObject.getString("planPackageActionId");
                int planPackageActionId = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("planPackageActionOrder");
                int planPackageActionOrder = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("shipAction");
                int shipAction = Integer.parseInt(sTemp);
                sTemp = aJSONObject.getString("shipPlanPackage");
                int shipPlanPackage = Integer.parseInt(sTemp);
                aPlanPackageAction.setPlanPackageActionId(planPackageActionId);
                aPlanPackageAction.setPlanPackageActionOrder(planPackageActionOrder);
                aPlanPackageAction.setShipAction(shipAction);
                aPlanPackageAction.setShipPlanPackage(shipPlanPackage);
                aPlanPackageActionList.add(aPlanPackageAction);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same partial-list rule as the other parsers.
        PlanPackageAction.insertList(aPlanPackageActionList);
    }
}
