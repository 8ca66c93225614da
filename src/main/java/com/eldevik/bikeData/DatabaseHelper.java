/*
 * Creates the SQLite schema of Bike.db, version 1, with plain SQL: tables for actions, cursors,
 * plans, summary plans, plan packages, the actions inside each plan package and record packages,
 * plus indexes on the columns queried most. onOpen turns on foreign key enforcement so that the
 * REFERENCES clauses and ON DELETE CASCADE rules take effect. onUpgrade runs no SQL, so raising
 * the version number leaves the existing tables as they are.
 */
package com.eldevik.bikeData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Uses the file name Bike.db, no cursor factory and schema version 1.
        this(context, "Bike.db", null, 1);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column names here match the @Column names in Action and in the Cursor model of this
        // package.
        db.execSQL("CREATE TABLE Action (actionId INTEGER PRIMARY KEY, actionDistance INTEGER, actionDuration INTEGER, actionFrequence INTEGER, actionHeat INTEGER, actionType INTEGER);");
        db.execSQL("CREATE TABLE Cursor (cursorId INTEGER PRIMARY KEY, cursorPlanid INTEGER, cursorPlanpackageactionorder INTEGER, cursorPlanpackageorder INTEGER, cursorUpdatetime INTEGER, cursorIsupload INTEGER, cursorIsstart INTEGER);");
        db.execSQL("CREATE INDEX cursorIsuploadIndexCursor ON Cursor(cursorIsupload);");
        db.execSQL("CREATE INDEX cursorPlanidIndexCursor ON Cursor(cursorPlanid);");
        db.execSQL("CREATE TABLE SummaryPlan (planLevel INTEGER, planIndex INTEGER PRIMARY KEY, planName TEXT, planText TEXT);");
        db.execSQL("CREATE TABLE Plan (planId INTEGER PRIMARY KEY, planIndex INTEGER, planName TEXT, planText TEXT);");
        // With foreign keys on, deleting a Plan row deletes its PlanPackage rows. Through the
        // cascade on PlanPackageAction below, it also deletes those packages' action links.
        db.execSQL("CREATE TABLE PlanPackage (planPackageId INTEGER PRIMARY KEY, planPackageDuration INTEGER, planPackageHeat INTEGER, planPackageOrder INTEGER, planPackageTargetdistance INTEGER, planPackageTargetfrequence INTEGER, planPackageText TEXT, planPackageWeekorder INTEGER, planPackageWeektext TEXT, shipPlan REFERENCES Plan(planId) ON DELETE CASCADE);");
        db.execSQL("CREATE INDEX shipPlanIndexPlanPackage ON PlanPackage(shipPlan);");
        // shipAction has no ON DELETE clause, so with foreign keys on, deleting an Action that a
        // PlanPackageAction still references is rejected.
        db.execSQL("CREATE TABLE PlanPackageAction (planPackageActionId INTEGER PRIMARY KEY, planPackageActionOrder INTEGER, shipAction REFERENCES Action(actionId), shipPlanPackage REFERENCES PlanPackage(planPackageId) ON DELETE CASCADE);");
        db.execSQL("CREATE INDEX shipPlanPackageIndexPlanPackageAction ON PlanPackageAction(shipPlanPackage);");
        db.execSQL("CREATE TABLE RecordPackage (recordPackageId INTEGER PRIMARY KEY, recordPackageDate TEXT, recordPackageDistance INTEGER, recordPackageDuration  INTEGER, recordPackageHeat INTEGER, recordPackageHeart INTEGER, recordPackageIsupload INTEGER, recordPackageCadence INTEGER, recordPackagePlanname TEXT, recordPackageSpeedavg INTEGER, recordPackageIsossupload INTEGER);");
        // SQLite column names are case-insensitive, so recordPackageIsupLoad here names the
        // recordPackageIsupload column.
        db.execSQL("CREATE INDEX recordPackageIsupLoadIndexRecordPackage ON RecordPackage(recordPackageIsupLoad);");
        db.execSQL("CREATE INDEX recordPackageIsossuploadIndexRecordPackage ON RecordPackage(recordPackageIsossupload);");
        db.execSQL("CREATE INDEX recordPackageDateIndexRecordPackage ON RecordPackage(recordPackageDate);");
    }

    /**
     * Runs no statements, so a higher version number changes nothing in an existing database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // SQLite keeps foreign keys off by default and the setting applies per connection, so it
        // must be set on every open. Read-only connections skip it because they cannot delete
        // rows.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
