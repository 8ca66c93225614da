/*
 * Stores plan summaries in the ActiveAndroid table "SummaryPlan", keyed by a unique
 * summaryPlanIndex, and maps summary ids to drawable resources. Lists are saved in one transaction
 * and read back whole or by index. Summaries are passed between components as Parcelables carrying
 * four values.
 */
package com.eldevik.library.runData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.offlinemap.R;

import java.util.List;

@Table(name = "SummaryPlan")
public class SummaryPlan extends Model implements Parcelable {
    public static final int FREE_TRAINING = 0;
    public static final int HEALTH = 1000;
    public static final int LOSE_WEIGHT = 1001;
    public static final int BODYBUILDING = 1002;

    public void insert(){
        save();
    }

    /**
     * Same transactional pattern as Plan.insertList: a save that throws leaves the transaction
     * unmarked, so the batch is not committed. A null list does nothing.
     */
    public static void insertList(List<SummaryPlan> aSummaryPaln){
        if(aSummaryPaln != null){
            ActiveAndroid.beginTransaction();
            try{
                int len = aSummaryPaln.size();
                for (int i=0; i<len; i++){
                    SummaryPlan aSummary = aSummaryPaln.get(i);
                    aSummary.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public void update(){
        save();
    }

    public SummaryPlan(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unique with REPLACE: saving a summary whose index is already stored replaces that row. This
     * is why selectByPlanIndex can treat its first result as the only one.
     */
    @Column(name = "summaryPlanIndex", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int summaryPlanIndex;
    @Column(name = "summaryPlanLevel")
    private int summaryPlanLevel;
    @Column(name = "summaryPlanName")
    private String summaryPlanName;
    @Column(name = "summaryPlanText")
    private String summaryPlanText;

    /**
     * The accessors use plan* names but read and write the summaryPlan* columns.
     */
    public int getPlanLevel() {
        return summaryPlanLevel;
    }

    public void setPlanLevel(int planLevel) {
        this.summaryPlanLevel = planLevel;
    }

    public int getPlanIndex() {
        return summaryPlanIndex;
    }

    public void setPlanIndex(int planIndex) {
        this.summaryPlanIndex = planIndex;
    }

    public String getPlanName() {
        return summaryPlanName;
    }

    public void setPlanName(String planName) {
        this.summaryPlanName = planName;
    }

    public String getPlanText() {
        return summaryPlanText;
    }

    public void setPlanText(String planText) {
        this.summaryPlanText = planText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Level is written before index, the reverse of the field declarations. The Parcel
        // constructor must read in this exact order: two ints, then two strings.
        dest.writeInt(this.summaryPlanLevel);
        dest.writeInt(this.summaryPlanIndex);
        dest.writeString(this.summaryPlanName);
        dest.writeString(this.summaryPlanText);
    }

    public static final Creator<SummaryPlan> CREATOR = new Creator<SummaryPlan>() {
        @Override
        public SummaryPlan createFromParcel(Parcel in) {
            return new SummaryPlan(in);
        }

        @Override
        public SummaryPlan[] newArray(int size) {
            return new SummaryPlan[size];
        }
    };

    public SummaryPlan(Parcel in){
        this.summaryPlanLevel = in.readInt();
        this.summaryPlanIndex = in.readInt();
        this.summaryPlanName = in.readString();
        this.summaryPlanText = in.readString();
    }

    public static List<SummaryPlan> selectAllPlanSummaries(){
        List<SummaryPlan> queryResult = new Select()
                .from(SummaryPlan.class)
                .execute();
        return queryResult;
    }

    /**
     * Returns the single row with this index, or null when the query yields nothing.
     */
    public static SummaryPlan selectByPlanIndex(int planIndex){
        List<SummaryPlan> queryResult = new Select()
                .from(SummaryPlan.class)
                .where("summaryPlanIndex = ?",planIndex)
                .execute();
        return (queryResult == null || queryResult.size() == 0) ? null : queryResult.get(0);
    }

    /**
     * FREE_TRAINING, HEALTH, LOSE_WEIGHT and BODYBUILDING each have an image. Any other id, for
     * example 1003, returns plan_10km from the default case.
     */
    public static int getImageIdentifier(int id) {
        switch (id)
        {
            case SummaryPlan.FREE_TRAINING :
                return R.drawable.summary_plan_free_training;
            case SummaryPlan.HEALTH :
                return R.drawable.summary_plan_health;
            case SummaryPlan.LOSE_WEIGHT :
                return R.drawable.summary_plan_lose_weight;
            case SummaryPlan.BODYBUILDING :
                return R.drawable.summary_plan_bodybuilding;
            default :
                return R.drawable.plan_10km;

        }
    }

}
