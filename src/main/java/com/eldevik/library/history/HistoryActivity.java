/*
 * Abstract history screen that swaps a BarChartFragment and a HistoryListFragment into one
 * container using two buttons, with selectedFragment tracking which is shown (2 chart, 1 list),
 * and that displays totals read from RecordPackage. On resume, if
 * BaseActivity.isHistoryRefreshingNeeded is set and the network is up, it shows a progress dialog,
 * queues a record sync request and calls the subclass's syncGetCursor. finishOneDownload closes
 * the dialog once two downloads have finished. onRecordSyncFinished reloads the model, refreshes
 * the visible fragment and totals, then starts OSS uploads for local records not yet uploaded.
 * Pressing back twice within two seconds sends the user to the home screen.
 */
package com.eldevik.library.history;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.OssUploadSync;
import com.eldevik.library.sync.RecordSync;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 历史记录页：在柱状图和列表两个Fragment之间切换，并显示累计的距离、时间、卡路里和天数。
 */
public abstract class HistoryActivity extends BaseActivity implements RecordSync.RecordInterface, OssUploadSync.OssUploadInterface {
    private static final String TAG = "HistoryActivity";
    private TextView totalDistanceTextView;
    private TextView totalTrainingTimeTextView;
    private TextView dayCountTextView;
    private TextView totalCalorieTextView;
    private FragmentManager fragmentManager;

    private HistoryListFragment historyListFragment;
    private ImageButton barChartFragmentButton;
    private ImageButton historyListFragmentButton;
    private BarChartFragment barChartFragment;
    private TextView nicknameTextView;
    private HistoryModel historyModel;
    private ProgressDialog progressDialog;

    /**
     * 2 means the bar chart is showing and 1 means the list is showing; the buttons only act when
     * the other fragment is shown.
     */
    private int selectedFragment = 2;
    /**
     * Static and volatile because the Timer thread clears it while the UI thread reads it.
     */
    private static volatile Boolean isExit = false;
    /**
     * Counts finished downloads; the progress dialog is dismissed when it reaches 2.
     */
    private int downloadFinishCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        // The model is needed at the end of onCreate to decide whether to hide the empty-history
        // layout.
        historyModel = new HistoryModel(HistoryActivity.this);

        //初始化左右两个Fragment
        historyListFragment = new HistoryListFragment();
        historyListFragment.setContext(HistoryActivity.this);
        barChartFragment = new BarChartFragment();
        barChartFragment.setContext(HistoryActivity.this);

        //设置默认左边为bar图
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first fragment is placed here, replacing any the system restored after a recreation;
        // later switches replace it too.
        fragmentTransaction.replace(R.id.fragment_container, barChartFragment);
        fragmentTransaction.commit();

        //设置五个ＴextView的值
        totalDistanceTextView = findViewById(R.id.totalDistanceTextView);
        totalTrainingTimeTextView = findViewById(R.id.totalTrainingTimeTextView);
        totalCalorieTextView = findViewById(R.id.totalCalorieTextView);
        dayCountTextView = findViewById(R.id.dayCountTextView);
        nicknameTextView = findViewById(R.id.nicknameTextView);

