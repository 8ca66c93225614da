package com.eldevik.library.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.host.Accounts;
import com.eldevik.host.ServerTest;
import com.eldevik.host.WeCoachDevice;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The bind dialog as the start and settings screens open it. */
@RunWith(RobolectricTestRunner.class)
public class BindWeCoachDeviceTest extends ServerTest {
    private Activity screen;

    @Before
    public void noDeviceBound() {
        UserInfo user = UserInfo.getUserinfo();
        user.setBindMac("");
        user.setIsupload(1);
        user.commit();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void unbind() {
        noDeviceBound();
    }

    @Test
    public void bindsThePickedWeCoachAndTellsTheServer() {
        server.addAccount("13700005555", "binder11");
        assertEquals(0, Accounts.login("13700005555", "binder11"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new WeCoachDevice("0C:61:CF:00:00:05", "a1b2c3d4e5f6");

        new BindWeCoachDevice(screen, new OnBindSuccessListenerImpl()).showDialog();
        idle(300);
        ListView list = ShadowAlertDialog.getLatestDialog().findViewById(R.id.contentListView);
        assertEquals(1, list.getCount());
        assertEquals("a1b2c3d4e5f6", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        idle(300);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("已连接设备，是否绑定？", ((TextView) confirm.findViewById(R.id.warnInfo)).getText().toString());
        confirm.findViewById(R.id.okButton).performClick();

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("a1b2c3d4e5f6", UserInfo.getUserinfo().getBindMac());
        waitUntil(() -> server.userinfo("13700005555") != null);
        assertEquals("a1b2c3d4e5f6", server.userinfo("13700005555").optString("device_id"));
    }

    @Test
    public void bluetoothOffOrNoWeCoachEndsInItsMessage() {
        new BindWeCoachDevice(screen, new OnBindSuccessListenerImpl()).showDialog();
        idle(100);
        assertEquals("蓝牙没开启", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new BindWeCoachDevice(screen, new OnBindSuccessListenerImpl()).showDialog();
        idle(59000);
        assertEquals(true, ShadowAlertDialog.getLatestDialog().isShowing());
        idle(1000);
        assertEquals("没有扫描到WeCoach", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("", UserInfo.getUserinfo().getBindMac());
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
