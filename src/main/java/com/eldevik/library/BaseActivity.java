/*
 * Tracks whether the app is starting, coming back from the background or leaving for it, using a
 * static isActive value shared by every activity that extends this class. onResume turns 0 or 2
 * into 1 and raises the three static refresh flags for other screens. onStop checks whether any
 * process of this package is still at foreground importance. If none is, it calls syncBackground
 * only on the move from 1 and then stores 2. Resume and pause are also reported to the analytics
 * agent.
 */
package com.eldevik.library;

import android.app.Activity;
import android.app.ActivityManager;

import com.eldevik.library.sdk.app.AppLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends Activity {
    /**
     * 0 until the first resume, 1 while in the foreground, 2 after a stop found the app not in the
     * foreground.
     */
    public static int isActive = 0;
    /**
     * Each of these three flags is set on every entry to the foreground, and nothing in this class
     * clears them.
     */
    public static boolean isStartFirstInOrFromBackground = false;
    public static boolean isHistoryRefreshingNeeded = false;
    public static boolean isSettingFirstInOrFromBackground = false;
    public int activityType = 1;
    private static final String TAG = "BaseActivity";

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (isActive == 0) {
            AppLog.i(TAG, "第一次进入app");
            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        } else if (isActive == 2) {
            AppLog.i(TAG, "从后台进入前台");
            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop also runs when moving between the app's own activities; the foreground check
        // keeps such a move from counting as going to the background.
        if (!isAppOnForeground()) {
            if (isActive == 1) {
                AppLog.i(TAG, "从前台进入后台");
                syncBackground();
            }

            // Set even when isActive was already 2, so a second stop while in the background does
            // not call syncBackground again.
            isActive = 2;
        }
    }

    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null list counts as not in the foreground, so onStop then treats the app as gone to
        // the background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subclasses may override this hook; the base version only logs.
     */
    public void syncBackground() {
        AppLog.i(TAG, "syncBackground");
    }
}
