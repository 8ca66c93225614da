/*
 * Maps rows of the PlanPackageAction table through the ActiveAndroid ORM, each row tying a ship
 * action to a ship plan package at an order position. Two static helpers read the table directly:
 * one returns the highest stored planPackageActionId through a raw SQL query on the shared
 * database, the other loads every row whose shipPlanPackage column equals a given value.
 */
package com.eldevik.bikeData;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.eldevik.library.data.ORMModel;

import java.util.List;

@Table(name = "PlanPackageAction")
public class PlanPackageAction extends ORMModel {
    /**
     * Unique key; saving a row whose id is already stored replaces that row instead of failing.
     */
    @Column(name = "planPackageActionId",onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int planPackageActionId;
    @Column(name = "planPackageActionOrder")
    private int planPackageActionOrder;
    @Column(name = "shipAction")
    private int shipAction;
    @Column(name = "shipPlanPackage")
    private int shipPlanPackage;

    /**
     * Result stays 0 when the cursor is null or has no rows; otherwise the first column of the
     * single aggregate row is read. The cursor is closed on both paths.
     */
    public static int getMaxId() {
        int result = 0;
        String sql = "SELECT max(planPackageActionId) FROM PlanPackageAction";
        SQLiteDatabase db = Cache.openDatabase();
        Cursor aCursor = db.rawQuery(sql, null);
        if (aCursor != null) {
            if (aCursor.getCount() == 0) {
                aCursor.close();
            } else {
                aCursor.moveToFirst();
                result = aCursor.getInt(0);
                aCursor.close();
            }
        }
        return result;
    }
    /**
     * The value is written straight into the where clause, and no ordering is applied, so rows are
     * not sorted by planPackageActionOrder.
     */
    public static List<PlanPackageAction> selectByShipPlanPackage(int ashipPlanPackage){
        return new Select().from(PlanPackageAction.class).where("shipPlanPackage = "+ashipPlanPackage).execute();
    }
    public int getPlanPackageActionId() {
        return planPackageActionId;
    }

    public void setPlanPackageActionId(int planPackageActionId) {
        this.planPackageActionId = planPackageActionId;
    }

    public int getPlanPackageActionOrder() {
        return planPackageActionOrder;
    }

    public void setPlanPackageActionOrder(int planPackageActionOrder) {
        this.planPackageActionOrder = planPackageActionOrder;
    }

    public int getShipAction() {
        return shipAction;
    }

    public void setShipAction(int shipAction) {
        this.shipAction = shipAction;
    }

    public int getShipPlanPackage() {
        return shipPlanPackage;
    }

    public void setShipPlanPackage(int shipPlanPackage) {
        this.shipPlanPackage = shipPlanPackage;
    }
}
