/*
 * Links actions to plan packages: each row names an Action through shipAction, its package through
 * shipPlanPackage, and its place through planPackageActionOrder. Lists are saved in a single
 * transaction, a package's actions are read back sorted by id, and getMaxId queries the largest
 * stored id directly through SQLite. Unlike the other model classes here, it has no Parcel
 * support.
 */
package com.eldevik.library.data;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PlanPackageAction")
public class PlanPackageAction extends Model {
    /**
     * REPLACE means saving with an existing planPackageActionId overwrites that row.
     */
    @Column(name = "planPackageActionId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int planPackageActionId;
    @Column(name = "planPackageActionOrder")
    private int planPackageActionOrder;
    @Column(name = "shipAction")
    private int shipAction;
    @Column(name = "shipPlanPackage", index = true)
    private int shipPlanPackage;

    public PlanPackageAction() {
        super();
    }

    public void insert() {
        this.save();
    }

    /**
     * A null list is ignored; all saves in the list commit together or not at all.
     */
    public static void insertList(List<PlanPackageAction> aPlanPackageActionList) {
        if(aPlanPackageActionList != null)
        {
            ActiveAndroid.beginTransaction();
            try {
                int len = aPlanPackageActionList.size();
                for(int i = 0; i < len; i++)
                {
                    aPlanPackageActionList.get(i).save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }
            finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    public static int getMaxId() {
        // Stays 0 when the query yields no cursor or no row; otherwise it takes the first column
        // of the first row.
        int maxPlanId = 0;

        android.database.Cursor aCursor = null;
        String sql = "SELECT max(planPackageActionId) FROM PlanPackageAction";

        // Bypasses the ORM's query builder and issues raw SQL on the database from Cache; the
        // cursor is closed in both branches of the count check.
        SQLiteDatabase aSQLiteDatabase = Cache.openDatabase();
        aCursor = aSQLiteDatabase.rawQuery(sql, null);
        if (aCursor != null) {
            if (aCursor.getCount() == 0) {
                aCursor.close();
            } else {
                aCursor.moveToFirst();
                maxPlanId =  aCursor.getInt(0);
                aCursor.close();
            }
        }

        return maxPlanId;
    }

    public static List<PlanPackageAction> selectByShipPlanPackage(int ashipPlanPackage) {
        // Orders by planPackageActionId rather than planPackageActionOrder.
        return new Select().from(PlanPackageAction.class).where("shipPlanPackage = " +ashipPlanPackage).orderBy("planPackageActionId ASC").execute();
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
