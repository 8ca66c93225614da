/*
 * Runs one cycling training session by combining a time model, a location model, a plan model and
 * a Bluetooth model behind one object. The constructor builds these, starts a background
 * HandlerThread and posts a CountSecondsRunnable that gets this object as its
 * CountSecondsInterface; the overridden interface methods are the hooks that runnable uses for
 * per-second updates, spoken prompts, action and kilometer progress, and finishing. GPS fixes and
 * Bluetooth cadence, heart rate and connection state are pushed in by the caller through the
 * public methods. Snapshots are written to a file and a RecordPackage at a fixed second interval
 * and once more at finish, after which the owner is told through RunningActivityModelInterface.
 */
package com.eldevik.process1start.page2running;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.eldevik.bike.BikeLog;
import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NumberUtils;
import com.eldevik.library.speaker.EldevikSpeaker;
import com.eldevik.library.sync.MyApp;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RunningActivityModel implements CountSecondsRunnable.CountSecondsInterface {

    private static final String TAG = "RunningActivityModel";
    /**
     * Sub-models that hold the session state; every figure read for display, speech or saving
     * comes from one of these four.
     */
    private TimeModel timeModel;
    private LocationModel locationModel;
    private PlanModel planModel;
    private BlueToothModel blueToothModel;

    private EldevikSpeaker speaker;
    private int planId;
    private String planName;
    /**
     * Starts from the plan cursor, goes up by one at finish only when the plan is complete, and is
     * passed into the saved FinishActivityModel.
     */
    private int planPackageOrder;

    private RunningActivityModelInterface mCallback;
    private Handler countSecondsHandler;
    private CountSecondsRunnable countSecondsRunnable;
    /**
     * Shared guard for quitTraining and finishTrainingCountSeconds, so only the first of those
     * calls tears down the thread and speaker.
     */
    private boolean hasFinished;

    /**
     * Seconds between fixed-time spoken reports; with 180 they fire at second counts 180, 360, 540
     * and so on, never at 0.
     */
    public static int HEARTRATE_STEP_FREQUENCY_INTERVAL = 180;  // 每个固定时长的喊话，心率跟踪喊话的间隔时长
    /**
     * Seconds between snapshot writes in timeUpdate; the test is a plain modulo, so a second count
     * of 0 also matches, as does 60, 120 and so on.
     */
    public static int WRITE_TO_FILE_INTERVAL = 60;

    /**
     * planName must be non-null because equals is called on it; when it equals the literal
     * compared here and a non-empty sub-category is given, the sub-category becomes the name.
     */
    public RunningActivityModel(RunningActivityModelInterface runningActivityModelInterface, Context context, int _planId, String planSubCategory) {
        planId = _planId;
        planName = Plan.getPlanName(_planId);
        if (planName.equals("自定义训练") && planSubCategory != null && !planSubCategory.equals("")) {
            planName = planSubCategory;
        }

        planPackageOrder = 0;
        // Plan ids 0 and -1 skip the cursor lookup, and so does a missing cursor; in each case the
        // order stays 0.
        if (planId != 0 && planId != -1) {
            Cursor cursor = Cursor.selectByPlanId(planId);
            if (cursor != null) {
                planPackageOrder = cursor.getCursorPlanpackageorder();
            }
        }
        else {
            planPackageOrder = 0;
        }

        context.getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        SharedPreferences customizedActionPref = context.getSharedPreferences("CustomizedActionPref", Context.MODE_PRIVATE);
        // UserInfo.getUserinfo() must return a user, since weight and age are read from it without
        // a null check.
        UserInfo userInfo = UserInfo.getUserinfo();

        // 一些初始化
        timeModel = new TimeModel();
        locationModel = new LocationModel(userInfo.getWeight());
        planModel = new PlanModel(_planId, planSubCategory, customizedActionPref, userInfo.getAge());
        blueToothModel = new BlueToothModel();
        speaker = new EldevikSpeaker(context);

        mCallback = runningActivityModelInterface;

        // 独立线程
        HandlerThread thread = new HandlerThread("CountSecondsThread");
        thread.start();
        // The Handler is bound to the new thread's looper, so the posted runnable and the
        // interface callbacks it triggers run off the caller's thread.
        countSecondsHandler = new Handler(thread.getLooper());
        countSecondsRunnable = new CountSecondsRunnable(this);
        countSecondsHandler.post(countSecondsRunnable);

        // 第一段语音
        String startInstruction = planModel.getStartInstruction(context);
        ActionTarget nextActionTarget = planModel.getCurrentActionTarget();
        startInstruction += timeModel.getInstruction(nextActionTarget, _planId);
        if (!startInstruction.equals("")) {
            speaker.speak(startInstruction, 2);
        }
        isPaused = false;
    }

    /**
     * Each fix feeds locationModel, which later supplies the current position, altitude, distance
     * and calorie values read elsewhere in this class.
     */
    public void LocationUpdate(AMapLocation amapLocation) {
        locationModel.insertLocation(amapLocation);
    }

    public LatLng getCurrentLocation() {
        return locationModel.getCurrentLocation();
    }


    /**
     * Gathers the time series and totals into a FinishActivityModel and saves it under timeString;
     * the existing file of that name is deleted first, so each call replaces the previous
     * snapshot. Both callers pass the start time as the name, and the last constructor argument is
     * null.
     */
    private void writeToOss(Context context, String timeString) throws IOException {
        // prepare data
        List<LatLng> locationList = locationModel.getLocationList();
        List<Double> heartrateList = timeModel.getHeartRateList();
        List<Double> altitudeList = timeModel.getAltitudeList();
        List<Double> stepFrequencyList = timeModel.getStepFrequencyList();
        List<Double> speedList = timeModel.getSpeedList();
        List<KilometerListItem> kilometerListItemList = locationModel.getKilometerList();
        double distance = locationModel.getTotalDistance();
        double calorie = locationModel.getTotalCalorie();
        int duration = countSecondsRunnable.getSecondCount();

        FinishActivityModel finishActivityModel = new FinishActivityModel(
                locationList,
                heartrateList,
                altitudeList,
                stepFrequencyList,
                speedList,
                kilometerListItemList,
                distance,
                calorie,
                duration,
                planName,
                planPackageOrder,
                timeModel.getStartTime(),
                null
        );
        FileUtils.deleteFile(context, timeString);
        finishActivityModel.saveToFile(timeString, context);
    }

    /**
     * Samples the current readings, lets timeModel record them with the elapsed seconds, then
     * pushes the totals to the UI callback. When the second count is a multiple of
     * WRITE_TO_FILE_INTERVAL, for example 120, it rewrites the snapshot file and then saves the
     * record.
     */
    @Override
    public void timeUpdate() {
        double heartrate = blueToothModel.getHeartRate();
        double currentSpeed = timeModel.getCurrentSpeed();
        double altitude = locationModel.getCurrentAltitude();
        double cadence = blueToothModel.getCadence();
        int duration = countSecondsRunnable.getSecondCount();
        double distance = locationModel.getTotalDistance();
        double speed = timeModel.getCurrentSpeed();
        double calorie = locationModel.getTotalCalorie();
        LatLng latLng = locationModel.getCurrentLocation();

        timeModel.updateTimeInfo(latLng, heartrate, currentSpeed, altitude, cadence, duration);
        mCallback.refreshDisplayedData(heartrate, cadence, duration, distance, speed, calorie);

        // 每隔固定的秒数将刷新一下oss文件
        if (countSecondsRunnable.getSecondCount() % WRITE_TO_FILE_INTERVAL == 0) {
            try {
                // The application context is used because this callback receives no Context.
                Context context = MyApp.get();
                writeToOss(context, "" + timeModel.getStartTime());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 保存一次数据
            saveRecord();
        }
    }

    /**
     * Nothing is spoken while the plan has no current action target; otherwise monitoring,
     * kilometer, fixed-time and Bluetooth prompts are checked in that order.
     */
    @Override
    public void speakVocalInstruction() {
        ActionTarget nextActionTarget = planModel.getCurrentActionTarget();
        int secondCount = countSecondsRunnable.getSecondCount();

        if (nextActionTarget != null) {
            sendMonitoringInstruction(nextActionTarget); // 监督喊话
            sendKilometerInstruction(nextActionTarget, secondCount);

            sendFixedTimeInstruction(secondCount); // 定时喊话
            sendBluetoothConnectionInstruction(secondCount);
        }
    }

    /**
     * Start time is held in seconds, hence the multiplication by 1000 before building a Date.
     */
    private void saveRecord() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeModel.getStartTime()*1000L));
        // Calendar.MONTH is zero-based, so 1 is added; month and day are not zero-padded, so
        // single-digit values stay one digit.
        String date = "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        // The averages stay 0 when their list is empty, and the casts below truncate, so 87.9 is
        // stored as 87.
        double avgStepFrequency = 0;
        for (double stepFrequency : timeModel.getStepFrequencyList()) {
            avgStepFrequency += stepFrequency;
        }
        if (timeModel.getStepFrequencyList().size() > 0) {
            avgStepFrequency /= timeModel.getStepFrequencyList().size();
        }

        double avgHeartrate = 0;
        for (double heartrate : timeModel.getHeartRateList()) {
            avgHeartrate += heartrate;
        }
        if (timeModel.getHeartRateList().size() > 0) {
            avgHeartrate /= timeModel.getHeartRateList().size();
        }

        RecordPackage recordPackage = new RecordPackage();
        recordPackage.setRecordPackageCadence((int)avgStepFrequency);
        recordPackage.setRecordPackageDate(date);
        recordPackage.setRecordPackageDistance((int)locationModel.getTotalDistance());
        recordPackage.setRecordPackageDuration(countSecondsRunnable.getSecondCount());
        recordPackage.setRecordPackageHeart((int)avgHeartrate);
        recordPackage.setRecordPackageHeat((int)locationModel.getTotalCalorie());
        // The record id is the start time, the same value on every call in one session.
        recordPackage.setRecordPackageId(timeModel.getStartTime());
        recordPackage.setRecordPackageIsupload(0);
        recordPackage.setRecordPackageIsossupload(0);
        recordPackage.setRecordPackagePlanname(planName);
        // Distance is in meters (getFinishInstruction divides it by 1000 for kilometers), so this
        // is meters per second truncated: 1500 m over 600 s gives 2.5, stored as 2.
        recordPackage.setRecordPackageSpeedavg((int)(locationModel.getTotalDistance() / countSecondsRunnable.getSecondCount()));
        recordPackage.update();
    }

    /**
     * Joins the time model's and the Bluetooth model's monitoring text for the current target and
     * speaks the result only when it is not empty.
     */
    private void sendMonitoringInstruction(ActionTarget nextActionTarget) {
        String monitoringInstruction = "";
        monitoringInstruction += timeModel.getMonitoringInstruction(nextActionTarget);
        monitoringInstruction += blueToothModel.getMonitoringInstruction(nextActionTarget);
        if (!monitoringInstruction.equals("")) {
            speaker.speak(monitoringInstruction, 5);
        }
    }

    private void sendKilometerInstruction(ActionTarget nextActionTarget, int secondCount) {
        // Seconds spent in the current kilometer: at second 500 with the kilometer starting at
        // 200, that is 300.
        int currentKilometerDurationSeconds = secondCount - timeModel.getCurrentKilometerStartSecondCount();
        double currentKilometerStepFrequency = timeModel.getCurrentKilometerStepFrequency();
        String kilometerInstruction = locationModel.getKilometerInstruction(nextActionTarget, currentKilometerDurationSeconds, currentKilometerStepFrequency, secondCount);
        if (!kilometerInstruction.equals("")) {
            speaker.speak(kilometerInstruction, 4);
        }
    }

    /**
     * Chooses what to report by the current target: with a cadence lower limit it reports cadence
     * and speed; otherwise, with a speed lower limit, heart rate and speed; with neither, all
     * three. Readings are truncated to int before being formatted.
     */
    private void sendFixedTimeInstruction(int secondCount) {
        String fixedTimeInstruction = "";
        if (secondCount % HEARTRATE_STEP_FREQUENCY_INTERVAL == 0 && secondCount > 0) {
            int lowerCadence = planModel.getCurrentActionTarget().getCadenceLowerLimit();
            int lowerSpeed = planModel.getCurrentActionTarget().getSpeedLowerLimit();

            if (lowerCadence != ActionTarget.UNDEFINED) {
                // 踏频
                fixedTimeInstruction += String.format("当前踏频为%s", NumberUtils.intToString((int) blueToothModel.getCadence()));
                // 速度
                fixedTimeInstruction += String.format("，速度为%s公里每小时", NumberUtils.intToString((int) timeModel.getCurrentSpeed()));
            }
            else if (lowerSpeed != ActionTarget.UNDEFINED) {
                // 心率
                fixedTimeInstruction += String.format("当前心率为%s", NumberUtils.intToString((int) blueToothModel.getHeartRate()));
                // 速度
                fixedTimeInstruction += String.format("，速度为%s公里每小时", NumberUtils.intToString((int) timeModel.getCurrentSpeed()));
            }
            else if (lowerCadence == ActionTarget.UNDEFINED && lowerSpeed == ActionTarget.UNDEFINED) {
                // 心率
                fixedTimeInstruction += String.format("当前心率为%s", NumberUtils.intToString((int) blueToothModel.getHeartRate()));
                // 速度
                fixedTimeInstruction += String.format("，速度为%s公里每小时", NumberUtils.intToString((int) timeModel.getCurrentSpeed()));
                // 踏频
                fixedTimeInstruction += String.format("，踏频为%s", NumberUtils.intToString((int) blueToothModel.getCadence()));
            }
        }
        if (!fixedTimeInstruction.equals("")) {
            speaker.speak(fixedTimeInstruction, 3);
        }
    }

    /**
     * The Bluetooth model decides from the second count whether there is a connection prompt to
     * speak.
     */
    private void sendBluetoothConnectionInstruction(int secondCount) {
        String bluetoothConnectionInstruction = blueToothModel.getBluetoothConnectionInstruction(secondCount);
        if (!bluetoothConnectionInstruction.equals("")) {
            speaker.speak(bluetoothConnectionInstruction, 1);
        }
    }

    /**
     * Stops the counter, drops any pending post, quits the looper and releases the speaker; unlike
     * finishTrainingCountSeconds it writes no file, saves no record and does not notify the
     * callback.
     */
    public void quitTraining() {
        if (!hasFinished) {
            // 结束线程
            if (countSecondsRunnable != null) {
                countSecondsRunnable.stopThread();
                countSecondsHandler.removeCallbacks(countSecondsRunnable);
                countSecondsHandler.getLooper().quit();
            }
            hasFinished = true;
            speaker.forceRelease();
        }
    }

    @Override
    public void finishTrainingCountSeconds() {
        if (!hasFinished) {
            // 结束线程
            if (countSecondsRunnable != null) {
                countSecondsRunnable.stopThread();
                countSecondsHandler.removeCallbacks(countSecondsRunnable);
                countSecondsHandler.getLooper().quit();
            }
            hasFinished = true;

            Context context = MyApp.get();
            // Start time and elapsed count are both in seconds, so the finish time is their sum,
            // for example 1000 plus 1800 gives 2800.
            timeModel.finishTime = countSecondsRunnable.getSecondCount() + timeModel.getStartTime();
            String activityId = "" + timeModel.getStartTime();

            // The old speaker is force-released and replaced so the summary gets a fresh instance,
            // which is released only after the callback at the end.
            speaker.forceRelease();
            speaker = new EldevikSpeaker(context);

            String finishInstruction = getFinishInstruction();
            if (!finishInstruction.equals("")) {
                speaker.speak(finishInstruction, 0);
            }

            // The increment comes before writeToOss, so the saved file carries the next package
            // order when the plan is complete.
            if (planModel.isTrainingFinished()) {
                planPackageOrder++;
            }

            try {
                writeToOss(context, activityId);
            } catch (IOException e) {
                BikeLog.i(TAG, "IOException: " + e);
                e.printStackTrace();
            }

            // 结束前保存一次数据
            saveRecord();

            // The owner receives the start time string, the same name the snapshot file was saved
            // under.
            mCallback.finishTrainingActivityModel(activityId);
            speaker.release();
        }
    }

    /**
     * Builds the spoken summary. Duration switches format at one hour: 3725 s gives 1 h 2 min 5 s,
     * while 754 s gives 12 min 34 s. Average speed is km/h truncated: 15000 m in 3600 s gives 15,
     * and 0 elapsed seconds gives 0.
     */
    private String getFinishInstruction() {
        StringBuilder sb = new StringBuilder();
        if (planModel.isTrainingFinished()) {
            sb.append("恭喜，本次训练已完成，");
        }
        else {
            sb.append("本次训练未完成，");
        }
        double distanceInMeters = locationModel.getTotalDistance();
        sb.append(String.format("总计%.2f公里，", distanceInMeters/1000));
        int seconds = countSecondsRunnable.getSecondCount();
        if (seconds/3600 > 0) {
            sb.append(String.format("用时%s小时%s分%s秒，", NumberUtils.intToString(seconds/3600), NumberUtils.intToString((seconds%3600)/60), NumberUtils.intToString(seconds%60)));
        }
        else {
            sb.append(String.format("用时%s分%s秒，", NumberUtils.intToString((seconds%3600)/60), NumberUtils.intToString(seconds%60)));
        }
        double speedAverage = 0;
        if (seconds > 0) {
            speedAverage = (distanceInMeters/1000)/(seconds/3600.0);
        }
        sb.append(String.format("平均速度%s公里每小时，", NumberUtils.intToString((int)speedAverage)));
        sb.append(String.format("平均踏频为%s", NumberUtils.intToString(timeModel.getAverageStepFrequency())));
        return sb.toString();
    }

    /**
     * The current action counts as done as soon as either the time model or the location model
     * reports it done for the same target.
     */
    @Override
    public boolean isCurrentActionFinished() {
        ActionTarget currentActionTarget = planModel.getCurrentActionTarget();
        return timeModel.isCurrentActionFinished(currentActionTarget) || locationModel.isCurrentActionFinished(currentActionTarget);
    }

    @Override
    public void finishCurrentAction() {
        planModel.finishCurrentAction();
        timeModel.finishCurrentAction();
        locationModel.finishCurrentAction();
    }

    @Override
    public boolean hasCurrentKilometerFinished() {
        return locationModel.isCurrentKilometerFinished();
    }

    @Override
    public void finishCurrentKilometer() {
        // Duration and average heart rate are read before timeModel.finishCurrentKilometer is
        // called, so they describe the kilometer that is ending.
        int currentKilometerDurationSeconds = countSecondsRunnable.getSecondCount() - timeModel.getCurrentKilometerStartSecondCount();
        int currentKilometerAverageHeartrate = timeModel.getCurrentKilometerHeartrate();

        timeModel.finishCurrentKilometer();
        locationModel.finishCurrentKilometer(currentKilometerDurationSeconds, currentKilometerAverageHeartrate);
    }

    @Override
    public boolean isTrainingFinished() {
        return planModel.isTrainingFinished();
    }

    /**
     * Pushes the latest cadence and heart rate readings; the boolean overload below updates only
     * the connection state.
     */
    public void updateBlueToothData(float cadence, float heartrate) {
        blueToothModel.updateBlueToothData(cadence, heartrate);
    }

    @Override
    public void tryReconnect() {
        BikeLog.i(TAG, "tryReconnect");
        mCallback.tryReconnect();
    }

    /**
     * Pausing freezes the counter and the time and location models together, so elapsed time and
     * distance stop in step; resume reverses each step.
     */
    public void pause() {
        countSecondsRunnable.pauseThread();
        timeModel.pause();
        isPaused = true;
        locationModel.pause();
    }

    public void resume() {
        countSecondsRunnable.resumeThread();
        timeModel.resume();
        isPaused = false;
        locationModel.resume();
    }

    private boolean isPaused;
    public boolean isPaused() {
        return isPaused;
    }

    /**
     * True only when the total distance is strictly between 10 and 1,000,000 meters; 5 meters
     * gives false.
     */
    public boolean hasLocations() {
        double distance = locationModel.getTotalDistance();
        return distance > 10 && distance < 1000000;
    }

    public void updateBlueToothData(boolean connectionState) {
        blueToothModel.setConnectionState(connectionState);
    }

    /**
     * Callbacks implemented by the owner: per-second display values, reconnect requests and the
     * end-of-session notice carrying the activity id.
     */
    interface RunningActivityModelInterface {
        void refreshDisplayedData(double heartrate, double cadence, int duration, double distance, double speed, double calorie);
        void tryReconnect();
        void finishTrainingActivityModel(String activityId);
    }
}
