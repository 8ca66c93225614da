/*
 * Checks the start tab: the selected mode's ride totals and picture, the GNSS strength indicator,
 * the start button's guards, back handling, and the bind prompt when no device is bound. Records
 * are written straight into RecordPackage, the sky is simulated through the LocationManager
 * shadow, and dialogs are answered through RideHost. Each test begins with BaseActivity.isActive
 * at 0 and Bluetooth on, and the host is stopped after it.
 */
package com.eldevik.process1start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sync.MyApp;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.ride.RideHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {
    private RideHost host;

    @Before
    public void setUp() throws Exception {
        host = new RideHost();
        // isActive is static, so it is reset here to keep earlier tests from carrying over.
        BaseActivity.isActive = 0;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static void bind(String key) {
        UserInfo userInfo = UserInfo.getUserinfo();
        userInfo.setBindMac(key);
        userInfo.commit();
    }

    /**
     * Writes a ride record with the given id, plan name, distance in metres and duration in
     * seconds.
     */
    private static void ride(int id, String mode, int metres, int seconds) {
        RecordPackage record = new RecordPackage();
        record.setRecordPackageId(id);
        record.setRecordPackagePlanname(mode);
        record.setRecordPackageDistance(metres);
        record.setRecordPackageDuration(seconds);
        record.update();
    }

    /** The sky the host's GNSS reports: one satellite per signal-to-noise value. */
    private static void satellites(float... cn0) {
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int i = 0; i < cn0.length; i++) {
            // Each satellite is GPS with svid i+1, the given strength, elevation 45 and azimuth
            // 90, and is used in the fix.
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, cn0[i], 45, 90, true, true, true, false, 0, false, 0);
        }
        LocationManager locationManager = (LocationManager) MyApp.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateGnssStatus(sky.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(StartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startTabShowsTheModesLastRideAndStartsTheCountdown() throws InterruptedException {
        bind("a1b2c3d4e5f6");
        MyApp.get().getSharedPreferences("AccountPref", 0).edit().putString("modeName", "踏频训练").commit();
        ride(1700000000, "踏频训练", 3000, 600);
        ride(1700100000, "踏频训练", 15000, 1799);
        ride(1700200000, "自由锻炼", 8000, 900);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The later, longer cadence ride is the one shown: 15000 m as 15.0 and 1799 s floored to
        // 29 minutes; the free ride has another mode and is ignored.
        assertEquals("15.0", text(activity, R.id.distanceTextView));
        assertEquals("29", text(activity, R.id.durationTextView));
        assertEquals("30", text(activity, R.id.heatTextView));
        ImageView mode = activity.findViewById(R.id.todayGoalImageView);
        assertEquals(R.drawable.mode_cadence_training, shadowOf(mode.getBackground()).getCreatedFromResId());
        assertNull(ShadowDialog.getLatestDialog()); // bound: no bind prompt

        // three satellites: weak; a tap warns, OK starts the countdown anyway
        satellites(35, 30, 28);
        ImageView gps = activity.findViewById(R.id.GPSImageView);
        // The indicator's tag is what the test reads; three satellites make it 1, and a tap then
        // brings a warning dialog.
        assertEquals(1, gps.getTag());
        activity.findViewById(R.id.startRunningButton).performClick();
        RideHost.answerDialog(true);
        Intent countdown = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), countdown.getComponent().getClassName());
        assertEquals("踏频训练", countdown.getStringExtra("modeName"));

        // a tap within 2 s of the last is ignored; with a strong sky a later one starts at once
        activity.findViewById(R.id.startRunningButton).performClick();
        // Still only the one warning dialog shown so far, and no new activity.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        satellites(35, 30, 28, 25, 12);
        assertEquals(2, gps.getTag());
        RideHost.screenshot(activity, "start");
        // A real 2 s sleep clears the guard, since no looper time is advanced here.
        Thread.sleep(2000);
        activity.findViewById(R.id.startRunningButton).performClick();
        // With tag 2 no dialog is shown and the countdown starts on the tap.
        assertEquals("踏频训练", shadowOf(activity).getNextStartedActivity().getStringExtra("modeName"));

        // back twice: the home screen
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back starts nothing; the second starts an intent in the home category.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void withNoDeviceBoundStartAsksToBindOne() {
        // An empty bind key counts as no device bound.
        bind("");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No mode is saved, so free riding applies, which has no records here and shows --.
        assertEquals("--", text(activity, R.id.distanceTextView)); // free riding, the default mode
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();
        activity.findViewById(R.id.startRunningButton).performClick();
        // Even after the prompt is dismissed, tapping start opens a new dialog instead of the
        // countdown.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
