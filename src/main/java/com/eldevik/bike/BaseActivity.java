/*
 * Tracks whether the app has just started, is in the foreground or has gone to the background,
 * using static fields shared by every activity that extends this class. It also reports each
 * resume and pause to the MobclickAgent analytics library. onResume moves isActive from 0 or 2 to
 * 1 and raises the three refresh flags. onStop asks ActivityManager whether the app's process is
 * still in the foreground; if it is not, onStop calls syncBackground once when leaving state 1 and
 * then sets isActive to 2.
 */
package com.eldevik.bike;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";  //打印Log的标签

    public static int isActive = 0; //0代表第一次进入app，1代表处于前台，2代表从前台切入后台
    public static boolean isStartFirstInOrFromBackground = false; //用于开始界面的判断是否是第一次进入或者从后台切回前台
    public static boolean isHistoryRefreshingNeeded = false; //用于历史记录界面的判断是否是第一次进入或者从后台切回前台
    public static boolean isSettingFirstInOrFromBackground = false; //用于设置界面的判断是否是第一次进入或者从后台切回前台

    public int activityType = 1; //用于标识Activity的类型，默认为1


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Only a resume from state 0 or 2 raises the flags. A resume while isActive is already 1,
        // as when moving between this app's own activities, leaves the flags as they are.
        if (isActive == 0) {
            BikeLog.i(TAG, "第一次进入app");
            isActive = 1;
            isStartFirstInOrFromBackground = true;
            isHistoryRefreshingNeeded = true;
            isSettingFirstInOrFromBackground = true;
        } else if (isActive == 2) {
            BikeLog.i(TAG, "从后台进入前台");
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
        // When navigating inside the app, Android resumes the next activity before stopping this
        // one, so at this point the process still counts as foreground and the state is not
        // changed.
        if (!isAppOnForeground()) {
            if (isActive == 1) {
                BikeLog.i(TAG, "从前台进入后台");
                syncBackground();
            }
            // Set even when isActive was still 0, so the next resume is handled as a return from
            // the background.
            isActive = 2;
        }
    }

    /**
     * 用于判断app是否处于前台
     * @return 如果app处于前台，返回true，否则返回false
     */
    private boolean isAppOnForeground() {
        //获取ActivityManager
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        //获取app包名
        String packageName = getApplicationContext().getPackageName();

        //获取正在运行的进程
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null; that case is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        // Only a process whose name equals the package name counts, so a separately named process
        // of the same app never makes this return true.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            //判断app进程，且应用处于前台
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance ==
                            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * app从前台进入后台后的同步操作
     */
    public void syncBackground() {
        // Public, so subclasses can override it to run their own work when the app leaves the
        // foreground; this default only logs.
        BikeLog.i(TAG, "syncBackground");
    }
}
