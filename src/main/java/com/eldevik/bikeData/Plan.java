/*
 * ActiveAndroid model for training plans, with planId, planIndex, planName and planText, made
 * Parcelable so a plan can travel between components. Static queries fetch all plans, the plans
 * with a given planIndex, or a single plan by name or id. getPlanName answers the two special ids
 * FREE_TRAINING (0) and CUSTOMIZED_PLAN (-1) without touching the database and looks up every
 * other id. getImageIdentifier maps a mode name to a drawable.
 */
package com.eldevik.bikeData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;
import com.eldevik.bike.R;

import java.util.List;

public class Plan extends ORMModel implements Parcelable {

    /**
     * No-argument constructor, which ActiveAndroid uses to build objects for query results.
     */
    public Plan()  {}
//    Plan数据表中列属性 getter setter方法

    @Column(name = "planId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planId;
    @Column(name = "planIndex")
    private int planIndex;
    @Column(name = "planName")
    private String planName;
    @Column(name = "planText")
    private String planText;

    /**
     * 获取planId属性值
     * @return 返回planId属性值
     */
    public int getPlanId() {
        return planId;
    }

    /**
     * 设置planId属性
     * @param planId planId属性
     */
    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * 获取planIndex属性值
     * @return 返回planIndex属性值
     */
    public int getPlanIndex() {
        return planIndex;
    }

    /**
     * 设置planIndex属性
     * @param planIndex planIndex属性
     */
    public void setPlanIndex(int planIndex) {
        this.planIndex = planIndex;
    }

    /**
     * 获取planName属性值
     * @return 返回planName属性值
     */
    public String getPlanName() {
        return planName;
    }

    /**
     * 设置planName属性
     * @param planName planName属性
     */
    public void setPlanName(String planName) {
        this.planName = planName;
    }

    /**
     * 获取planText属性值
     * @return 返回planText属性值
     */
    public String getPlanText() {
        return planText;
    }

    /**
     * 设置planText属性
     * @param planText planText属性
     */
    public void setPlanText(String planText) {
        this.planText = planText;
    }

//    Parcelable要求实现的基本函数

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two ints and then two strings. Parcel.writeString accepts null and readString
        // returns it as null, so a missing name or text survives the round trip.
        dest.writeInt(this.planId);
        dest.writeInt(this.planIndex);
        dest.writeString(this.planName);
        dest.writeString(this.planText);
    }

    /**
     * Reads in the order writeToParcel wrote: two ints, then two strings.
     */
    public Plan(Parcel in)  {
        this.planId = in.readInt();
        this.planIndex = in.readInt();
        this.planName = in.readString();
        this.planText = in.readString();
    }

    // Parcelable要求实现的 Creator接口
    public static final Creator<Plan> CREATOR = new Creator<Plan>() {

        // Android uses CREATOR to rebuild a Plan from a Parcel.
        @Override
        public Plan createFromParcel(Parcel source)  {
            return new Plan(source);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    public static List<Plan> selectAllPlans() {
        // Returns every stored plan in no guaranteed order.
        return new Select().from(Plan.class).execute();
    }

    /**
     * 通过planIndex筛选符合条件的多个数据
     *
     * @param planIndex 将用该planIndex作为筛选条件
     * @return 完成planIndex筛选的多个Plan对象
     */
    public static List<Plan> selectByPlanIndex(int planIndex) {
        // The value is bound to the ? placeholder. planIndex is not unique, so any number of
        // plans, including none, can come back.
        return new Select().from(Plan.class)
                .where("planIndex = ?", planIndex)
                .execute();
    }

    /**
     * 通过planName筛选符合条件的单个数据
     *
     * @param planName 将用该planName作为筛选条件
     * @return 完成planName筛选的单个Plan对象；未查找到结果，返回null;
     */
    public static Plan selectByPlanName(String planName) {
        // Binds the name as a parameter and keeps only the first match, so plans that share a name
        // are not distinguished.
        List<Plan> queryResult = new Select().from(Plan.class)
                .where("planName = ?", planName)
                .limit(1)
                .execute();

        if (queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    /**
     * 通过planId筛选符合条件的单个数据
     *
     * @param planId 将用该planId作为筛选条件
     * @return 完成planId筛选的单个Plan对象；未查找到结果，返回null;
     */
    public static Plan selectByPlanId(int planId) {
        // planId is unique with REPLACE on conflict, so at most one row matches; null is returned
        // when none does.
        List<Plan> queryResult = new Select().from(Plan.class)
                .where("planId = " + planId)
                .limit(1)
                .execute();

        if (queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    public static int getImageIdentifier(String modeName) {
        // Starts from the free-training image, so null or any unmatched name yields it. For
        // example, "速度训练" gives mode_speed_training, while getPlanName(FREE_TRAINING)'s "自由锻炼"
        // matches no branch and still falls back to mode_free_training.
        int imageId = R.drawable.mode_free_training;
        if (modeName != null) {
            if (modeName.equals("自由骑行")) {
                imageId = R.drawable.mode_free_training;
            } else if (modeName.equals("踏频训练")) {
                imageId = R.drawable.mode_cadence_training;
            } else if (modeName.equals("速度训练")) {
                imageId = R.drawable.mode_speed_training;
            }
        }
        return imageId;
    }

    /**
     * 自由训练的planId
     */
    public static final int FREE_TRAINING = 0;
    /**
     * 自定义训练的planId
     */
    public static final int CUSTOMIZED_PLAN = -1;

    /**
     * 健康_基础计划的planId
     */
    public static final int HEALTH_BASIC = 1001;
    /**
     * 健康_进阶健康计划的planId
     */
    public static final int HEALTH_MEDIUM = 1002;
    /**
     * 减脂_基础计划的planId
     */
    public static final int LOSE_WEIGHT_BASIC = 1101;
    /**
     * 减脂_进阶计划的planId
     */
    public static final int LOSE_WEIGHT_MEDIUM = 1102;
    /**
     * 减脂_塑形计划的planId
     */
    public static final int LOSE_WEIGHT_ADVANCED = 1103;
    /**
     * 初咖_入门5KM计划的planId
     */
    public static final int BEGINNER_5KM = 1201;
    /**
     * 初咖_10KM计划的planId
     */
    public static final int BEGINNER_10KM = 1202;
    /**
     * 初咖_半程马拉松的planId
     */
    public static final int BEGINNER_HALF_MARATHON = 1203;

    /**
     * 根据planId取得计划名字
     * @param planId 计划ID
     * @return 返回计划名字
     */
    public static String getPlanName(int planId) {
        String string;
        // For 0 the result is "自由锻炼" and for -1 it is "自定义训练", with no query. For any other id,
        // such as 1001, the stored planName is returned, or "" if no row exists. If the stored
        // row's planName is null, that null is returned as is.
        if (planId == Plan.FREE_TRAINING) {
            string = "自由锻炼";
        } else if (planId == Plan.CUSTOMIZED_PLAN) {
            string = "自定义训练";
        } else {
            Plan plan = Plan.selectByPlanId(planId);
            if (plan == null) { // 安全性考虑
                string = "";
            } else {
                string = plan.getPlanName();
            }
        }
        return string;
    }

}
