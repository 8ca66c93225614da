/*
 * Builds the per-action goals that a ride is checked against: duration, distance and calorie, plus
 * lower and upper limits for heart rate, speed and cadence. getActionTargetList picks the source
 * by planId. A planId of 0 gives one target with every goal UNDEFINED, -1 gives one target read
 * from the customised-action preferences, and any other id gives one target per action of the
 * plan's current package, in list order. The Action-based constructor sets only distance,
 * duration, cadence and heart-rate goals, and it derives heart-rate bounds from the stored user
 * age.
 */
package com.eldevik.process1start.page2running;

import android.content.SharedPreferences;

import com.eldevik.library.data.Action;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PlanPackage;
import com.eldevik.library.data.PlanPackageAction;
import com.eldevik.library.data.UserInfo;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionModel;

import java.util.ArrayList;
import java.util.List;

public class ActionTarget {
    /**
     * -1 marks a goal that is not set; callers such as BlueToothModel compare against it before
     * using a limit.
     */
    public static final int UNDEFINED = -1;
    private int duration;
    private int distance;
    private int calorie;
    private int heartRateLowerLimit;
    private int heartRateUpperLimit;
    private int speedLowerLimit;
    private int speedUpperLimit;
    private int cadenceLowerLimit;
    private int cadenceUpperLimit;
    /**
     * Only the Action constructor sets this, so single-mode targets keep the int default 0.
     */
    private int actionType;

    public static List<ActionTarget> getActionTargetList(int planId, String modeName,
                                                         SharedPreferences customizedActionPreferences, int age) {

        List<ActionTarget> actionTargetList = new ArrayList<>();
        // Both 0 and -1 mean single mode; the constructor then tells them apart.
        if (planId == 0 || planId == -1) {  //single mode
            ActionTarget actionTarget =
                    new ActionTarget(planId, modeName, customizedActionPreferences, age);
            actionTargetList.add(actionTarget);
        } else {  //training plan mode
            // When the plan has no Cursor row, the first package (index 0) is used; the order
            // directly indexes planPackageList, so it must be below the list size.
            int currentPlanPackageOrder = 0;
            Cursor cursor = Cursor.selectByPlanId(planId);
            if (cursor != null) {
                currentPlanPackageOrder = cursor.getCursorPlanpackageorder();
            }
            List<PlanPackage> planPackageList =
                    PlanPackage.selectByShipPlan(planId);
            PlanPackage currentPlanPackage = planPackageList.get(currentPlanPackageOrder);
            List<PlanPackageAction> planPackageActionList = PlanPackageAction
                    .selectByShipPlanPackage(currentPlanPackage.getPlanPackageId());
            // One ActionTarget is added per PlanPackageAction, in the same order, so index i of
            // the result matches the i-th action of the package.
            for (PlanPackageAction planPackageAction : planPackageActionList) {
                Action action = Action.selectByActionId(planPackageAction.getShipAction());
                ActionTarget actionTarget = new ActionTarget(action);
                actionTargetList.add(actionTarget);
            }
        }
        return actionTargetList;
    }

    /**
     * For a planId other than 0 or -1, neither branch runs and every int field stays 0;
     * getActionTargetList only passes 0 or -1.
     */
    private ActionTarget(int planId, String modeName,
                         SharedPreferences customizedActionPreferences, int age) {
        if (planId == 0) {
            duration = UNDEFINED;
            distance = UNDEFINED;
            calorie = UNDEFINED;
            heartRateLowerLimit = UNDEFINED;
            heartRateUpperLimit = UNDEFINED;
            speedLowerLimit = UNDEFINED;
            speedUpperLimit = UNDEFINED;
            cadenceLowerLimit = UNDEFINED;
            cadenceUpperLimit = UNDEFINED;
        } else if (planId == -1) {  //customize mode
            // Customised limits are read from the preferences under modeName, and heart-rate
            // limits use the age passed by the caller, whereas plan actions read age from
            // UserInfo.
            CustomizeActionModel actionModel = new CustomizeActionModel(
                    customizedActionPreferences, modeName);
            duration = actionModel.getDuration();
            distance = actionModel.getDistance();
            calorie = actionModel.getCalorie();
            heartRateLowerLimit = actionModel.getHeartRateLowerLimit(age);
            heartRateUpperLimit = actionModel.getHeartRateUpperLimit(age);
            speedLowerLimit = actionModel.getSpeedLowerLimit();
            speedUpperLimit = actionModel.getSpeedHigherLimit();
            cadenceLowerLimit = actionModel.getCadenceLowerLimit();
            cadenceUpperLimit = actionModel.getCadenceUpperLimit();
        }
    }

