/*
 * Runs the launch screen: it loads local data behind a progress dialog, then routes by the stored
 * isLogin flag in AccountPref. A first-time user (flag 0) is sent to the guide screen after one
 * second. When the guide returns, the flag is set to 1 and the user-info request is sent, the same
 * request a returning user gets at once. The first user-info callback opens the main screen and
 * closes this one, with downloadFinishNum counting callbacks since each request started.
 */
package com.eldevik.process0login.page1welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.bikeDataInit.SqliteIniter;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.syncmodel.GetUserInfoSync;
import com.eldevik.library.sync.MyApp;
import com.igexin.sdk.PushManager;

public class WelcomeActivity extends Activity implements GetUserInfoSync.GetUserInfoInterface {
    /**
     * Counts callbacks received since the last request; it is reset to 0 before each request so
     * that the first callback triggers navigation.
     */
    private int downloadFinishNum;
    private ProgressDialog initDataDialog;
    @SuppressLint("HandlerLeak")
	private Handler dialogHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    initDataDialog.setMessage("\u6b63\u5728\u521d\u59cb\u5316\u6570\u636e\uff0c\u8bf7\u7a0d\u5019");
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;
                case DISMISS_DIALOG:
                    initDataDialog.dismiss();
                    break;
            }
        }
    };
    private static final int SHOW_DIALOG = 1;
    private static final int DISMISS_DIALOG = 2;
    private static final int WELCOME_TO_GUIDE = 0;
    /**
     * Holds the delayed guide launch so that onDestroy can drop it.
     */
    private Handler guideHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        // Activity was only brought back to front, so the existing task is reused
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            return;
        }
        initDataDialog = new ProgressDialog(this);
        Message msg1 = new Message();
        msg1.what = SHOW_DIALOG;
        msg1.setTarget(dialogHandler);
        msg1.sendToTarget();
        // Loads the local database contents before any request or screen switch below.
        SqliteIniter.initWecoachData(this);
        Message msg2 = new Message();
        msg2.what = DISMISS_DIALOG;
        msg2.setTarget(dialogHandler);
        msg2.sendToTarget();

        SharedPreferences userinfoPreferences = getSharedPreferences("AccountPref",
                MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install takes the guide path.
        int isLogin = userinfoPreferences.getInt("isLogin", 0);
        if (isLogin == 0) {
            // Example: launching with isLogin 0 opens the guide 1000 ms later, unless the activity
            // is destroyed first.
            guideHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                    startActivityForResult(intent, WELCOME_TO_GUIDE);
                }
            }, 1000);

        } else {
            // Reset before each request so that finishOneDownload's count starts from zero.
            downloadFinishNum = 0;
            syncGetUserinfo();
        }
        //初始化推送服务
        PushManager.getInstance().initialize(this.getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left within the second does not open the guide
        guideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancelled guide, marks the user as logged in, so later
        // launches skip the guide. commit writes synchronously before the request is sent.
        if (requestCode == WELCOME_TO_GUIDE) {
            SharedPreferences preferences = this.getSharedPreferences("AccountPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("isLogin", 1);
            editor.commit();
            downloadFinishNum = 0;
            syncGetUserinfo();
        }
    }

    private void syncGetUserinfo() {
        // This activity is handed in as the callback, and the built request is queued on the
        // app-wide request queue; the answer comes back through onGetUserInfoFinished.
        GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
        CookieRequest request = getUserInfoSync.getGetUserInfoModel(this);
        MyApp.get().getRequestQueue().add(request);
    }

    @Override
    public void onGetUserInfoFinished(int code, String warnInfo) {
        // The code and warning are ignored, so a failed fetch still leads to the main screen.
        finishOneDownload();
    }

    /**
     * Synchronized so that concurrent callbacks are counted one at a time. Only the call that
     * brings the count to exactly 1 navigates; later calls just increment it.
     */
    private synchronized void finishOneDownload() {
        downloadFinishNum++;
        if (downloadFinishNum == 1) {
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            WelcomeActivity.this.finish();
        }
    }
}
