/*
 * A launch screen that seeds the local database, then either shows the guide on first run or goes
 * straight to fetching user info and the latest version cursor from the server. The "isLogin"
 * value in the "AccountPref" preferences picks the branch. Returning from the guide sets that
 * value to 1 and starts the same two requests. Each request's callback calls finishOneDownload,
 * which counts to two and then hands off to the subclass's toSetInformationActivity or
 * toMainActivity, depending on resultCode. Subclasses supply only those two navigation targets.
 */
package com.eldevik.library.login.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runDataInit.SqliteIniter;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.syncmodel.GetCursorSync;
import com.eldevik.syncmodel.GetUserInfoSync;
import com.eldevik.library.sync.MyApp;
import com.igexin.sdk.PushManager;

public abstract class WelcomeActivity extends Activity implements GetUserInfoSync.GetUserInfoInterface,
        GetCursorSync.GetCursorInterface {

    private static final int WELCOME_TO_GUIDE = 0;
    private static final int SHOW_DIALOG = 1;
    private static final int DISMISS_DIALOG = 2;

    private ProgressDialog initDataDialog;
    private Handler guideHandler = new Handler();
    /**
     * Counts finished requests. It is reset to 0 just before each pair of requests, so the
     * hand-off fires once both callbacks for that pair have arrived.
     */
    private int downloadFinishNum;
    // 下载完成数据信息后要处理的结果号
    private int resultCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        /* 当WelcomeActivity从GuideActivity引导界面返回时，
         * finishi()掉WelcomeActivity界面，不能再执行一次该方法
         */
        if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        }
        else {
            initDataDialog = new ProgressDialog(this);
            // 显示初始化数据提示对话框
            Message msg1 = new Message();
            msg1.what = SHOW_DIALOG;
            msg1.setTarget(dialogHandler);
            msg1.sendToTarget();
            SqliteIniter.initWecoachData(this);
            // 取消对话框
            Message msg2 = new Message();
            msg2.what = DISMISS_DIALOG;
            msg2.setTarget(dialogHandler);
            msg2.sendToTarget();
            SharedPreferences preferences = getSharedPreferences(
                    "AccountPref", MODE_PRIVATE);
            // A missing key reads as 0, so a fresh install takes the guide branch.
            int isLogin = preferences.getInt("isLogin", 0);
            /* 根据isLoign字段，判断是已经登陆过的用户还是第一次安装应用的用户，
             * 如果是第一次安装应用的用户，延时1000ms后显示引导界面，否则执行从网络下载
             * 数据的耗时工作。
             */
            if(isLogin==0) {
                // 延时1000ms后显示引导界面
                guideHandler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this,
                                GuideActivity.class);
                        startActivityForResult(intent, WELCOME_TO_GUIDE);
                    }
                }, 1000);
            }
            else {
                // resultCode is never set on this branch, so it keeps its default 0 and the
                // hand-off after both requests goes to toMainActivity.
                downloadFinishNum = 0;
                syncGetUserinfo();
                syncGetCursor();

            }
            // 初始化个推推送信息
            PushManager.getInstance().initialize(this.getApplicationContext());
        }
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

    /**
     * Runs when the guide closes. The guide's resultCode is kept in the field so that
     * finishOneDownload can pick the next screen once both requests return.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == WELCOME_TO_GUIDE) {
            /* 将isLogin字段的值写入内部的设置文件AccountPref，
             * isLogin字段的值用来判断是不是第一次安装界面，0为第一次安装，
             *  非0值为已经运行过(已经登录过)
             */
            SharedPreferences preferences = getSharedPreferences(
                    "AccountPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // 标识用户已经登录
            editor.putInt("isLogin", 1);
            // commit() writes before returning, so the flag is stored even if the activity
            // finishes as soon as the requests complete.
            editor.commit();
            downloadFinishNum = 0;
            this.resultCode = resultCode;
            syncGetUserinfo();
            syncGetCursor();
        }
    }
    /**
     * 同步请求服务器获取数据的方法
     */
    private void syncGetUserinfo() {
        /* 从网络同步用户信息 */
        GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
        // The request goes onto the app-wide queue. This activity is passed to the sync object as
        // the callback interface it implements, and the result comes back through
        // onGetUserInfoFinished.
        CookieRequest request = getUserInfoSync.getGetUserInfoModel(this);
        MyApp.get().getRequestQueue().add(request);
    }

    private void syncGetCursor() {
        /* 获取当前最新的版本信息 */
        GetCursorSync getCursorSync = new GetCursorSync(this);
        CookieRequest request = getCursorSync.getGetCursorRequest(this);
        MyApp.get().getRequestQueue().add(request);
    }
    @Override
    public void onGetCursorFinished(int code, String warnInfo) {
        // Both callbacks count a request as finished whatever their code, so a request that
        // reports a failure still moves the screen on.
        finishOneDownload();
    }

    @Override
    public void onGetUserInfoFinished(int code, String warnInfo) {
        finishOneDownload();
    }

    /**
     *  每完成一个数据下载时，downloadFinishNum自加1，等待两个数据都下载完后
     *  执行finsh()，根据结果码执行跳转动作
     */
    private synchronized void finishOneDownload() {
        // synchronized makes the increment and the check one step, so two callbacks cannot both
        // miss the count of 2 or both act on it.
        downloadFinishNum++;
        if(downloadFinishNum==2){
            // Only 0 and 1 lead anywhere; any other value returned by the guide leaves this screen
            // open after both requests.
            if(resultCode==1) {
                /**  如果resultCode==1，表示用户没有保存userinfo信息，此时
                 额外跳转到设置资料的界面
                 */
                toSetInformationActivity();
                finish();
            }
            else if(resultCode==0) {
                toMainActivity();
                finish();
            }

        }
    }

    /**
     * Created with the activity on the main thread, so it handles the show and dismiss messages on
     * the main looper, in the order they were sent.
     */
    Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    initDataDialog.setMessage("正在初始化数据，请稍候");
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;
                case DISMISS_DIALOG:
                    initDataDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    // 跳转到设置资料界面
    public abstract void toSetInformationActivity();

    /**
     * Called once both requests have returned with resultCode 0, just before this activity
     * finishes.
     */
    public abstract void toMainActivity();

}
