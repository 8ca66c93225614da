/*
 * Shows the summary of one recorded workout, read by FinishActivityModel from the file named in
 * the intent, across four tabbed fragments: route, line graphs, details and per-kilometer splits.
 * When opened after a run (from == 1), it inserts a RecordPackage row at once. On back it then
 * asks whether to keep the data: cancel deletes the file and the newest row, while OK inserts a
 * row, stores the plan id and, when online, queues a record sync whose callback may start an OSS
 * upload of the file. A progress dialog stays up until finishOneUpload has counted two finished
 * steps, and its dismissal finishes the activity. Opened from history, back simply closes the
 * screen.
 */
package com.eldevik.process1start.page3finish;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.eldevik.bike.BaseActivity;
import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.process1start.page2running.KilometerListItem;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.OssUploadSync;
import com.eldevik.library.sync.RecordSync;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the RecordSync and OssUploadSync callback interfaces so that the sync objects created
 * in the OK handler can report back to this activity through onRecordSyncFinished and the two
 * onAsyncUpload methods.
 */
public class FinishActivity extends BaseActivity implements RecordSync.RecordInterface,
        OssUploadSync.OssUploadInterface {
    private static final String TAG = "FinishActivity";
    /**
     * Built in onCreate from the record file name. Every fragment's data, both database inserts
     * and the upload content are read from it.
     */
    private FinishActivityModel finishActivityModel;
    // fragment source
    private RouteFragment routeFragment;
    private LineGraphFragment lineGraphFragment;
    private DetailsFragment detailsFragment;
    private KilometerFragment kilometerFragment;

    // current running Fragment and its manager
    private FragmentManager fragmentManager;
    /**
     * Holds the fragment now visible so that switchContent knows which one to hide. It starts as
     * routeFragment.
     */
    private Fragment currentFragment;

    // where the activity started from. 1 means running activity, otherwise history
    private int from;
    // progress dialog shown while the record is being uploaded
    private ProgressDialog uploadingDialog;
    /**
     * Counts finished upload steps: the queued record sync, then its outcome (a failed sync or the
     * OSS upload's end). finishOneUpload() resets it to 0 when it reaches 2.
     */
    private int uploadFinishCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finish);

        // get the fileName from the intent
        String fileName = getIntent().getExtras().getString("fileName");
        // Bundle.getInt returns 0 when the extra is absent, which takes the history branch below.
        from = getIntent().getExtras().getInt("from");

        // use FinishActivityModel(fileName) to getData
        // manage view's data and logic
        finishActivityModel = new FinishActivityModel(fileName, this);
        // -----for Line Graph Fragment-------
        List<Double> speedList = finishActivityModel.getSpeedList();
        List<Double> altitudeList = finishActivityModel.getAltitudeList();
        List<Double> heartrateList = finishActivityModel.getHeartrateList();
        List<Double> stepFrequencyList = finishActivityModel.getStepFrequencyList();
        int totalTime = finishActivityModel.getTotalTime();
        // -----for RouteFragment---------
        List<LatLng> locationList = finishActivityModel.getLocationList();
        double averageSpeed = finishActivityModel.getAverageSpeed();
        double totalCalorie = finishActivityModel.getTotalCalorie();
        double totalDistance = finishActivityModel.getTotalDistance();
        int startTime = finishActivityModel.getStartTime();
        String planName = finishActivityModel.getPlanName();
        // ----- for details
        double maximumSpeed = finishActivityModel.getMaximumSpeed();
        double averageHeartrate = finishActivityModel.getAverageHeartrate();
        double maximumHeartrate = finishActivityModel.getMaximumHeartrate();
        double altitudeRaise = finishActivityModel.getAltitudeRaise();
        double altitudeFall = finishActivityModel.getAltitudeFall();
        double maximumAltitude = finishActivityModel.getMaximumAltitude();
        double minimumAltitude = finishActivityModel.getMinimumAltitude();
        double averageStepFrequency = finishActivityModel.getAverageStepFrequency();
        // -----for kilometer fragment
        List<KilometerListItem> kilometerList = finishActivityModel.getKilometerList();

        // Each fragment gets its data before it is attached. Only routeFragment is added now; the
        // other three are added on their first tab selection in switchContent.
        routeFragment = new RouteFragment();
        routeFragment.setData(locationList, averageSpeed, totalCalorie, totalDistance,
                startTime, totalTime, planName, averageStepFrequency, averageHeartrate);

        lineGraphFragment = new LineGraphFragment();
        lineGraphFragment.setData(speedList, altitudeList, heartrateList, stepFrequencyList, totalTime);

        // --DetailsFragment
        detailsFragment = new DetailsFragment();
        detailsFragment.setData(totalDistance, totalCalorie, totalTime, averageSpeed, maximumSpeed, averageHeartrate,
                maximumHeartrate, altitudeRaise, altitudeFall, maximumAltitude, minimumAltitude);

        kilometerFragment = new KilometerFragment();
        kilometerFragment.setData(kilometerList, this);

        //---------------Fragment---------------
        fragmentManager = getFragmentManager();
        // init the routeFragment as default Fragment
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, routeFragment);
        fragmentTransaction.commit();
        currentFragment = routeFragment;

        RadioGroup radioGroup = findViewById(R.id.main_tab_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Each tab id maps to one fragment. switchContent begins and commits its own
                // transaction and updates currentFragment.
                switch (checkedId) {
                    case R.id.main_sport:
                        switchContent(currentFragment, routeFragment);
                        break;
                    case R.id.main_plan:
                        switchContent(currentFragment, lineGraphFragment);
                        break;
                    case R.id.main_history:
                        switchContent(currentFragment, detailsFragment);
                        break;
                    case R.id.main_set:
                        switchContent(currentFragment, kilometerFragment);
                        break;
                    default:
                        break;
                }
                fragmentTransaction.commit();
            }
        });

        // ---------------- button -----------------------
        ImageView tickImageView = findViewById(R.id.tickImageView);
        tickImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentActivity();
            }
        });
        ImageView backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrentActivity();
            }
        });

        // After a run, the screen offers only the tick and saves immediately. From history, it
        // offers only back and writes nothing.
        if (from == 1) {
            /* when from running activity, make back image invisible. */
            backImageView.setVisibility(View.INVISIBLE);
            /* save record */
            saveRecord();
        } else {
            /* when from history activity, make tick image invisible. */
            tickImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inserts one RecordPackage for the finished run, keyed by the run's start time in seconds,
     * with isupload and isossupload both 0. The casts truncate decimal values to int, so for
     * example 4.9 is stored as 4.
     */
    private void saveRecord() {
        // record data in recordPackage
        Calendar cal = Calendar.getInstance();
        // The start time is in seconds. The long multiplier avoids int overflow: 1,000,000,000
        // seconds times 1000 is far beyond the int maximum of 2,147,483,647.
        cal.setTime(new Date(finishActivityModel.getStartTime() * 1000L));
        // Calendar months count from 0, hence the +1. Fields are not zero padded, so month 3 and
        // day 7 give a string ending in -3-7.
        String date = (cal.get(Calendar.YEAR)) + "-"
                + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
        RecordPackage recordPackage = new RecordPackage();
        recordPackage.setRecordPackageCadence((int) finishActivityModel.getAverageStepFrequency());
        recordPackage.setRecordPackageDate(date);
        recordPackage.setRecordPackageDistance((int) finishActivityModel.getTotalDistance());
        recordPackage.setRecordPackageDuration(finishActivityModel.getTotalTime());
        recordPackage.setRecordPackageHeart((int) finishActivityModel.getAverageHeartrate());
        recordPackage.setRecordPackageHeat((int) finishActivityModel.getTotalCalorie());
        recordPackage.setRecordPackageId(finishActivityModel.getStartTime());
        recordPackage.setRecordPackageIsupload(0);
        recordPackage.setRecordPackageIsossupload(0);
        recordPackage.setRecordPackagePlanname(finishActivityModel.getPlanName());
        // The average is distance over total time, truncated to int; for example, 5000 over 1200
        // is 4.166…, which is stored as 4. With a total time of 0, the double quotient is infinite
        // or NaN, and the cast yields Integer.MAX_VALUE or 0.
        recordPackage.setRecordPackageSpeedavg((int) (finishActivityModel.getTotalDistance() / finishActivityModel.getTotalTime()));
        recordPackage.insert();
    }

    @Override
    protected void onStart() {
        // set activity type
        activityType = 3;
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
        // Only the back key is consumed, by returning true, so the system's default back handling
        // never runs for it; every other key returns false. After a run, back either closes an
        // open upload dialog and leaves, or asks whether to save.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 1) {
                if (uploadingDialog != null && uploadingDialog.isShowing()) {
                    uploadingDialog.dismiss();
                    finishCurrentActivity();
                } else {
                    showSaveOptionDialog();
                }
            } else {
                this.finish();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * @description: delete the current file recorded by the activity.
     */
    private void deleteHistory() {
        // delete the file when canceled
        FileUtils.deleteFile(this, finishActivityModel.getFileName());
        // delete db item
        RecordPackage recordPackage = RecordPackage.selectMaxIdRecordPackage();
        recordPackage.delete();
    }

    /**
     * Create a dialog for user to choose.
     * Stop activity from being closed,
     * until the user has chosen.
     */
    private void showSaveOptionDialog() {
        // listener for delete the history
        View.OnClickListener cancelListener = new View.OnClickListener() {
            // Cancel removes both the record file and the newest database row before leaving.
            @Override
            public void onClick(View view) {
                // delete the file when cancel
                deleteHistory();
                finishCurrentActivity();
            }
        };

        // listener for ok
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same SPEAKER_RECEIVER broadcast with what = 1 that
                // finishCurrentActivity sends.
                Intent intentService = new Intent("SPEAKER_RECEIVER");
                Bundle bundle = new Bundle();
                bundle.putInt("what", 1);
                intentService.putExtras(bundle);
                sendBroadcast(intentService);

                // record data in recordPackage
                Calendar cal = Calendar.getInstance();
                // Unlike saveRecord, the date here is the day OK is tapped, not the run's start
                // day. The id is still the run's start time.
                cal.setTime(new Date(System.currentTimeMillis()));
                String date = (cal.get(Calendar.YEAR)) + "-"
                        + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
                RecordPackage recordPackage = new RecordPackage();
                recordPackage.setRecordPackageCadence((int) finishActivityModel.getAverageStepFrequency());
                recordPackage.setRecordPackageDate(date);
                recordPackage.setRecordPackageDistance((int) finishActivityModel.getTotalDistance());
                recordPackage.setRecordPackageDuration(finishActivityModel.getTotalTime());
                recordPackage.setRecordPackageHeart((int) finishActivityModel.getAverageHeartrate());
                recordPackage.setRecordPackageHeat((int) finishActivityModel.getTotalCalorie());
                recordPackage.setRecordPackageId(finishActivityModel.getStartTime());
                recordPackage.setRecordPackageIsupload(0);
                recordPackage.setRecordPackageIsossupload(0);
                recordPackage.setRecordPackagePlanname(finishActivityModel.getPlanName());
                recordPackage.setRecordPackageSpeedavg((int) (finishActivityModel.getTotalDistance() / finishActivityModel.getTotalTime()));
                recordPackage.insert();

                String planName = finishActivityModel.getPlanName();
                int planId = 0;
                // A plan found by name supplies its own id. Otherwise, one fixed name maps to -1
                // and another to 0, and any other unknown name also leaves 0.
                if (Plan.selectByPlanName(planName) != null) {
                    planId = Plan.selectByPlanName(planName).getPlanId();
                } else {
                    if (planName.equals("自定义训练")) {
                        planId = -1;
                    } else if (planName.equals("自由锻炼")) {
                        planId = 0;
                    }
                }

                // save the current plan id
                SharedPreferences prefs = getSharedPreferences(
                        "AccountPref", Context.MODE_PRIVATE);
                // The id is written under currentPlanId in the AccountPref file. commit writes
                // synchronously and returns whether the write succeeded.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("currentPlanId", planId);
                editor.commit();

                // check network connectivity
                ConnectivityManager con = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // A device without that radio (e.g. a wifi-only tablet) has no network info for it.
                boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                        && con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                        && con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
                // Only NetworkUtils.isConnected decides whether to upload. When offline, a toast
                // is shown and the screen closes with the record kept locally.
                if (NetworkUtils.isConnected(FinishActivity.this)) {
                    uploadingDialog = new ProgressDialog(FinishActivity.this);
                    uploadingDialog.setMessage("正在上传");
                    uploadingDialog.show();
                    // Any dismissal, whether by finishOneUpload or by the back key, finishes the
                    // activity through this listener.
                    uploadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finishCurrentActivity();
                        }
                    });
                    RecordSync recordSync = new RecordSync(FinishActivity.this);
                    CookieRequest request = recordSync.getSyncRecordPackageRequest(FinishActivity.this);
                    // The request runs asynchronously on the app-wide request queue, and its
                    // result arrives in onRecordSyncFinished.
                    MyApp.get().getRequestQueue().add(request);
                    // Queuing counts as the first step. One more finished step, either a non-zero
                    // sync mode or an OSS outcome, brings the count to 2 and closes the dialog.
                    finishOneUpload();
                } else {
                    Toast.makeText(FinishActivity.this, "网络未连接，请检查连接", Toast.LENGTH_SHORT).show();
                    finishCurrentActivity();
                }
            }
        };

        // The dialog only is shown here; the activity stays open until one of the two buttons is
        // tapped.
        DialogUtil.getSingleTextViewDialog(this,
                "保存数据", "是否保存本次数据？", okListener, cancelListener).show();
    }

    private void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The old fragment is hidden rather than removed, so each fragment keeps its state and is
        // added to the container only once. Later visits just show it again.
        if (!to.isAdded()) {
            transaction.hide(from)
                    .add(R.id.fragment_container, to)
                    .commit();
        } else {
            transaction.hide(from)
                    .show(to)
                    .commit();
        }
        // Updating currentFragment here is what lets the next tab change hide the right fragment.
        currentFragment = to;
    }

    /**
     * Finish the current activity
     */
    private void finishCurrentActivity() {
        // Every exit through this method first sends the SPEAKER_RECEIVER broadcast with what = 1,
        // then finishes.
        Intent intentService = new Intent("SPEAKER_RECEIVER");
        Bundle bundle = new Bundle();
        bundle.putInt("what", 1);
        intentService.putExtras(bundle);
        sendBroadcast(intentService);

        FinishActivity.this.finish();
    }

    /**
     * After record sync finished, the call back will work
     */
    @Override
    public void onRecordSyncFinished(int uploadMode, String data) {
        BikeLog.i(TAG, "onRecordSyncFinished: " + uploadMode);
        // Comparing the string form is equivalent to uploadMode == 0. Mode 0 reads the record file
        // and starts the OSS upload, whose callbacks count the second step. Any other mode, or an
        // IOException while reading, counts that step here instead, so the dialog still closes.
        if ("0".equals("" + uploadMode)) {
            String recordDataStr = "";
            try {
                recordDataStr = FileUtils.readFile(finishActivityModel.getFileName(), FinishActivity.this);
                // upload to oss storage
                OssUploadSync ossUploadSync = new OssUploadSync(this, this);
                // The run's start time doubles as the record id for the upload, matching the
                // RecordPackage id.
                ossUploadSync.asyncUpload(this, finishActivityModel.getStartTime(), recordDataStr);
            } catch (IOException e) {
                e.printStackTrace();
                finishOneUpload();
            }
        } else {
            finishOneUpload();
        }
    }

    @Override
    public void onAsyncUploadSuccess(int recordId) {
        BikeLog.i(TAG, "onAsyncUploadSuccess");
        // Success and failure count the same, so the dialog closes either way.
        finishOneUpload();
    }

    @Override
    public void onAsyncUploadFailure(int recordId) {
        BikeLog.i(TAG, "onAsyncUploadFailure");
        // A failed upload still counts as a finished step; nothing is retried here.
        finishOneUpload();
    }

    /**
     * Synchronized so that the increment and the reset happen under the activity's lock. Trace:
     * queuing gives 1, and the sync or OSS outcome gives 2, which resets the count to 0 and
     * dismisses the dialog, whose listener then finishes the activity.
     */
    private synchronized void finishOneUpload() {
        ++uploadFinishCount;
        // The second finished step closes the dialog. The count then restarts from 0 for the next
        // call.
        if (2 == uploadFinishCount) {
            uploadFinishCount = 0;
            // Dismissal is skipped when the dialog is no longer showing, for example after the
            // back key has already closed it.
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
        }
    }
}
