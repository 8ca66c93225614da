/*
 * Robolectric tests of BleService driven through its Messenger, plus one test of
 * MacScannerServiceController. Before each test a fresh service is created with the Bluetooth
 * adapter enabled, and a client Messenger records every state the service reports. WeCoachDevice
 * objects act as nearby devices. Each test stores a bound key in UserInfo, then advances the main
 * looper's clock so scanning, connecting and writes take place. The tests check that handshake
 * writes wait for acknowledgements, that only the device with the bound key is connected, that
 * destroy removes the scan callback, that a failed or one-byte version read throws nothing, and
 * that the controller offers binding after a refused connect followed by a connection.
 */
package com.eldevik.bleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.host.WeCoachDevice;
import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.library.data.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BleService's rules, driven over its Messenger protocol as BlueToothController drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // reaches Algorithm: see README
public class BleServiceTest {
    /**
     * Kept so teardown and the destroy test act on the same service instance.
     */
    private ServiceController<BleService> service;
    private Messenger toService;
    /**
     * Filled on the main looper by the client handler, so it grows only while idle advances the
     * looper.
     */
    private final List<Integer> states = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Keeps only replies with what 4, whose arg1 carries the state; the assertions below
            // expect values such as 2, 4 and 5.
            if (msg.what == 4) states.add(msg.arg1);
        }
    });

    @Before
    public void startService() throws RemoteException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BleService.class).create();
        // onBind(null) returns the service's binder, and wrapping it lets the test send the same
        // Messages a real client sends.
        toService = new Messenger(service.get().onBind(null));
    }

    @After
    public void stopService() throws RemoteException {
        // Teardown sends 12 and then 7, lets the looper run 100 ms, destroys the service, and
        // clears the bound key so later tests do not inherit it.
        send(12);
        send(7);
        idle(100);
        service.destroy();
        UserInfo.getUserinfo().setBindMac("");
        UserInfo.getUserinfo().commit();
    }

    @Test
    public void handshakeWritesGoOutOneAtATimeAsTheDeviceAcks() throws RemoteException {
        WeCoachDevice device = new WeCoachDevice("0C:61:CF:00:00:01", "a1b2c3d4e5f6");
        // With holdAcks set, the test expects each further write to appear only after an ackOne
        // call.
        device.holdAcks = true;
        bind("a1b2c3d4e5f6");
        idle(2000);
        assertTrue(device.isConnected());
        // all six steps have been posted by now; only the first went out, the rest wait for acks
        List<String> expected = Arrays.asList("AA55=88", "AA52=03", "AA53=f5", "AA51/2902=0100",
                "AA57=de", "AA56/2902=0100");
        assertEquals(expected.subList(0, 1), device.writes());
        // After i-1 acks exactly the first i writes must be present; after one ack, for example,
        // the first two. A write sent early or twice would break the list equality.
        for (int i = 2; i <= expected.size(); i++) {
            device.ackOne();
            assertEquals(expected.subList(0, i), device.writes());
        }
    }

    @Test
    public void onlyTheWeCoachWithTheBoundKeyIsConnected() throws RemoteException {
        WeCoachDevice other = new WeCoachDevice("0C:61:CF:00:00:02", "0a0b0c0d0e0f");
        bind("a1b2c3d4e5f6");
        idle(3000);
        // The other device carries a different key, so it stays unconnected and the reported
        // states remain only the first one.
        assertFalse(other.isConnected());
        assertEquals(Arrays.asList(2), states); // still SCANNING

        // Appears after scanning has begun, so it must be found by the scan that is already
        // running.
        WeCoachDevice mine = new WeCoachDevice("0C:61:CF:00:00:03", "a1b2c3d4e5f6");
        idle(3000);
        assertTrue(mine.isConnected());
        assertFalse(other.isConnected());
        assertEquals(Arrays.asList(2, 4, 5), states); // SCANNING, CONNECTING, CONNECTED
    }

    @Test
    public void destroyingTheServiceStopsItsScan() throws RemoteException {
        bind("a1b2c3d4e5f6"); // no such device about: the scan goes on
        idle(500);
        assertEquals(Arrays.asList(2), states);
        service.destroy();
        // An empty list of LE scan callbacks shows that destroy stopped the scan that bind
        // started.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** The firmware-version read as the stack reports a failed read, then a one-byte value. */
    @Test
    public void aFailedOrShortVersionReadIsPassedOver() {
        // Takes the private GATT callback by reflection and calls it directly with a null gatt;
        // the test passes if neither call throws.
        BluetoothGattCallback callback = ReflectionHelpers.getField(service.get(), "mGattCallback");
        BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(BleConstants.UUID_READ_OAD_VERSION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        callback.onCharacteristicRead(null, version, BluetoothGatt.GATT_READ_NOT_PERMITTED);
        version.setValue(new byte[] {0x02});
        callback.onCharacteristicRead(null, version, BluetoothGatt.GATT_SUCCESS);
    }

    /** MacScannerServiceController, its scanner service reporting a refused connect() before the link comes up. */
    @Test
    public void theScannerControllerOffersTheBindingWhenAConnectionFollowsAFailedConnect() throws RemoteException {
        List<Messenger> controller = new ArrayList<>();
        Messenger scanner = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Captures the controller's replyTo from its register message, so the test can
                // answer as the scanner service would.
                if (msg.what == MacScannerService.MSG_REGISTER) controller.add(msg.replyTo);
            }
        });
        // Makes binding to MacScannerService return the test's Messenger instead of a real
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MacScannerService.class), scanner.getBinder());
        new MacScannerServiceController(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // Lets the controller bind and send its register message before the test uses
        // controller.get(0).
        idle(100);
        // The refused connect followed by a connection, in this order, is the case under test; the
        // dialog text checked below is the question whether to bind.
        controller.get(0).send(Message.obtain(null, MacScannerServiceController.CONNECTION_FAILED));
        controller.get(0).send(Message.obtain(null, MacScannerServiceController.CONNECTED));
        idle(100);
        TextView ask = ShadowAlertDialog.getLatestDialog().findViewById(R.id.warnInfo);
        assertEquals("已连接设备，是否绑定？", ask.getText().toString());
    }

    /**
     * Stores the key in UserInfo, registers client as the reply target, then sends 9, 11 and 3 in
     * that order.
     */
    private void bind(String key) throws RemoteException {
        UserInfo userInfo = UserInfo.getUserinfo();
        userInfo.setBindMac(key);
        userInfo.commit();
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        toService.send(register);
        send(9);
        send(11);
        send(3);
    }

    private void send(int what) throws RemoteException {
        toService.send(Message.obtain(null, what));
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock and runs every delayed task that falls
        // due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