        //设置两个切换按钮
        barChartFragmentButton = findViewById(R.id.barChartFragmentButton);
        barChartFragmentButton.setOnClickListener(new View.OnClickListener() {    //左边按钮（Bar图）的监听事件
            @Override
            public void onClick(View v) {
                // Acting only when the list is showing avoids committing the same fragment again
                // on repeated taps.
                if (selectedFragment == 1) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, barChartFragment);
                    fragmentTransaction.commit();
                    barChartFragmentButton.setBackgroundResource(R.drawable.history_barchart_button_checked);
                    historyListFragmentButton.setBackgroundResource(R.drawable.history_list_button_unchecked);
                    selectedFragment = 2;
                }
            }
        });

        historyListFragmentButton = findViewById(R.id.historyListFragmentButton);
        historyListFragmentButton.setOnClickListener(new View.OnClickListener() {    //右边按钮（list图）
            @Override
            public void onClick(View v) {
                if (selectedFragment == 2) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, historyListFragment);
                    fragmentTransaction.commit();
                    barChartFragmentButton.setBackgroundResource(R.drawable.history_barchart_button_unchecked);
                    historyListFragmentButton.setBackgroundResource(R.drawable.history_list_button_checked);
                    selectedFragment = 1;

                    // A fresh model is built before the list is refreshed, matching what onResume
                    // does.
                    historyModel = new HistoryModel(HistoryActivity.this);
                    historyListFragment.refreshData();

                }
            }
        });

        //对有无数据进行判断
        List<HistoryItem> historyDetailList = historyModel.getHistoryDetailList();

        // The empty-history layout is only hidden here, never shown again.
        if (historyDetailList.size() > 0) {
            RelativeLayout noHistoryLayout = this.findViewById(R.id.no_history_layout);
            noHistoryLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Set before super.onStart() so the value is in place while BaseActivity.onStart runs.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared even when offline, so an offline resume skips the download until
        // something sets the flag again.
        if (BaseActivity.isHistoryRefreshingNeeded) {    //需要时从服务器更新本地数据库
            if (NetworkUtils.isConnected(this)) {
                // The dialog closes only after finishOneDownload has been called twice;
                // onRecordSyncFinished supplies one of those calls.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("正在下载历史信息");
                progressDialog.show();

                RecordSync recordSync = new RecordSync(this);
                CookieRequest syncRecordPackageRequest = recordSync.getSyncRecordPackageRequest(this);
                MyApp.get().getRequestQueue().add(syncRecordPackageRequest);

                this.syncGetCursor();
            }
            BaseActivity.isHistoryRefreshingNeeded = false;
        }

        //显示昵称
        UserInfo userInfo = UserInfo.getUserinfo();
        nicknameTextView.setText(userInfo.getNickname());

        //更新列表Fragment
        historyModel = new HistoryModel(HistoryActivity.this);
        historyListFragment.refreshData();

        //刷新TextView
        refreshTextViews();
    }

    /**
     * Back is consumed to run the double-press exit; every other key returns false without calling
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    //两次返回按钮直接退出程序
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            result = true;
        }
        return result;
    }

    /**
     * The first press arms isExit and starts a 2-second Timer that disarms it and ends its own
     * thread. A second press inside that window launches the home screen, which leaves this
     * activity running in the background.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * 成功下载到db
     */
    @Override
    public void onRecordSyncFinished(int code, String warnInfo) {
        // Runs the same steps whatever code and warnInfo hold, first counting one finished
        // download toward closing the dialog.
        finishOneDownload();
        historyModel.refreshData(this);

        //对有无数据进行判断
        List<HistoryItem> historyDetailList = historyModel.getHistoryDetailList();
        if (historyDetailList.size() > 0) {
            RelativeLayout noHistoryLayout = HistoryActivity.this.findViewById(R.id.no_history_layout);
            noHistoryLayout.setVisibility(View.INVISIBLE);
        }

        // Only the fragment currently shown is refreshed here.
        if (selectedFragment == 2) {
            barChartFragment.refreshData();
        } else {
            historyListFragment.refreshData();
        }

        //刷新TextView
        refreshTextViews();

        //获取未上传oss的record集合
        List<RecordPackage> rpList = RecordPackage.selectByOssIsUpload(0);
        historyListFragment.refreshData();

        try {
            // An IOException from reading a record file stops the loop at that record, and it is
            // only printed.
            uploadOssData(rpList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void refreshTextViews() {
        //距离
        int distance = RecordPackage.getTotalDistance();
        DecimalFormat df = new DecimalFormat("0.00");
        totalDistanceTextView.setText(df.format((double) distance / 1000) + getResources().getString(R.string.km));

        //时间
        int time = RecordPackage.getTotalTrainingTime();
        // Seconds become h:m:s, e.g. 3725 gives "01:02:05"; %02d is a minimum width, so 100 or
        // more hours print three digits.
        String timeStr = String.format(Locale.PRC, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
        totalTrainingTimeTextView.setText(timeStr);

        //卡路里
        DecimalFormat df2 = new DecimalFormat("0.0");
        // The calorie total is divided by 1000 and shown with one decimal, e.g. 2300 gives "2.3".
        totalCalorieTextView.setText(df2.format((double) RecordPackage.getTotalCalorie() / 1000) + getResources().getString(R.string.kcal));

        //天数
        dayCountTextView.setText(RecordPackage.getDayCount() + "天");
    }

    /**
     * 上传本地未上传oss的record
     *
     * @param rpList 未曾上传oss的record
     * @throws IOException 文件IO异常
     */
    private void uploadOssData(List<RecordPackage> rpList)
            throws IOException {
        // Each record's file is named by its id; records with null content are skipped, and each
        // upload is asynchronous, reporting to the two callbacks below, which only log.
        OssUploadSync ossUploadSync = new OssUploadSync(this, this);
        for (RecordPackage recordPackage : rpList) {

            String filename = recordPackage.getRecordPackageId() + "";    //文件名称
            String fileContent;
            fileContent = FileUtils.readFile(filename, this);    //读文件
            if (fileContent == null) {    //异常
                continue;
            }
            ossUploadSync.asyncUpload(this, recordPackage.getRecordPackageId(), fileContent);    //上传上去
        }
    }

    /**
     * 上传oss成功
     *
     * @param recordId 成功上传的recordId
     */
    @Override
    public void onAsyncUploadSuccess(int recordId) {
        AppLog.i(TAG, "onAsyncUploadSuccess");
    }

    /**
     * 上传oss失败
     *
     * @param recordId 失败上传的recordId
     */
    @Override
    public void onAsyncUploadFailure(int recordId) {
        AppLog.i(TAG, "onAsyncUploadFailure");
    }

    /**
     * Synchronized so that concurrent completions cannot lose a count; reaching 2 resets the
     * counter and dismisses the dialog created in onResume.
     */
    protected synchronized void finishOneDownload() {
        downloadFinishCount++;
        if (downloadFinishCount == 2) {
            downloadFinishCount = 0;
            progressDialog.dismiss();    //取消进度对话框
        }
    }

    /**
     * 同步获取云端cursor
     */
    protected abstract void syncGetCursor();

}
