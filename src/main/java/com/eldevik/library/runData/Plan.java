/*
 * Stores training plans as rows of the ActiveAndroid table "Plan" and maps plan ids and plan names
 * to drawable resources. Rows are written through save(), one at a time or as a list inside a
 * single transaction. Because planId is unique with a REPLACE conflict rule, a second save of the
 * same id replaces the existing row. Static queries read rows back by index, name or id, and
 * getPlanName(int) turns an id into a display name, answering 0 and -1 without a query. Plans are
 * passed between components as Parcelables carrying the five column values.
 */
package com.eldevik.library.runData;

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

@SuppressWarnings("serial")
@Table(name = "Plan")
public class Plan extends Model implements Parcelable{
    /**
     * getPlanName answers these two ids without a query, and getImageIdentifier has no case for
     * either, so both get its default image.
     */
    public static final int CUSTOMIZED_PLAN = -1;
    public static final int FREE_TRAINING = 0;
    public static final int HEALTH_BASIC = 1001;
    public static final int HEALTH_MEDIUM = 1002;
    public static final int LOSE_WEIGHT_BASIC = 1101;
    public static final int LOSE_WEIGHT_MEDIUM = 1102;
    public static final int LOSE_WEIGHT_ADVANCED = 1103;
    public static final int BEGINNER_5KM = 1201;
    public static final int BEGINNER_10KM = 1202;
    public static final int BEGINNER_HALF_MARATHON = 1203;

    public void insert(){
        save();
    }

