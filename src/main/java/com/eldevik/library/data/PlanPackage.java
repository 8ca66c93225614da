/*
 * Holds the packages that make up a plan, each row tied to its plan by shipPlan and placed by an
 * overall order and a week number. selectByShipPlan lists a plan's packages by ascending id, and
 * getOrderInWeek ranks one package inside its week. getCurrentPlanPackageOrder combines the
 * package count with the plan's Cursor row to pick the current position, moving on once a finished
 * package was last updated on an earlier day. Parcel support writes ints and strings in a fixed
 * mixed order.
 */
package com.eldevik.library.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.sdk.utils.TimeUtils;

import java.util.List;

@Table(name = "PlanPackage")
public class PlanPackage extends Model implements Parcelable {
    @Column(name = "planPackageId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planPackageId;
    @Column(name = "planPackageOrder")
    private int planPackageOrder;
    @Column(name = "planPackageTargetfrequence")
    private int planPackageTargetfrequence;
    @Column(name = "planPackageTargetdistance")
    private int planPackageTargetdistance;
    @Column(name = "planPackageDuration")
    private int planPackageDuration;
    @Column(name = "planPackageHeat")
    private int planPackageHeat;
    /**
     * Holds the planId of the owning plan; it is indexed because selectByShipPlan filters on it.
     */
    @Column(name = "shipPlan", index = true)
    private int shipPlan;
    @Column(name = "planPackageText")
    private String planPackageText;
    @Column(name = "planPackageWeekorder")
    private int planPackageWeekorder;
    @Column(name = "planPackageWeektext")
    private String planPackageWeektext;

    public PlanPackage() {
        super();
    }

    public void update() {
        this.save();
    }

    public void insert() {
        this.save();
    }

    /**
     * A null list does nothing. All saves run in one transaction, so a failure in any save leaves
     * none of them committed.
     */
    public static void insertList(List<PlanPackage> aPlanPackageList) {
        if(aPlanPackageList != null)
        {
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanPackageList.size();
                for(int i = 0; i < len; i++)
                {
                    aPlanPackageList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public static List<PlanPackage> selectByShipPlan(int shipPlan) {
        // Sorts by planPackageId, not planPackageOrder, so the list comes back in id order.
        return new Select().from(PlanPackage.class).where("shipPlan = " +shipPlan).orderBy("planPackageId ASC").execute();
    }

    public static int getOrderInWeek(PlanPackage planPackage) {
        // Returns a 1-based position: one plus the number of packages in the same plan and week
        // with a smaller planPackageOrder. Example: in a week holding orders 5, 6 and 7, the
        // package with order 7 gets 3. Packages with equal order are not counted, so ties share a
        // position.
        int i = 1;
        List<PlanPackage> list = PlanPackage.selectByShipPlan(planPackage.shipPlan);
        for(PlanPackage singlePlanPackage : list) {
            if ((singlePlanPackage.planPackageWeekorder == planPackage.planPackageWeekorder) && (singlePlanPackage.planPackageOrder < planPackage.planPackageOrder)) {
                i++;
            }
        }
        // Clearing only empties the freshly queried local list; stored rows are untouched.
        list.clear();
        return i;
    }

    public int getPlanPackageId() {
        return planPackageId;
    }

    public void setPlanPackageId(int planPackageId) {
        this.planPackageId = planPackageId;
    }

    public int getPlanPackageOrder() {
        return planPackageOrder;
    }

    public void setPlanPackageOrder(int planPackageOrder) {
        this.planPackageOrder = planPackageOrder;
    }

    public int getPlanPackageTargetfrequence() {
        return planPackageTargetfrequence;
    }

    public void setPlanPackageTargetfrequence(int planPackageTargetfrequence) {
        this.planPackageTargetfrequence = planPackageTargetfrequence;
    }

    public int getPlanPackageTargetdistance() {
        return planPackageTargetdistance;
    }

    public void setPlanPackageTargetdistance(int planPackageTargetdistance) {
        this.planPackageTargetdistance = planPackageTargetdistance;
    }

    public int getPlanPackageDuration() {
        return planPackageDuration;
    }

    public void setPlanPackageDuration(int planPackageDuration) {
        this.planPackageDuration = planPackageDuration;
    }

    public int getPlanPackageHeat() {
        return planPackageHeat;
    }

    public void setPlanPackageHeat(int planPackageHeat) {
        this.planPackageHeat = planPackageHeat;
    }

    public int getShipPlan() {
        return shipPlan;
    }

    public void setShipPlan(int shipPlan) {
        this.shipPlan = shipPlan;
    }

    public String getPlanPackageText() {
        return planPackageText;
    }

    public void setPlanPackageText(String planPackageText) {
        this.planPackageText = planPackageText;
    }

    public int getPlanPackageWeekorder() {
        return planPackageWeekorder;
    }

    public void setPlanPackageWeekorder(int planPackageWeekorder) {
        this.planPackageWeekorder = planPackageWeekorder;
    }

    public String getPlanPackageWeektext() {
        return planPackageWeektext;
    }

    public void setPlanPackageWeektext(String planPackageWeektext) {
        this.planPackageWeektext = planPackageWeektext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is seven ints, then planPackageText, planPackageWeekorder and
        // planPackageWeektext. PlanPackage(Parcel) must read the same types in the same sequence,
        // since a Parcel carries no field names.
        dest.writeInt(planPackageId);
        dest.writeInt(planPackageOrder);
        dest.writeInt(planPackageTargetfrequence);
        dest.writeInt(planPackageTargetdistance);
        dest.writeInt(planPackageDuration);
        dest.writeInt(planPackageHeat);
        dest.writeInt(shipPlan);
        dest.writeString(planPackageText);
        dest.writeInt(planPackageWeekorder);
        dest.writeString(planPackageWeektext);
    }

    public static final Creator<PlanPackage> CREATOR = new Creator<PlanPackage>()
    {
        @Override public PlanPackage createFromParcel(Parcel in)
        {
            return new PlanPackage(in);
        }

        @Override public PlanPackage[] newArray(int size)
        {
            return new PlanPackage[size];
        }
    };

    public PlanPackage(Parcel in)
    {
        planPackageId = in.readInt();
        planPackageOrder = in.readInt();
        planPackageTargetfrequence = in.readInt();
        planPackageTargetdistance = in.readInt();
        planPackageDuration = in.readInt();
        planPackageHeat = in.readInt();
        shipPlan = in.readInt();
        planPackageText = in.readString();
        planPackageWeekorder = in.readInt();
        planPackageWeektext = in.readString();
    }

    public static final int getCurrentPlanPackageOrder(int planId) {
        // Stays 0 when the plan has no Cursor row.
        int orderOfPlanPackage = 0;

        Cursor cursor = Cursor.selectByPlanId(planId);
        // The package list is fetched only for its size and is cleared right after.
        List<PlanPackage> planPackageList = PlanPackage.selectByShipPlan(planId);

        int size = 0;

        if(planPackageList != null)
        {
            size = planPackageList.size();
            planPackageList.clear();
        }

        if(cursor == null)
            orderOfPlanPackage = 0;
        else
        {
            orderOfPlanPackage = cursor.getCursorPlanpackageorder();
            int isCurrentActionFinished = cursor.getCursorHascurrentplanpackagefinished();
            //0代表未完成
            //1代表完成
            int updateTime = cursor.getCursorUpdatetime();

            //不是今天更新且当前计划包已完成时，前进到下一个，末尾回到第一个
            if((TimeUtils.isTimeStampToday(updateTime) == false) && (isCurrentActionFinished != 0))
            {
                // Example with 4 packages: a stored order of 3, finished and last updated on an
                // earlier day, gives 3+1 >= 4 and so 0, while a stored order of 1 gives 2. With no
                // packages the size is 0, so a finished, stale cursor resolves to 0. When the row
                // was updated today, or the package is not finished, the stored order is returned
                // unchanged.
                if(orderOfPlanPackage + 1 >= size)
                    orderOfPlanPackage = 0;
                else
                    orderOfPlanPackage++;
            }
        }

        return orderOfPlanPackage;
    }
}
