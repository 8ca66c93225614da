/*
 * Activity that fills the local database from four JSON assets once its layout is set. onCreate
 * opens a DatabaseHelper, runs initWecoachSqlite and then closes the helper. initWecoachSqlite
 * reads Action.json, Plan.json, PlanPackage.json and PlanPackageAction.json through getFileString,
 * and hands each string to the matching SqliteBuilder parser in that order.
 */
package com.eldevik.bikeDataInit;

import android.app.Activity;
import android.os.Bundle;

import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.library.bikeData.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;

public class SqliteActivity extends Activity
{
    private static final String TAG = SqliteActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sqlite);
    		// The helper lives only for this load: initWecoachSqlite runs synchronously on the
    		// main thread and returns before close.
    		DatabaseHelper aDB=new DatabaseHelper(this);
	        initWecoachSqlite(aDB);
        	aDB.close();
	}
    /**=========================通过读取json文件初始化数据库数据开始===============================**/

    /**
     * 通过读取Json文件填充数据库的内容
     */
    private void initWecoachSqlite(DatabaseHelper aDatabaseHelper) {
        BikeLog.i(TAG, "initWecoachSqlite");
        // 解析Action.json文件
        String fileName_Action = "Action.json";
        String stringAction = getFileString(fileName_Action);
        SqliteBuilder.parseActionJson(stringAction, aDatabaseHelper);

        // 解析Plan.json文件
        String fileName_Plan = "Plan.json";
        String stringPlan = getFileString(fileName_Plan);
        SqliteBuilder.parsePlanJson(stringPlan, aDatabaseHelper);

        // 解析PlanPackage.json文件
        String fileName_PlanPackage = "PlanPackage.json";
        String stringPlanPackage = getFileString(fileName_PlanPackage);
        SqliteBuilder.parsePlanPackageJson(stringPlanPackage, aDatabaseHelper);

        // 解析PlanPackageAction.json文件
        String fileName_PlanPackageAction = "PlanPackageAction.json";
        String stringPlanPackageAction = getFileString(fileName_PlanPackageAction);
        SqliteBuilder.parsePlanPackageActionJson(stringPlanPackageAction, aDatabaseHelper);
    }

    /**
     * 获取assets中文本文件的字符串
     *
     * @return 文件内容，读取失败时为空字符串
     */
    private String getFileString(String fileName) {
		// On IOException the trace is printed and "" is returned; a SqliteBuilder parser then hits
		// a JSONException on that text and inserts an empty list.
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			result = SqliteBuilder.getStreamString(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
    /**=========================通过读取json文件初始化数据库数据结束===============================**/
}
