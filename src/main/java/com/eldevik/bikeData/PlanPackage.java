/*
 * ActiveAndroid model for plan packages, each tied to a plan by the int planId held in shipPlan
 * and carrying an order, a week order, targets, duration, heat and two texts. It is Parcelable
 * over ten fields written and read in one shared order. selectByShipPlan loads all packages of one
 * plan. getOrderInWeek builds on that list to compute a package's 1-based position among the
 * packages of the same plan and the same planPackageWeekorder, ranked by planPackageOrder.
 */
package com.eldevik.bikeData;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;

import java.util.List;

/**
 * In the schema, shipPlan references Plan(planId) with ON DELETE CASCADE, so these rows go away
 * when their plan is deleted while foreign keys are on.
 */
@Table(name = "PlanPackage")
public class PlanPackage extends ORMModel implements Parcelable {

    /**
     * Saving a package with an existing planPackageId replaces the stored row.
     */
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
     * Holds the owning plan's planId as a plain int, not a loaded Plan object; selectByShipPlan
     * and getOrderInWeek filter on it.
     */
    @Column(name = "shipPlan")
    private int shipPlan;
    @Column(name = "planPackageText")
    private String planPackageText;
    @Column(name = "planPackageWeekorder")
    private int planPackageWeekorder;
    @Column(name = "planPackageWeektext")
    private String planPackageWeektext;

    /**
     * No-argument constructor, which ActiveAndroid uses when it loads rows.
     */
    public PlanPackage()  {   }


//    Table标注为PlanPackage的数据表中列属性 getter setter方法

    /**
     * 获取planPackageId属性值
     * @return 返回planPackageId属性值
     */
    public int getPlanPackageId() {
        return planPackageId;
    }

    /**
     * 设置planPackageId属性
     * @param planPackageId planPackageId属性
     */
    public void setPlanPackageId(int planPackageId) {
        this.planPackageId = planPackageId;
    }

    /**
     * 获取planPackageOrder属性值
     * @return 返回planPackageOrder属性值
     */
    public int getPlanPackageOrder() {
        return planPackageOrder;
    }

    /**
     * 设置planPackageOrder属性
     * @param planPackageOrder planPackageOrder属性
     */
    public void setPlanPackageOrder(int planPackageOrder) {
        this.planPackageOrder = planPackageOrder;
    }

    /**
     * 获取planPackageTargetfrequence属性值
     * @return 返回planPackageTargetfrequence属性值
     */
    public int getPlanPackageTargetfrequence() {
        return planPackageTargetfrequence;
    }

    /**
     * 设置planPackageTargetfrequence属性
     * @param planPackageTargetfrequence planPackageTargetfrequence属性
     */
    public void setPlanPackageTargetfrequence(int planPackageTargetfrequence) {
        this.planPackageTargetfrequence = planPackageTargetfrequence;
    }

    /**
     * 获取planPackageTargetdistance属性值
     * @return 返回planPackageTargetdistance属性值
     */
    public int getPlanPackageTargetdistance() {
        return planPackageTargetdistance;
    }

    /**
     * 设置planPackageTargetdistance属性
     * @param planPackageTargetdistance planPackageTargetdistance属性
     */
    public void setPlanPackageTargetdistance(int planPackageTargetdistance) {
        this.planPackageTargetdistance = planPackageTargetdistance;
    }

    /**
     * 获取planPackageDuration属性值
     * @return 返回planPackageDuration属性值
     */
    public int getPlanPackageDuration() {
        return planPackageDuration;
    }

    /**
     * 设置planPackageDuration属性
     * @param planPackageDuration planPackageDuration属性
     */
    public void setPlanPackageDuration(int planPackageDuration) {
        this.planPackageDuration = planPackageDuration;
    }

    /**
     * 获取planPackageHeat属性值
     * @return 返回planPackageHeat属性值
     */
    public int getPlanPackageHeat() {
        return planPackageHeat;
    }

    /**
     * 设置planPackageHeat属性
     * @param planPackageHeat planPackageHeat属性
     */
    public void setPlanPackageHeat(int planPackageHeat) {
        this.planPackageHeat = planPackageHeat;
    }

    /**
     * 获取shipPlan属性值
     * @return 返回shipPlan属性值
     */
    public int getShipPlan() {
        return shipPlan;
    }

    /**
     * 设置shipPlan属性
     * @param shipPlan shipPlan属性
     */
    public void setShipPlan(int shipPlan) {
        this.shipPlan = shipPlan;
    }

    /**
     * 获取planPackageText属性值
     * @return 返回planPackageText属性值
     */
    public String getPlanPackageText() {
        return planPackageText;
    }

