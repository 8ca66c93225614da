package com.eldevik.library.finish;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.share.ShareActivity;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.OssUploadSync;
import com.eldevik.library.sync.RecordSync;
import com.eldevik.library.sync.SetCursorSync;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 完成运动后的界面
 */
public class FinishActivity extends Activity implements RecordSync.RecordInterface, SetCursorSync.UploadCursorInterface
,OssUploadSync.OssUploadInterface {
    private static final String TAG = "FinishActivity";
    private FinishActivityModel finishActivityModel;
    private int startTime;
    private int totalTime;//总运动时长(单位:秒)
    private double totalDistance;//总距离(单位:米)
    private double averagePace;//平均配速
    private double totalCalorie;//总卡路里

    private double averageHeartrate;// 运动的平均心率
    private double maximumHeartrate;//运动的最高心率
    private double averageStepFrequency;//运动的平均步频
    private double maximumPace;//运动的最大配速
    private double altitudeRaise;// 运动的累计上升海拔
    private double altitudeFall;// 运动的累计下降海拔
    private double maximumAltitude;// 运动的最高海拔
    private double minimumAltitude;// 运动的最低海拔

    private List<Double> paceList;// 配速列表
    private List<Double> altitudeList;// 海拔列表
    private List<Double> heartrateList;// 心率列表
    private List<Double> stepFrequencyList;// 步频列表
    private List<LatLng> locationList;// 地图上的每个点
    private String planName;//训练计划名称
    private int from;//从哪个activity到该activity
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private RouteFragment routeFragment;
    private LineGraphFragment lineGraphFragment;
    private DetailsFragment detailsFragment;
    private KilometerFragment kilometerFragment;
    private List<KilometerListItem> kilometerList;
    private ProgressDialog uploadingDialog;
    private int planId;
    /**
     * Counts finished upload branches; see finishOneUpload.
     */
    private int uploadFinishCount = 0;
    private Cursor previousCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finish);
        init();
        setWidgets();
        // init must run first because it sets from, planId and the fragments that setWidgets adds.
        // Only from == 1 saves the plan id and the cursor.
        if (from == 1) {
            // save the currentPlanId in the SharedPreferences
            saveSharedPreferences();

            // save the cursor,and set the previousCursor before upload the sports data from the finish activity
            if (planId != -1 && planId != 0) {
                // Kept unchanged (saveCursor updates its own copy) so that deleteHistory can write it
                // again if the user discards the workout.
                previousCursor = Cursor.selectByPlanId(planId);
                saveCursor(Cursor.selectByPlanId(planId));
            }
        }
    }

    /**
     * update the given cursor, or insert a new one for the plan if it is null
     * @param previousCursor the cursor selected by the planId
     */
    private void saveCursor(Cursor previousCursor) {
        // Seconds since the epoch, as an int. It is also the id of a newly inserted cursor, so two
        // inserts in the same second would share an id.
        int updateTime = (int) (System.currentTimeMillis() / 1000);
        // The extras must exist; a missing "hasFinished" reads as 0.
        int hasFinished = getIntent().getExtras().getInt("hasFinished");
        if (previousCursor != null) {
            previousCursor.setCursorPlanpackageorder(finishActivityModel.getPlanPackageOrder());
            previousCursor.setCursorHascurrentplanpackagefinished(hasFinished);
            previousCursor.setCursorIsupload(0);
            previousCursor.setCursorUpdatetime(updateTime);
            previousCursor.update();
        } else {
            // A new cursor starts at package order 0 and unfinished, whatever the extras say.
            Cursor cursor = new Cursor();
            cursor.setCursorId(updateTime);
            cursor.setCursorIsupload(0);
            cursor.setCursorPlanid(planId);
            cursor.setCursorHascurrentplanpackagefinished(0);
            cursor.setCursorPlanpackageorder(0);
            cursor.setCursorUpdatetime(updateTime);
            cursor.insert();
        }
    }

    /**
     * save the planId as currentPlanId
     */
    private void saveSharedPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentPlanId", planId);
        // commit writes synchronously on the main thread, and its result is ignored.
        editor.commit();
    }

    /**
     * 设置widgets
     */
    private void setWidgets() {
        // add the default Fragment to the fragment_container
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The route page shows first. currentFragment must always name the page on screen, because
        // switchContent hides it.
        fragmentTransaction.add(R.id.fragment_container, routeFragment);
        fragmentTransaction.commit();
        currentFragment = routeFragment;

        // set the main_tab_group onCheckedChange
        RadioGroup mainTabs = findViewById(R.id.main_tab_group);
        mainTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Tab ids keep the names main_sport, main_plan, main_history and main_set but open
                // the route, graph, details and kilometer pages.
                if (checkedId == R.id.main_sport) {
                    switchContent(currentFragment, routeFragment);
                } else if (checkedId == R.id.main_plan) {
                    switchContent(currentFragment, lineGraphFragment);
                } else if (checkedId == R.id.main_history) {
                    switchContent(currentFragment, detailsFragment);
                } else if (checkedId == R.id.main_set) {
                    switchContent(currentFragment, kilometerFragment);
                }
                fragmentTransaction.commit();
            }
        });

        ImageView shareImageView = findViewById(R.id.shareImageView1);
        // set the shareImageView onClickListener
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share reopens the same record file with from 1 and hasFinished 1.
                String recordName = getIntent().getExtras().getString("fileName");
                Intent intent = new Intent(FinishActivity.this, ShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("fileName", recordName);
                bundle.putInt("from", 1);
                bundle.putInt("hasFinished", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // set the backImageView onClickListener
        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentActivity();
            }
        });

        // set the tickImageView onClickListener
        ImageView tickImageView = findViewById(R.id.tickImageView);
        tickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveOptionDialog();
            }
        });

        // set the visibility according to from
        if (from == 1) {
            // With from == 1 only the tick remains, so leaving goes through the save dialog.
            // INVISIBLE keeps the layout space.
            backImageView.setVisibility(View.INVISIBLE);
        } else {
            tickImageView.setVisibility(View.INVISIBLE);
        }

        ImageView titleImageView = findViewById(R.id.titleImageView);
        View titleDivider = findViewById(R.id.titleDivider);
        // set the background color through the packageName
        if (FileUtils.getPackageName(FinishActivity.this).contains("run")) {
            titleImageView.setBackgroundResource(R.drawable.finish_run);
            backImageView.setBackgroundResource(R.drawable.back_run);
            tickImageView.setBackgroundResource(R.drawable.finish_run_tick);
            shareImageView.setBackgroundResource(R.drawable.finish_run_share);
            titleDivider.setBackgroundResource(R.color.run_main_color);
        } else {
            titleImageView.setBackgroundResource(R.drawable.finish_bike);
            backImageView.setImageResource(R.drawable.back_bike);
            tickImageView.setBackgroundResource(R.drawable.finish_bike_tick);
            shareImageView.setBackgroundResource(R.drawable.finish_bike_share);
            titleDivider.setBackgroundResource(R.color.bike_main_color);
        }

    }

    /**
     * 初始化变量数据
     */
    private void init() {
        // get the extras data
        String fileName = getIntent().getExtras().getString("fileName");
        from = getIntent().getExtras().getInt("from");
        // Every value below is read once from the model built on the record file.
        finishActivityModel = new FinishActivityModel(fileName,this);
        paceList = finishActivityModel.getPaceList();
        altitudeList = finishActivityModel.getAltitudeList();
        heartrateList = finishActivityModel.getHeartrateList();
        stepFrequencyList = finishActivityModel.getStepFrequencyList();
        totalTime = finishActivityModel.getTotalTime();
        locationList = finishActivityModel.getLocationList();
        averagePace = finishActivityModel.getAveragePace();
        totalCalorie = finishActivityModel.getTotalCalorie();
        totalDistance = finishActivityModel.getTotalDistance();
        startTime = finishActivityModel.getStartTime();
        planName = finishActivityModel.getPlanName();
        maximumPace = finishActivityModel.getMaximumPace();
        averageHeartrate = finishActivityModel.getAverageHeartrate();
        maximumHeartrate = finishActivityModel.getMaximumHeartrate();
        altitudeRaise = finishActivityModel.getAltitudeRaise();
        altitudeFall = finishActivityModel.getAltitudeFall();
        maximumAltitude = finishActivityModel.getMaximumAltitude();
        minimumAltitude = finishActivityModel.getMinimumAltitude();
        averageStepFrequency = finishActivityModel.getAverageStepFrequency();
        kilometerList = finishActivityModel.getKilometerList();
        routeFragment = new RouteFragment();
        routeFragment.setData(this, locationList, averagePace, totalCalorie, totalDistance, startTime, totalTime, planName,
                averageStepFrequency, averageHeartrate, finishActivityModel.getStartLatLng());
        lineGraphFragment = new LineGraphFragment();
        lineGraphFragment.setData(paceList, altitudeList, heartrateList, stepFrequencyList, totalTime);
        detailsFragment = new DetailsFragment();
        if (FileUtils.getPackageName(FinishActivity.this).contains("bike")) {
            // A bike ride's "pace" list holds speeds (km/h) and averagePace is minutes per km, so the
            // details get speeds: 60 / pace (as the route page shows it) and the highest speed.
            detailsFragment.setBikeData(totalDistance, totalCalorie, totalTime,
                    averagePace > 0.001 ? 60 / averagePace : 0, paceList.isEmpty() ? 0 : Collections.max(paceList),
                    averageHeartrate, maximumHeartrate, altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);
        } else {
            detailsFragment.setRunData(totalDistance, totalCalorie, totalTime, averagePace, maximumPace,
                    averageHeartrate, maximumHeartrate, altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);
        }
        kilometerFragment = new KilometerFragment();
        kilometerFragment.setData(kilometerList,this);
        fragmentManager = getFragmentManager();

        // get the planId according to the planName
        planId = 0;
        if (Plan.selectByPlanName(planName) != null){
            planId = Plan.selectByPlanName(planName).getPlanId();
        } else if(planName.equals("自定义训练")){
            planId = -1;
        } else if(planName.equals("自由锻炼")){
            planId = 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // With from == 1, back asks whether to save; during an upload it dismisses the dialog and
        // closes without waiting. Otherwise it simply finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// Override the back key function
            if (from == 1) {
                if (uploadingDialog == null || !uploadingDialog.isShowing()) {
                    showSaveOptionDialog();
                } else {
                    uploadingDialog.dismiss();
                    finishCurrentActivity();
                }
            } else {
                finish();
            }
            // Back is always consumed so the default handling does not also finish.
            result = true;
        }

        return result;
    }

    /**
     * Adds a page on its first show and afterwards only hides and shows it, so pages keep their
     * views and state. from must be the page currently shown.
     */
    public void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            transaction.hide(from).add(R.id.fragment_container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
        currentFragment = to;
    }

    /**
     * delete the record file, delete the record package and update the cursor
     */
    private void deleteHistory() {
        // Removes the record file and whichever record package has the highest id.
        FileUtils.deleteFile(FinishActivity.this, finishActivityModel.getFileName());
        RecordPackage recordPackage = RecordPackage.selectMaxIdRecordPackage();
        if (recordPackage != null) {
            recordPackage.delete();
        }
        // restore the previous cursor according to the planId, or remove the one saveCursor inserted
        if (planId != -1 && planId != 0) {
            Cursor savedCursor = Cursor.selectByPlanId(planId);
            if (previousCursor != null) {
                previousCursor.update();
            } else if (savedCursor != null) {
                savedCursor.delete();
            }
        }
    }

    /**
     * show the dialog to determines whether to save the sport data
     */
    private void showSaveOptionDialog() {
        View.OnClickListener cancelTask = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteHistory();
                finishCurrentActivity();
            }
        };

        View.OnClickListener okTask = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // read the speaker voice
                Intent defaultIntent = new Intent("SPEAKER_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putInt("what", 1);
                defaultIntent.putExtras(bundle);
                sendBroadcast(defaultIntent);

                // Offline, nothing is uploaded: the record stays local and a plan's cursor keeps
                // the isupload 0 that saveCursor wrote.
                if (NetworkUtils.isConnected(FinishActivity.this)) {
                    // show the uploadingDialog
                    uploadingDialog = new ProgressDialog(FinishActivity.this);
                    uploadingDialog.setMessage("正在上传");
                    uploadingDialog.show();
                    // Runs on any dismissal, including back during the upload.
                    uploadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finishCurrentActivity(); // finish the activity after the upload have finished
                        }
                    });
                    // upload the  recordPackage
                    RecordSync recordSync = new RecordSync(FinishActivity.this);
                    CookieRequest recordPackageRequest = recordSync.getSyncRecordPackageRequest(FinishActivity.this);
                    MyApp.get().getRequestQueue().add(recordPackageRequest);
                    // upload the  cursor
                    if (planId != -1 && planId != 0) {
                        SetCursorSync setCursorSync = new SetCursorSync(FinishActivity.this);
                        CookieRequest uploadCursorRequest = setCursorSync.getUploadCursorRequest(FinishActivity.this);
                        MyApp.get().getRequestQueue().add(uploadCursorRequest);
                    } else {
                        // Plans -1 and 0 send no cursor, so this counts the cursor branch at once;
                        // otherwise the count could never reach two.
                        finishOneUpload(); // count the skipped cursor upload as finished
                    }

                } else {
                    Toast.makeText(FinishActivity.this, "网络未连接，请检查连接", Toast.LENGTH_SHORT).show();
                    finishCurrentActivity();
                }

            }
        };
        DialogUtil.getSingleTextViewDialog(this, "保存数据", "是否保存本次数据？",
                okTask, cancelTask).show();
    }

    /**
     * finish the current Activity and send the voice
     */
    private void finishCurrentActivity() {
        Intent defaultIntent = new Intent("SPEAKER_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putInt("what", 1);
        defaultIntent.putExtras(bundle);
        sendBroadcast(defaultIntent);
        finish();
    }

    @Override
    public void onRecordSyncFinished(int code, String warnInfo) {
        AppLog.i(TAG, "onRecordSyncFinished: " + code);
        // Compares the code as text, which is the same as code == 0. Only success chains the OSS
        // upload of the record file, keyed by the start time, and the OSS callbacks supply this
        // branch's count. If reading the file throws, the branch counts as finished at once.
        if ("0".equals("" + code)) {
            try {
                String string = FileUtils.readFile(finishActivityModel.getFileName(), this);
                OssUploadSync ossUploadSync = new OssUploadSync(FinishActivity.this,this);
                ossUploadSync.asyncUpload(this,finishActivityModel.getStartTime(),string);
            } catch (IOException e) {
                e.printStackTrace();
                finishOneUpload();
            }
        } else{
            finishOneUpload();
        }
    }

    @Override
    public void onUploadCursorFinished(int code, String warnInfo) {
        AppLog.i(TAG, "onUploadCursorFinished: " + code);
        finishOneUpload();
    }


    @Override
    public void onAsyncUploadSuccess(int recordId) {
        AppLog.i(TAG, "onAsyncUploadSuccess");
        finishOneUpload();
    }

    @Override
    public void onAsyncUploadFailure(int recordId) {
        AppLog.i(TAG, "onAsyncUploadFailure");
        finishOneUpload();
    }

    /**
     * Called once per finished upload branch. The record branch counts on sync failure, on a
     * failed file read or on OSS success or failure; the cursor branch counts when its upload
     * finishes or is skipped. At two the count resets and the dialog is dismissed, and its
     * listener closes the screen.
     * synchronized makes the increment, check and reset one step. uploadingDialog is created
     * before any request is queued, so it is non-null here.
     */
    private synchronized void finishOneUpload(){
        uploadFinishCount++;
        if (uploadFinishCount == 2) {
            uploadFinishCount = 0;
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
        }
    }

}