    /**
     * Every goal starts as UNDEFINED and only positive action values replace it, so an action with
     * both a distance and a duration keeps both.
     */
    private ActionTarget(Action action) {
        duration = UNDEFINED;
        distance = UNDEFINED;
        calorie = UNDEFINED;
        heartRateLowerLimit = UNDEFINED;
        heartRateUpperLimit = UNDEFINED;
        speedLowerLimit = UNDEFINED;
        speedUpperLimit = UNDEFINED;
        cadenceLowerLimit = UNDEFINED;
        cadenceUpperLimit = UNDEFINED;

        actionType = action.getActionType();
        if (action.getActionDistance() > 0) {
            distance = action.getActionDistance();
            if (action.getActionFrequence() > 0) {
                cadenceLowerLimit = action.getActionFrequence();
                // Cadence gets only a lower bound; the upper bound is Integer.MAX_VALUE, which no
                // measured cadence exceeds.
                cadenceUpperLimit = Integer.MAX_VALUE;
            }
            // Heart-rate bounds are set only for a positive action type and stay UNDEFINED
            // otherwise; when both distance and duration are positive, setHeartrateLimit runs
            // twice with the same result.
            if (action.getActionType() > 0) {
                setHeartrateLimit(action);
            }
        }
        if (action.getActionDuration() > 0) {
            duration = action.getActionDuration();
            if (action.getActionFrequence() > 0) {
                cadenceLowerLimit = action.getActionFrequence();
                cadenceUpperLimit = Integer.MAX_VALUE;
            }
            if (action.getActionType() > 0) {
                setHeartrateLimit(action);
            }
        }
    }

    /**
     * Bounds come from hrm = 220 minus the stored user age, truncated by the int cast. For age 30,
     * hrm is 190: type 2 gives 114 to 152, type 6 gives 85 (85.5 truncated) to 114, and types 5
     * and 7 give a lower bound of 171 with no upper bound. Types 1, 3 and 4 clear both bounds, and
     * any other type leaves them as they were.
     */
    private void setHeartrateLimit(Action action) {
        UserInfo userInfo = UserInfo.getUserinfo();
        int hrm = 220 - userInfo.getAge();
        switch (action.getActionType()) {
            case 1:
                heartRateLowerLimit = UNDEFINED;
                heartRateUpperLimit = UNDEFINED;
                break;
            case 2:
                heartRateLowerLimit = (int) (hrm * 0.6);
                heartRateUpperLimit = (int) (hrm * 0.8);
                break;
            case 3:
                heartRateLowerLimit = UNDEFINED;
                heartRateUpperLimit = UNDEFINED;
                break;
            case 4:
                heartRateLowerLimit = UNDEFINED;
                heartRateUpperLimit = UNDEFINED;
                break;
            case 5:
                heartRateLowerLimit = (int) (hrm * 0.9);
                heartRateUpperLimit = UNDEFINED;
                break;
            case 6:
                heartRateLowerLimit = (int) (hrm * 0.45);
                heartRateUpperLimit = (int) (hrm * 0.6);
                break;
            case 7:
                heartRateLowerLimit = (int) (hrm * 0.9);
                heartRateUpperLimit = UNDEFINED;
                break;
        }
    }

    public int getDuration() {
        return duration;
    }
    public int getDistance() {
        return distance;
    }
    public int getCalorie() {
        return calorie;
    }
    public int getHeartRateLowerLimit() {
        return heartRateLowerLimit;
    }
    public int getHeartRateUpperLimit() {
        return heartRateUpperLimit;
    }
    public int getSpeedLowerLimit() {
        return speedLowerLimit;
    }
    public int getSpeedUpperLimit() {
        return speedUpperLimit;
    }
    public int getCadenceLowerLimit() {
        return cadenceLowerLimit;
    }
    public int getCadenceUpperLimit() {
        return cadenceUpperLimit;
    }
    public int getActionType() {
        return actionType;
    }
}
