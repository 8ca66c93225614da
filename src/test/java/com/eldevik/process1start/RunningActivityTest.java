/*
 * Rides RunningActivity end to end under Robolectric: a WeCoachDevice answers for the bound sensor
 * through the app's own BleService, GPS fixes go in through the LocationManager shadow, and speech
 * goes to the TextToSpeech shadow. The ride must show distance, heart rate, cadence, calories and
 * time, draw its track, speak its start and connection prompts and save periodically. Fixes while
 * paused add no distance, and a confirmed long press writes the ride and opens FinishActivity.
 * Setup stores the bind key and binds the service; teardown restores the static save interval the
 * test lowers.
 */
package com.eldevik.process1start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.eldevik.bike.R;
import com.eldevik.bleservice.BleService;
import com.eldevik.host.WeCoachDevice;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.sync.MyApp;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process1start.page2running.RunningActivityModel;
import com.eldevik.ride.RideHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunningActivityTest {
    /**
     * Used both as the profile's bound key and by the WeCoachDevice in the test.
     */
    private static final String KEY = "a1b2c3d4e5f6";
    private RideHost host;
    private LocationManager locationManager;
    private BleService bleService; // held as the system holds a running service

    @Before
    public void setUp() throws Exception {
        host = new RideHost();
        UserInfo userInfo = UserInfo.getUserinfo();
        userInfo.setBindMac(KEY);
        userInfo.commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the system's binding to the app's BleService
        bleService = Robolectric.buildService(BleService.class).create().get();
        // Robolectric hands this binder to any bindService call for BleService, so the activity
        // talks to the service built above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(MyApp.get(), BleService.class), bleService.onBind(null));
        locationManager = (LocationManager) MyApp.get().getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        // WRITE_TO_FILE_INTERVAL is static and the test sets it to 2, so 60 is restored before the
        // next test.
        RunningActivityModel.WRITE_TO_FILE_INTERVAL = 60;
        host.stop();
    }

    /** A GPS fix the given metres north of the start. */
    private void fix(double metresNorth) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.2 + metresNorth / 111195);
        location.setLongitude(108.9);
        // Altitude rises 1 m per 100 m north, so the fixes also differ in height.
        location.setAltitude(400 + metresNorth / 100);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Each fix is followed by 2.1 s of looper time so the activity handles it before the next
        // one.
        idle(2100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The operation the ride last started FloatingWindowService with. */
    private static int floatingWindowOperation() {
        int operation = 0;
        // Drains every started-service intent, so a later call sees only services started since;
        // the last FloatingWindowService operation wins, and 0 means none was started.
        for (Intent started; (started = shadowOf(MyApp.get()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(FloatingWindowService.class.getName())) {
                operation = started.getIntExtra("operation", 0);
            }
        }
        return operation;
    }

    /** Holds the button down past the long-press time, releases it, and cancels the dialog it opens. */
    private static void longPressAndCancel(View button) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Looper time past the long-press timeout fires the long press, and the release then comes
        // as a separate up event.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
        RideHost.answerDialog(false);
    }

    private static String text(RunningActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rideOfAFewFixesIsTimedMeasuredSpokenAndSaved() throws Exception {
        WeCoachDevice device = new WeCoachDevice("0C:61:CF:00:00:01", KEY);
        device.setCadence(82);
        device.setHeartRate(131);
        RunningActivityModel.WRITE_TO_FILE_INTERVAL = 2; // the periodic save, every 2 s instead of 60
        Intent intent = new Intent(MyApp.get(), RunningActivity.class).putExtra("modeName", "自由骑行")
                .putExtra("planId", 0);
        ActivityController<RunningActivity> controller = Robolectric.buildActivity(RunningActivity.class, intent).setup();
        RunningActivity activity = controller.get();
        // Opening the ride starts the floating window with operation 100; after the destroy at the
        // end the operation is 101.
        assertEquals(100, floatingWindowOperation());
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // Fixes at 0, 100, 200 and 300 m, so the distance reads 0.30km.
        for (int metres = 0; metres <= 300; metres += 100) {
            fix(metres);
        }
        // Heart rate comes from the device apart from the fixes, so the wait also needs a reading
        // other than 0.
        RideHost.waitUntil(() -> text(activity, R.id.currentDistanceTextView).equals("0.30km")
                && !text(activity, R.id.heartRateTextView).equals("0"));
        assertEquals("131", text(activity, R.id.heartRateTextView));
        assertEquals("82", text(activity, R.id.stepFrequencyTextView));
        assertEquals("9.0", text(activity, R.id.calorieTextView)); // 70 kg * 300 m * 0.4265 / 1000
        assertTrue(text(activity, R.id.currentTimeTextView).matches("00:0\\d:\\d\\d"));
        MapView map = activity.findViewById(R.id.map);
        // Four fixes give three polylines.
        assertEquals(3, map.getMap().getPolylines().size());
        // Only the start prompt and the connection prompt have been spoken by now.
        assertEquals(Arrays.asList("当前为自由骑行，准备，开始！", "蓝牙已连接"), speech.getSpokenTextList());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.batteryImageView).getVisibility());
        RideHost.screenshot(activity, "running");
        // saved while riding: the record and the file under the ride's start time
        RideHost.waitUntil(() -> RecordPackage.selectMaxIdRecordPackage() != null);
        // The record's id doubles as the name of the ride file that FinishActivityModel reads.
        String savedName = "" + RecordPackage.selectMaxIdRecordPackage().getRecordPackageId();
        // The periodic save already holds at least the four fixes.
        assertTrue(new FinishActivityModel(savedName, MyApp.get()).getLocationList().size() >= 4);

        // paused, a fix moves the track but adds no distance
        activity.findViewById(R.id.backButton).performClick();
        fix(400);
        // The first click paused and this one resumes; the fix at 400 in between only moves the
        // track.
        activity.findViewById(R.id.backButton).performClick();
        longPressAndCancel(activity.findViewById(R.id.backButton)); // neither pauses nor resumes
        fix(500);
        // 300 m before the pause plus 400 to 500 after it makes 0.40km.
        RideHost.waitUntil(() -> text(activity, R.id.currentDistanceTextView).equals("0.40km"));

        // finish after confirming: the file and the record are written, FinishActivity opens on the file
        activity.findViewById(R.id.backButton).performLongClick();
        RideHost.answerDialog(true);
        Intent finish = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(1, finish.getIntExtra("from", 0));
        String fileName = finish.getStringExtra("fileName");
        FinishActivityModel ride = new FinishActivityModel(fileName, MyApp.get());
        assertEquals(400, ride.getTotalDistance(), 1);
        // Six fixes in all, 0 to 500, the paused one included.
        assertEquals(6, ride.getLocationList().size());
        // The plan name in the file is not the modeName extra the ride was opened with.
        assertEquals("自由锻炼", ride.getPlanName());
        RecordPackage record = RecordPackage.selectByRecordPackageId(Integer.parseInt(fileName));
        assertEquals(400, record.getRecordPackageDistance(), 1);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(101, floatingWindowOperation());
        // the finish summary is spoken by a new speaker, released once it has spoken
        ShadowTextToSpeech finishSpeech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        finishSpeech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(100);
        // The summary begins with the ride's distance, 0.40 km, and the speaker shuts down once it
        // has spoken.
        assertTrue(finishSpeech.getLastSpokenText().startsWith("恭喜，本次训练已完成，总计0.40公里"));
        assertTrue(finishSpeech.isShutdown());
    }
}
