/*
 * Seeds the local database when the activity is created, after its layout is set. It reads five
 * JSON files from the app's assets in turn and hands each text to the matching SqliteBuilder
 * parser, which saves the parsed rows.
 */
package com.eldevik.library.runDataInit;

import android.app.Activity;
import android.os.Bundle;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;

import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("all")
public class SqliteActivity extends Activity{

    private static final String TAG = SqliteActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite);
        initWecoachSqlite();
    }

    private void initWecoachSqlite() {

        String fileNameAction="Action.json";
        String jsonStringAction=getFileString(fileNameAction);
        SqliteBuilder.parseActionJson(jsonStringAction);


        String fileNameSummaryPlan="SummaryPlan.json";
        String jsonStringSummaryPlan=getFileString(fileNameSummaryPlan);
        SqliteBuilder.parseSummaryPlanJson(jsonStringSummaryPlan);


        String fileNamePlan="Plan.json";
        String jsonStringPlan=getFileString(fileNamePlan);
        SqliteBuilder.parsePlanJson(jsonStringPlan);



        String fileNamePlanPackage="PlanPackage.json";
        String jsonStringPlanPackage=getFileString(fileNamePlanPackage);
        SqliteBuilder.parsePlanPackageJson(jsonStringPlanPackage);

        String fileNamePlanPackageAction="PlanPackageAction.json";
        String jsonStringPlanPackageAction=getFileString(fileNamePlanPackageAction);
        SqliteBuilder.parsePlanPackageActionJson(jsonStringPlanPackageAction);

    }


    /**
     * Opens the asset through MyApp's application resources, so this static method needs no
     * activity instance. If the file cannot be opened, the result stays an empty string. The
     * parsers then fail to parse it and save an empty list.
     */
    public static String getFileString(String fileName) {
        InputStream in = null;
        String res = "";
        try {
            in = MyApp.get().getResources().getAssets().open(fileName);
            res = SqliteBuilder.getStreamString(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }



}
