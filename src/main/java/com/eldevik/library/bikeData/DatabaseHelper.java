/*
 * Creates the SQLite schema in the file Bike.db: action, cursor, plan, plan-package,
 * package-action and record tables, plus indexes on upload flags, plan links and record dates.
 * Plans own their packages and packages own their package actions through ON DELETE CASCADE
 * foreign keys. SQLite enforces these only because onOpen turns foreign keys on for each writable
 * connection. onCreate runs only when the database file does not exist yet.
 */
package com.eldevik.library.bikeData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The version passed here is 1. SQLiteOpenHelper compares it with the version stored in the
     * file to decide whether onCreate or onUpgrade runs.
     */
    public DatabaseHelper(Context context) {
        // 数据库名称，null代表默认的游标工厂，1为数据库版本号
        this(context, "Bike.db", null, 1);
    }

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Action (actionId INTEGER PRIMARY KEY, "
                + "actionDistance INTEGER, actionDuration INTEGER, actionFrequence INTEGER, "
                + "actionHeat INTEGER, actionType INTEGER);");

        db.execSQL("CREATE TABLE Cursor (cursorId INTEGER PRIMARY KEY, "
                + "cursorPlanid INTEGER, cursorPlanpackageactionorder INTEGER, "
                + "cursorPlanpackageorder INTEGER, cursorUpdatetime INTEGER, "
                + "cursorIsupload INTEGER, cursorIsstart INTEGER);");
        db.execSQL("CREATE INDEX cursorIsuploadIndexCursor ON Cursor(cursorIsupload);");
        db.execSQL("CREATE INDEX cursorPlanidIndexCursor ON Cursor(cursorPlanid);");

        // SummaryPlan is keyed by planIndex, while Plan is keyed by planId and keeps planIndex as
        // an ordinary column.
        db.execSQL("CREATE TABLE SummaryPlan (planLevel INTEGER, planIndex INTEGER PRIMARY KEY, "
                + "planName TEXT, planText TEXT);");

        db.execSQL("CREATE TABLE Plan (planId INTEGER PRIMARY KEY, "
                + "planIndex INTEGER, planName TEXT, planText TEXT);");

        // shipPlan is declared with no type, so SQLite gives it no type affinity and stores values
        // as they are passed.
        db.execSQL("CREATE TABLE PlanPackage (planPackageId INTEGER PRIMARY KEY, "
                + "planPackageDuration INTEGER, planPackageHeat INTEGER, planPackageOrder INTEGER, "
                + "planPackageTargetdistance INTEGER, planPackageTargetfrequence INTEGER, "
                + "planPackageText TEXT, planPackageWeekorder INTEGER, planPackageWeektext TEXT, "
                + "shipPlan REFERENCES Plan(planId) ON DELETE CASCADE);");
        db.execSQL("CREATE INDEX shipPlanIndexPlanPackage ON PlanPackage(shipPlan);");
        // Deleting a Plan cascades to its PlanPackages and from there to their PlanPackageActions.
        // shipAction has no cascade, so with foreign keys on, deleting an Action that is still
        // referenced fails.
        db.execSQL("CREATE TABLE PlanPackageAction (planPackageActionId INTEGER PRIMARY KEY, "
                + "planPackageActionOrder INTEGER, shipAction REFERENCES Action(actionId), "
                + "shipPlanPackage REFERENCES PlanPackage(planPackageId) ON DELETE CASCADE);");
        db.execSQL("CREATE INDEX shipPlanPackageIndexPlanPackageAction "
                + "ON PlanPackageAction(shipPlanPackage);");

        db.execSQL("CREATE TABLE RecordPackage (recordPackageId INTEGER PRIMARY KEY, "
                + "recordPackageDate TEXT, recordPackageDistance INTEGER, "
                + "recordPackageDuration  INTEGER, recordPackageHeat INTEGER, "
                + "recordPackageHeart INTEGER, recordPackageIsupload INTEGER, "
                + "recordPackageCadence INTEGER, recordPackagePlanname TEXT, "
                + "recordPackageSpeedavg INTEGER, recordPackageIsossupload INTEGER);");
        // SQLite column names are case-insensitive, so recordPackageIsupLoad here is the
        // recordPackageIsupload column declared above.
        db.execSQL("CREATE INDEX recordPackageIsupLoadIndexRecordPackage "
                + "ON RecordPackage(recordPackageIsupLoad);");
        db.execSQL("CREATE INDEX recordPackageIsossuploadIndexRecordPackage "
                + "ON RecordPackage(recordPackageIsossupload);");
        db.execSQL("CREATE INDEX recordPackageDateIndexRecordPackage ON RecordPackage(recordPackageDate);");
    }

    /**
     * Empty, so raising the version number leaves the schema of an existing database file
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // enable foreign key constraints
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