    /**
     * 设置planPackageText属性
     * @param planPackageText planPackageText属性
     */
    public void setPlanPackageText(String planPackageText) {
        this.planPackageText = planPackageText;
    }

    /**
     * 获取planPackageWeekorder属性值
     * @return 返回planPackageWeekorder属性值
     */
    public int getPlanPackageWeekorder() {
        return planPackageWeekorder;
    }

    /**
     * 设置planPackageWeekorder属性
     * @param planPackageWeekorder planPackageWeekorder属性
     */
    public void setPlanPackageWeekorder(int planPackageWeekorder) {
        this.planPackageWeekorder = planPackageWeekorder;
    }

    /**
     * 获取planPackageWeektext属性值
     * @return 返回planPackageWeektext属性值
     */
    public String getPlanPackageWeektext() {
        return planPackageWeektext;
    }

    /**
     * 设置planPackageWeektext属性
     * @param planPackageWeektext planPackageWeektext属性
     */
    public void setPlanPackageWeektext(String planPackageWeektext) {
        this.planPackageWeektext = planPackageWeektext;
    }

//    Parcelable要求实现的基本函数
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is six ints, shipPlan, planPackageText, planPackageWeekorder, then
        // planPackageWeektext. Ints and strings are interleaved, so PlanPackage(Parcel) must
        // follow this sequence exactly or reads will hit the wrong type.
        dest.writeInt(this.planPackageId);
        dest.writeInt(this.planPackageOrder);
        dest.writeInt(this.planPackageTargetfrequence);
        dest.writeInt(this.planPackageTargetdistance);
        dest.writeInt(this.planPackageDuration);
        dest.writeInt(this.planPackageHeat);
        dest.writeInt(this.shipPlan);
        dest.writeString(this.planPackageText);
        dest.writeInt(this.planPackageWeekorder);
        dest.writeString(this.planPackageWeektext);
    }

    /**
     * Mirrors writeToParcel field by field. For example, reading planPackageText before shipPlan
     * would read a string where an int was written.
     */
    public PlanPackage(Parcel in)  {
        this.planPackageId = in.readInt();
        this.planPackageOrder = in.readInt();
        this.planPackageTargetfrequence = in.readInt();
        this.planPackageTargetdistance = in.readInt();
        this.planPackageDuration = in.readInt();
        this.planPackageHeat = in.readInt();
        this.shipPlan = in.readInt();
        this.planPackageText = in.readString();
        this.planPackageWeekorder = in.readInt();
        this.planPackageWeektext = in.readString();
    }

    // Parcelable要求实现的 Creator接口
    public static final Parcelable.Creator<PlanPackage> CREATOR = new Parcelable.Creator<PlanPackage>() {

        // Android uses CREATOR to rebuild a PlanPackage from a Parcel.
        @Override
        public PlanPackage createFromParcel(Parcel source)  {
            return new PlanPackage(source);
        }

        @Override
        public PlanPackage[] newArray(int size) {
            return new PlanPackage[size];
        }
    };

    /**
     * 通过shipPlan筛选符合条件的多个数据
     *
     * @param shipPlan 将用该shipPlan作为筛选条件
     * @return 完成shipPlan筛选的多个PlanPackage对象
     */
    public static List<PlanPackage> selectByShipPlan(int shipPlan) {
        // Returns all packages whose shipPlan equals the given planId, in no guaranteed order.
        return new Select().from(PlanPackage.class)
                .where("shipPlan = " + shipPlan)
                .execute();
    }

    /**
     * 根据本计划单元所在的week 在同week的位置
     * @param me 当前计划单元
     * @return 本计划单元所在的week的位置 从1开始
     */
    public static int getOrderInWeek(PlanPackage me) {
        // Starts at 1 so the smallest order in a week ranks first. Each package of the same plan
        // and week with a strictly smaller planPackageOrder adds one. For example, if week 2 holds
        // orders 3, 5 and 8 and me has order 5, only 3 counts and the result is 2. me itself never
        // counts, since its order is not smaller than its own, and packages with equal orders
        // share a rank.
        int count = 1;
        // Runs one query per call over every package of me's plan; me must be non-null because its
        // shipPlan is read first.
        List<PlanPackage> list = PlanPackage.selectByShipPlan(me.shipPlan);
        for (PlanPackage p:list) {
            if (p.planPackageWeekorder == me.planPackageWeekorder) {
                if (p.planPackageOrder < me.planPackageOrder) {
                    count ++;
                }
            }
        }
        list.clear();
        return count;
    }
}
