/*
 * Persists training plans in the Plan table and resolves plan ids and names to display names and
 * drawable ids. Static constants give fixed ids for built-in plans. In getPlanName, FREE_TRAINING
 * and CUSTOMIZED_PLAN are answered without a database lookup, while other ids go through
 * selectByPlanId. insertList writes a whole list in one transaction and updateList reuses it,
 * while Parcel support carries two ints and three strings.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.eldevik.library.offlinemap.R;

import java.util.List;

@Table(name = "Plan")
public class Plan extends Model implements Parcelable {

    /**
     * Both getImageIdentifier overloads map this id to the same drawable as FREE_TRAINING, while
     * getPlanName gives it its own fixed name.
     */
    public static final int CUSTOMIZED_PLAN = -1;

    public static final int FREE_TRAINING = 0;
    /**
     * Built-in ids fall in groups by hundreds (10xx, 11xx, 12xx), with each group's levels
     * counting up from 01.
     */
    public static final int HEALTH_BASIC = 1001;
    public static final int HEALTH_MEDIUM = 1002;

    public static final int LOSE_WEIGHT_BASIC = 1101;
    public static final int LOSE_WEIGHT_MEDIUM = 1102;
    public static final int LOSE_WEIGHT_ADVANCED = 1103;

    public static final int BEGINNER_5KM = 1201;
    public static final int BEGINNER_10KM = 1202;
    public static final int BEGINNER_HALF_MARATHON = 1203;

    /**
     * REPLACE on conflict means saving a Plan whose planId already exists overwrites that row,
     * which is how updateList can simply reinsert.
     */
    @Column(name = "planId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planId;
    @Column(name = "planIndex")
    private int planIndex;
    @Column(name = "planName")
    private String planName;
    @Column(name = "planText")
    private String planText;
    @Column(name = "planIntroduction")
    private String planIntroduction;

    public Plan() {
        super();
    }

    public void insert() {
        this.save();
    }

    /**
     * A null list does nothing and an empty list commits an empty transaction. All saves share one
     * transaction: if any save throws, endTransaction runs without setTransactionSuccessful, so no
     * row from the list is kept.
     */
    public static void insertList(List<Plan> aPlanList) {
        if(aPlanList != null)
        {
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanList.size();
                for(int i = 0; i < len; i++)
                {
                    aPlanList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public static void updateList(List<Plan> aPlanList) {
        // Reinserting is enough to update because of the REPLACE rule on planId.
        insertList(aPlanList);
    }

    public static void deleteAll() {
        // Deletes every Plan row, with no condition.
        new Delete().from(Plan.class).execute();
    }

    public void update() {
        this.save();
    }

    @Override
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

    public String getPlanIntroduction() {
        return planIntroduction;
    }

    public void setPlanIntroduction(String planIntroduction) {
        this.planIntroduction = planIntroduction;
    }

    /**
     * Keep this order in step with Plan(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(planId);
        dest.writeInt(planIndex);
        dest.writeString(planName);
        dest.writeString(planText);
        dest.writeString(planIntroduction);
    }

    public static final Creator<Plan> CREATOR = new Creator<Plan>()
    {
        @Override public Plan createFromParcel(Parcel in)
        {
            return new Plan(in);
        }

        @Override public Plan[] newArray(int size)
        {
            return new Plan[size];
        }
    };

    /**
     * Reads in writeToParcel order: two ints, then three strings.
     */
    public Plan(Parcel in)
    {
        planId = in.readInt();
        planIndex = in.readInt();
        planName = in.readString();
        planText = in.readString();
        planIntroduction = in.readString();
    }

    public static List<Plan> selectAllPlans() {
        return new  Select().from(Plan.class).execute();
    }

    public static List<Plan> selectByPlanIndex(int planIndex) {
        // Binds planIndex as a query argument; several plans may share an index, hence the list
        // result.
        return new  Select().from(Plan.class).where("planIndex = ?", planIndex).execute();
    }

    public static Plan selectByPlanName(String planName) {
        // Returns the first plan with exactly this name, or null. Without an ORDER BY, which
        // duplicate wins is left to the database.
        List <Plan> queryResult = new Select().from(Plan.class).where("planName = ?", planName).limit(1).execute();
        if(queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    public static Plan selectByPlanId(int planId) {
        List <Plan> queryResult = new Select().from(Plan.class).where("planId = " + planId).limit(1).execute();
        if(queryResult == null || queryResult.size() == 0) {
            return null;
        } else {
            return queryResult.get(0);
        }
    }

    public static int getImageIdentifier(int planId) {
        // Starting from the free-training drawable means any id not in the switch keeps it.
        // Example: 1102 gives plan_lose_weight_medium, while 1204 matches no case and returns
        // plan_free_training.
        int imageId = R.drawable.plan_free_training;

        switch (planId)
        {
            case FREE_TRAINING:
                imageId = R.drawable.plan_free_training;
                break;
            case CUSTOMIZED_PLAN:
                imageId = R.drawable.plan_free_training;
                break;
            case LOSE_WEIGHT_BASIC:
                imageId = R.drawable.plan_lose_weight_basic;
                break;
            case LOSE_WEIGHT_MEDIUM:
                imageId = R.drawable.plan_lose_weight_medium;
                break;
            case LOSE_WEIGHT_ADVANCED:
                imageId = R.drawable.plan_lose_weight_advanced;
                break;
            case BEGINNER_5KM:
                imageId = R.drawable.plan_beginner_5km;
                break;
            case BEGINNER_10KM:
                imageId = R.drawable.plan_beginner_10km;
                break;
            case BEGINNER_HALF_MARATHON:
                imageId = R.drawable.plan_beginner_half_marathon;
                break;
            case HEALTH_BASIC:
                imageId = R.drawable.plan_health_basic;
                break;
            case HEALTH_MEDIUM:
                imageId = R.drawable.plan_health_medium;
                break;
        }
        return imageId;
    }

    public static int getImageIdentifier(String planName) {
        // Names are matched with exact equals, so null, any other spelling or spacing, or any
        // unlisted name falls through to the free-training drawable. The first two strings tested
        // are the ones getPlanName returns for FREE_TRAINING and CUSTOMIZED_PLAN.
        if (planName == null) {
            return R.drawable.plan_free_training;
        }

        if (planName.equals("自由锻炼")) {
            return R.drawable.plan_free_training;
        } else if (planName.equals("自定义训练")) {
            return R.drawable.plan_free_training;
        } else if (planName.equals("减肥初级")) {
            return R.drawable.plan_lose_weight_basic;
        } else if (planName.equals("减肥中级")) {
            return R.drawable.plan_lose_weight_medium;
        } else if (planName.equals("减肥高级")) {
            return R.drawable.plan_lose_weight_advanced;
        } else if (planName.equals("初学者5公里")) {
            return R.drawable.plan_beginner_5km;
        }  else if (planName.equals("初学者10公里")) {
            return R.drawable.plan_beginner_10km;
        } else if (planName.equals("初学者半马")) {
            return R.drawable.plan_beginner_half_marathon;
        } else if (planName.equals("健康初级")) {
            return R.drawable.plan_health_basic;
        } else if (planName.equals("健康中级")) {
            return R.drawable.plan_health_medium;
        } else {
            return R.drawable.plan_free_training;
        }
    }

    public static String getPlanName(int planId)
    {
        // The two special ids get fixed strings without touching the database. Any other id is
        // looked up, and an id with no stored row yields an empty string. Example: getPlanName(0)
        // returns the free-training string, and getPlanName(1101) returns the stored name when
        // that row exists.
        String planName = "";

        if(planId == FREE_TRAINING){
            planName = "自由锻炼";
        }
        else if (planId == CUSTOMIZED_PLAN){
            planName = "自定义训练";
        }
        else{
            Plan plan = Plan.selectByPlanId(planId);
            if(plan == null)
                planName = "";
            else
                planName = plan.getPlanName();
        }

        return planName;
    }
}
