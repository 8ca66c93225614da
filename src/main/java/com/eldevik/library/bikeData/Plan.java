/*
 * Holds one training-plan row for the ActiveAndroid ORM through ORMModel, and carries it between
 * components as a Parcelable. Static queries read the Plan table with ActiveAndroid's Select
 * builder. getPlanName maps a plan id to a display name and answers the two built-in ids without a
 * query. getImageIdentifier maps a mode name to a drawable, falling back to the free-training
 * image.
 */
package com.eldevik.library.bikeData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;
import com.eldevik.library.offlinemap.R;

import java.util.List;

/**
 * Entity mapped to table "PLAN".
 * 训练计划表
 */
public class Plan extends ORMModel implements Parcelable{

    /**
     * These two ids have no row in the table; getPlanName resolves them to fixed names without a
     * query.
     */
    public static final int CUSTOMIZED_PLAN = -1;
    public static final int FREE_TRAINING = 0;
    /**
     * 新手初级
     */
    public static final int BEGINNER_5KM = 1201;
    /**
     * 新手中级
     */
    public static final int BEGINNER_10KM = 1202;
    /**
     * 新手高级
     */
    public static final int BEGINNER_HALF_MARATHON = 1203;
    /**
     * 塑身初级
     */
    public static final int LOSE_WEIGHT_BASIC = 1101;
    /**
     * 塑身中级
     */
    public static final int LOSE_WEIGHT_MEDIUM = 1102;
    /**
     * 塑身高级
     */
    public static final int LOSE_WEIGHT_ADVANCED = 1103;
    /**
     * 健康初级
     */
    public static final int HEALTH_BASIC = 1001;
    /**
     * 健康中级
     */
    public static final int HEALTH_MEDIUM = 1002;
    /**
     * planId is unique, and saving a second row with the same planId replaces the first instead of
     * failing.
     */
    @Column(name = "planId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int planId;
    @Column(name = "planIndex")
    private int planIndex;
    @Column(name = "planName")
    private String planName;
    @Column(name = "planText")
    private String planText;

    public Plan() {
    }

    public int describeContents() {
        return 0;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public int getPlanIndex() {
        return planIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.planIndex = planIndex;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanText() {
        return planText;
    }

    public void setPlanText(String planText) {
        this.planText = planText;
    }

    /**
     * Only these four fields cross the parcel, in this exact order. Plan(Parcel) must read them in
     * the same order, or the two ints or the two strings swap values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(planId);
        dest.writeInt(planIndex);
        dest.writeString(planName);
        dest.writeString(planText);
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: planId, planIndex, planName, planText.
     */
    public  Plan(Parcel in) {
        planId = in.readInt();
        planIndex = in.readInt();
        planName = in.readString();
        planText = in.readString();
    }


    /**
     * 查询PLAN表中所有的item
     */
    public static List<Plan> selectAllPlans() {
        return new Select().from(Plan.class).execute();
    }

    /**
     * 根据PlanIndex去PLAN表查询某些item
     */
    public static List<Plan> selectByPlanIndex(int planIndex) {
        // The index is passed as a bound argument and may match several rows, so the result is a
        // list that can be empty.
        return new Select().from(Plan.class).where("planIndex = ?", planIndex).execute();
    }

    /**
     * 通过名称信息从PLAN表中查询1个item
     */
    public static Plan selectByPlanName(String planName) {
        // limit(1) with no ordering means that when several rows share a name, whichever row the
        // query returns first wins.
        List<Plan> queryResult = new Select()
                .from(Plan.class)
                .where("planName = ?", planName)
                .limit(1)
                .execute();
        // No match gives null, so callers must check before use.
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        }
        return queryResult.get(0);
    }

    /**
     * 通过ID信息从PLAN表中查询1个item
     */
    public static Plan selectByPlanId(int planId) {
        List<Plan> queryResult = new Select()
                .from(Plan.class)
                .where("planId = " + planId)
                .limit(1)
                .execute();
        if (queryResult == null || queryResult.size() == 0) {
            return null;
        }
        return queryResult.get(0);
    }

    public static int getImageIdentifier(String modeName) {
        // Only exact matches choose the cadence or speed image; null, the free-riding name and any
        // other name all get the free-training image.
        if (modeName == null) {
            return R.drawable.mode_free_training;
        } else if (modeName.equals("踏频训练")) {
            return R.drawable.mode_cadence_training;
        } else if (modeName.equals("速度训练")) {
            return R.drawable.mode_speed_training;
        } else if (modeName.equals("自由骑行")) {
            return R.drawable.mode_free_training;
        } else {
            return R.drawable.mode_free_training;
        }
    }

    /**
     * Ids 0 and -1 map to fixed names. Any other id, e.g. 1201, is looked up with selectByPlanId.
     * An id with no row yields an empty name, and a row whose planName is null yields null.
     */
    public static String getPlanName(int planId) {
        String planName = "";
        if (planId == Plan.FREE_TRAINING) {
            planName = "自由锻炼";
        } else if (planId == Plan.CUSTOMIZED_PLAN) {
            planName = "自定义训练";
        } else {
            Plan plan = selectByPlanId(planId);
            if (plan != null) {
                planName = plan.getPlanName();
            }
        }

        return planName;
    }
}