    /**
     * Saves each plan inside one transaction. If any save throws, setTransactionSuccessful is
     * skipped and endTransaction in the finally block ends the transaction unmarked, so none of
     * the batch is committed. A null list does nothing.
     */
    public static void insertList(List<Plan> aPlanList){
        if (aPlanList != null){
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanList.size();
                for(int i=0;i<len;i++){
                    Plan aPlan = aPlanList.get(i);
                    aPlan.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * Same operation as insertList; plans whose planId is already stored replace their rows
     * through the column's REPLACE rule.
     */
    public static void updateList(List<Plan> aPlanList){
        insertList(aPlanList);
    }

    public static void deleteAll(){
        new Delete().from(Plan.class).execute();
    }

    public void update(){
        save();
    }

    public Plan(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unique with REPLACE: saving a plan with a stored planId replaces that row, so loading the
     * same seed data again does not duplicate plans.
     */
    @Column(name = "planId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planId;
    /**
     * Not unique, so several plans may share an index; this is why selectByPlanIndex returns a
     * list.
     */
    @Column(name = "planIndex")
    private int planIndex;
    @Column(name = "planName")
    private String planName;
    @Column(name = "planText")
    private String planText;
    @Column(name = "planIntroduction")
    private String planIntroduction;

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
     * The write order here is the wire format. The Parcel constructor must read the same five
     * values in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the column values travel; the Model's own row id is not written.
        dest.writeInt(this.planId);
        dest.writeInt(this.planIndex);
        dest.writeString(this.planName);
        dest.writeString(this.planText);
        dest.writeString(this.planIntroduction);
    }

    public static final Creator<Plan> CREATOR = new Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Reads in writeToParcel order: planId, planIndex, planName, planText, planIntroduction.
     */
    public Plan(Parcel in){
        this.planId = in.readInt();
        this.planIndex = in.readInt();
        this.planName = in.readString();
        this.planText = in.readString();
        this.planIntroduction = in.readString();
    }

    public static List<Plan> selectAllPlans(){
        List<Plan> queryResult = new Select()
                .from(Plan.class)
                .execute();
        return queryResult;
    }

    public static List<Plan> selectByPlanIndex(int planIndex){
        return new Select().from(Plan.class)
                .where("planIndex = ?",planIndex)
                .execute();
    }

    /**
     * The name is bound as a parameter and must match exactly. limit(1) keeps the first matching
     * row, and a null or empty result gives null.
     */
    public static Plan selectByPlanName(String planName){
        List<Plan> queryResult = new Select().from(Plan.class)
                .where("planName = ?", planName)
                .limit(1).execute();
        return (queryResult == null || queryResult.size() == 0) ? null : queryResult.get(0);
    }

    /**
     * planId is unique, so at most one row can match. Returns null when the id is not stored,
     * which getPlanName(int) turns into an empty name.
     */
    public static Plan selectByPlanId(int planId) {
        List<Plan> queryResult = new Select().from(Plan.class)
                .where("planId = " + planId)
                .limit(1).execute();
        return (queryResult == null || queryResult.size() == 0) ? null : queryResult.get(0);
    }

    /**
     * Only the eight ids from HEALTH_BASIC to BEGINNER_HALF_MARATHON have their own image.
     * Everything else, including 0, -1 and unknown ids, gets plan_free_training: 1103 gives
     * plan_lose_weight_advanced, 1104 gives the default.
     */
    public static int getImageIdentifier(int id) {
        switch (id)
        {
            case Plan.HEALTH_BASIC :

                return R.drawable.plan_health_basic;
            case Plan.HEALTH_MEDIUM :
                return R.drawable.plan_health_medium;
            case Plan.LOSE_WEIGHT_BASIC :
                return R.drawable.plan_lose_weight_basic;
            case Plan.LOSE_WEIGHT_MEDIUM :
                return R.drawable.plan_lose_weight_medium;
            case Plan.LOSE_WEIGHT_ADVANCED :
                return R.drawable.plan_lose_weight_advanced;
            case Plan.BEGINNER_5KM :
                return R.drawable.plan_beginner_5km;
            case Plan.BEGINNER_10KM :
                return R.drawable.plan_beginner_10km;
            case Plan.BEGINNER_HALF_MARATHON :
                return R.drawable.plan_beginner_half_marathon;
            default :
                return R.drawable.plan_free_training;

        }
    }

    /**
     * Names are compared with equals, so any other spelling falls through to the default. The
     * first two strings are the ones getPlanName(int) returns for FREE_TRAINING and
     * CUSTOMIZED_PLAN. Both map to the free-training image, as do null and unmatched names.
     */
    public static int getRunImageIdentifier(String planName) {

        if (planName == null) {
            return R.drawable.plan_free_training;
        } else {
            return (planName.equals("自由锻炼")) ? R.drawable.plan_free_training
                    : (planName.equals("自定义训练")) ? R.drawable.plan_free_training
                    : (planName.equals("减脂初级")) ? R.drawable.plan_lose_weight_basic
                    : (planName.equals("减脂中级")) ? R.drawable.plan_lose_weight_medium
                    : (planName.equals("减脂高级")) ? R.drawable.plan_lose_weight_advanced
                    : (planName.equals("初学者5公里")) ? R.drawable.plan_beginner_5km
                    : (planName.equals("初学者10公里")) ? R.drawable.plan_beginner_10km
                    : (planName.equals("初学者半马")) ? R.drawable.plan_beginner_half_marathon
                    : (planName.equals("健康初级")) ? R.drawable.plan_health_basic
                    : (planName.equals("健康中级")) ? R.drawable.plan_health_medium
                    :R.drawable.plan_free_training;
        }
    }

    /**
     * Three names are checked, but only the first two get their own images; the third name, null
     * and anything unmatched all give mode_free_training.
     */
    public static int getBikeImageIdentifier(String planName){
        if (planName == null){
            return R.drawable.mode_free_training;
        }

        return (planName.equals("踏频训练")) ? R.drawable.mode_cadence_training
                :(planName.equals("速度训练")) ? R.drawable.mode_speed_training
                :(planName.equals("自由骑行")) ? R.drawable.mode_free_training
                :R.drawable.mode_free_training;
    }

    /**
     * Example: 0 gives the fixed free-training name, and 1201 queries the table by planId. A
     * missing row yields an empty string, and a stored row with a null name yields null, which
     * getRunImageIdentifier maps to the free-training image.
     */
    public static String getPlanName(int workoutMode) {
        String planName;
        if(workoutMode == Plan.FREE_TRAINING){
            planName = "自由锻炼";
        }else if(workoutMode == Plan.CUSTOMIZED_PLAN){
            planName = "自定义训练";
        }else {
            Plan aPlan = selectByPlanId(workoutMode);
            planName = (aPlan == null) ? "" : aPlan.getPlanName();
        }
        return planName;
    }
}
