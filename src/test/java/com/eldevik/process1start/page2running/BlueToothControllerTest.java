/*
 * Drives a ride screen against a simulated bike device over the real BleService binder. It checks
 * what the screen shows and says as the link drops and returns, and as battery readings cross
 * thresholds. startRide logs a rider in through RideHost and binds the device's key to the
 * profile. It then hands the app an already created BleService and opens RunningActivity with its
 * speech engine ready. endRide undoes the binding and stops the server. Each test changes the
 * shared device mid-test to drive what the screen must show next.
 */
package com.eldevik.process1start.page2running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.bleservice.BleService;
import com.eldevik.host.WeCoachDevice;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sync.MyApp;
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

/** The ride's device link: BleService through BlueToothController, as RunningActivity starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // reaches Algorithm: see README
public class BlueToothControllerTest {
    /**
     * The same key is written as the profile's bound device and given to the simulated device, so
     * the ride looks for this device.
     */
    private static final String KEY = "0a1b2c3d4e5f";
    /**
     * Created first, so the rider is already logged in when the activity starts.
     */
    private RideHost host;
    private WeCoachDevice device;
    private ActivityController<RunningActivity> ride;
    private RunningActivity screen;
    private BleService bleService; // held as the system holds a bound service

    @Before
    public void startRide() throws Exception {
        host = new RideHost();
        UserInfo userInfo = UserInfo.getUserinfo();
        // The device is bound before the activity starts; commit persists it so code reading the
        // profile sees the binding.
        userInfo.setBindMac(KEY);
        userInfo.commit();
        // The shadow adapter is switched on so the ride's start-up finds Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bleService = Robolectric.buildService(BleService.class).create().get();
        // bindService from the app now returns this instance's binder, so the test and the
        // activity share one service instead of a second one being created.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(MyApp.get(), BleService.class), bleService.onBind(null));
        device = new WeCoachDevice("0C:61:CF:00:00:07", KEY);
        // Starting readings: the first test waits for cadence 78 and heart rate 126, and battery
        // 1440 starts the icon in the medium band.
        device.setCadence(78);
        device.setHeartRate(126);
        device.setBattery(1440);
        // setup runs create, start and resume; the extras choose the free-ride mode with plan 0.
        ride = Robolectric.buildActivity(RunningActivity.class, new Intent(MyApp.get(), RunningActivity.class)
                .putExtra("modeName", "自由骑行").putExtra("planId", 0)).setup();
        screen = ride.get();
        // Robolectric never calls the speech init listener itself; reporting SUCCESS by hand lets
        // the activity speak, and the shadow then collects each spoken line for the assertions.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void endRide() {
        // The activity goes through its whole teardown, and idling runs whatever it posted on the
        // way out before the profile and server go away.
        ride.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the binding keeps a later test from starting already bound to this key.
        UserInfo.getUserinfo().setBindMac("");
        UserInfo.getUserinfo().commit();
        host.stop();
    }

    @Test
    public void lostDeviceShowsDisconnectedAndTheFiveSecondRetryReconnects() {
        // a heart-rate frame may come before the first kept cadence frame, so wait for both
        RideHost.waitUntil(() -> text(R.id.heartRateTextView).equals("126")
                && text(R.id.stepFrequencyTextView).equals("78"));
        assertTrue(shows(R.id.bluetoothImageView, R.drawable.running_bluetooth_connected));

        // Readings change while out of range, so values shown after the reconnect can only have
        // come over the new link.
        device.goOutOfRange();
        device.setCadence(91);
        device.setHeartRate(142);
        RideHost.waitUntil(() -> shows(R.id.bluetoothImageView, R.drawable.running_bluetooth_disconnected));
        RideHost.waitUntil(() -> shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getSpokenTextList().contains("蓝牙已断开"));

        device.comeIntoRange();
        // the first frame after a reconnect still carries the cadence bytes of the last link
        RideHost.waitUntil(() -> text(R.id.heartRateTextView).equals("142")
                && text(R.id.stepFrequencyTextView).equals("91"));
        assertTrue(shows(R.id.bluetoothImageView, R.drawable.running_bluetooth_connected));
    }

    @Test
    public void batteryLevelMovesOneStepPastEachThreshold() {
        // The bands overlap: HIGH is entered above 1460 and kept down to 1425, and LOW is entered
        // below 1390 and kept up to 1410. So 1430 stays HIGH, 1420 falls to MEDIUM, 1395 stays
        // MEDIUM and 1380 falls to LOW.
        RideHost.waitUntil(() -> shows(R.id.batteryImageView, R.drawable.medium_battery));
        battery(1470, R.drawable.high_battery); // MEDIUM -> HIGH above 1460
        battery(1430, R.drawable.high_battery); // HIGH holds down to 1425
        battery(1420, R.drawable.medium_battery);
        battery(1395, R.drawable.medium_battery); // MEDIUM holds down to 1390
        battery(1380, R.drawable.low_battery);
        // The recharge hint shows with the low icon and hides again once the level climbs back to
        // medium.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rechargeTextView).getVisibility());
        battery(1405, R.drawable.low_battery); // LOW holds up to 1410
        battery(1415, R.drawable.medium_battery);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rechargeTextView).getVisibility());
    }

    /** The device reports this battery value for a while; the icon then shows this level. */
    private void battery(int value, int icon) {
        device.setBattery(value);
        // Half a second of looper time lets the new reading reach the icon; the reading itself is
        // the failure message, so a wrong step names its value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(value + "", shows(R.id.batteryImageView, icon));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shows(int id, int drawable) {
        View view = screen.findViewById(id);
        // Resources give drawables from one resource a shared ConstantState, so equal states mean
        // the view was given that resource; a view with no background never matches.
        return view.getBackground() != null && view.getBackground().getConstantState()
                == screen.getResources().getDrawable(drawable, null).getConstantState();
    }
}
