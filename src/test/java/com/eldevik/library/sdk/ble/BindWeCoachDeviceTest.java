/*
 * Tests the WeCoach bind dialog through RideHost and WeCoachDevice. StartActivity opens the
 * dialog, a scan lists the devices in range, and a pick asks for confirmation. Confirming stores
 * the device id locally and on the server. Each test starts and ends with an empty bind address
 * and isupload set to 1, written through UserInfo. The main looper is advanced by hand with idle,
 * so scan and connect timeouts are reached without real waiting.
 */
package com.eldevik.library.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.host.WeCoachDevice;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.data.UserInfo;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.ride.RideHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The bind dialog as the start tab opens it when no WeCoach is bound. */
@RunWith(RobolectricTestRunner.class)
public class BindWeCoachDeviceTest {
    private RideHost host;

    @Before
    public void noDeviceBound() throws Exception {
        // A new RideHost is made for each test and stopped in tearDown.
        host = new RideHost();
        unbind();
        BaseActivity.isActive = 0; // the app has just been opened
    }

    @After
    public void tearDown() {
        unbind();
        host.stop();
    }

    private static void unbind() {
        UserInfo user = UserInfo.getUserinfo();
        user.setBindMac("");
        user.setIsupload(1);
        // commit writes the changed fields. Unbinding in both setup and teardown keeps one test's
        // binding from reaching the next.
        user.commit();
    }

    @Test
    public void bindsThePickedWeCoachAndTellsTheServer() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The device is in range with this address and the id a1b2c3d4e5f6. The dialog's list
        // shows the id, not the address.
        new WeCoachDevice("0C:61:CF:00:00:05", "a1b2c3d4e5f6");

        Robolectric.buildActivity(StartActivity.class).setup();
        // 300 ms lets the scan find the device and fill the dialog's list.
        idle(300);
        ListView list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.contentListView);
        assertEquals(1, list.getCount());
        assertEquals("a1b2c3d4e5f6", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        idle(300);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("已连接设备，是否绑定？", ((TextView) confirm.findViewById(R.id.warnInfo)).getText().toString());
        confirm.findViewById(R.id.okButton).performClick();

        // The toast and the stored id are checked right after the click with no idle. The server's
        // copy of the id is waited for, and read from the rider's userinfo device_id.
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("a1b2c3d4e5f6", UserInfo.getUserinfo().getBindMac());
        RideHost.waitUntil(() -> host.server.userinfo(RideHost.RIDER) != null);
        assertEquals("a1b2c3d4e5f6", host.server.userinfo(RideHost.RIDER).optString("device_id"));
    }

    @Test
    public void bluetoothOffOrNoWeCoachEndsInItsMessage() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(100);
        // Bluetooth has not been enabled yet, so opening the start tab must end in the bluetooth
        // toast with the dialog closed.
        assertEquals("蓝牙没开启", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        start.findViewById(R.id.startRunningButton).performClick();
        // At 59 s the dialog must still be showing. One more second passes the scan limit, which
        // closes it with the nothing-found toast and leaves the bind address empty.
        idle(59000);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        idle(1000);
        assertEquals("没有扫描到WeCoach", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("", UserInfo.getUserinfo().getBindMac());
    }

    @Test
    public void aPickAfterATimedOutOneStillConnects() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WeCoachDevice device = new WeCoachDevice("0C:61:CF:00:00:06", "a1b2c3d4e5f6");
        // The dialog is built on a bare Activity, so this test runs without StartActivity.
        BindWeCoachDevice bind = new BindWeCoachDevice(Robolectric.buildActivity(Activity.class).setup().get(), null);
        bind.showDialog();
        idle(300);
        // The device leaves range after the list is filled, so the pick fails within 4 s with the
        // connection-failure text.
        device.goOutOfRange();
        pickFirst();
        idle(4000);
        assertEquals("连接失败", asked());

        // Once the device returns, a fresh showDialog and pick must reach the confirm text. The
        // timed-out attempt must not block the next one.
        device.comeIntoRange();
        bind.showDialog();
        idle(300);
        pickFirst();
        idle(300);
        assertEquals("已连接设备，是否绑定？", asked());
    }

    private static void pickFirst() {
        ListView list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.contentListView);
        shadowOf(list).performItemClick(0);
    }

    /** The text of the latest dialog, if it is one of DialogUtil's. */
    private static String asked() {
        TextView text = ShadowAlertDialog.getLatestDialog().findViewById(R.id.warnInfo);
        // Returns null when the latest dialog has no warnInfo view.
        return text == null ? null : text.getText().toString();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
