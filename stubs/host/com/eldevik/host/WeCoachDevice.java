package com.eldevik.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the WeCoach-Pro sensor, answering through Robolectric's Bluetooth shadows.
 *
 * While in range and not connected it advertises every 100 ms to every LE scan running on the
 * default adapter: name "WeCoach-Pro", its 6-byte key at scan-record bytes 5..10 (manufacturer
 * data). A GATT connection to it gets service E54EAA50 with AA51 (notify), AA52, AA53, AA55, AA57
 * (write) and AA56 (notify), each notify one with its 2902 descriptor. Every write is acked (after
 * ACK_MS, or held until {@link #ackOne()} while {@link #holdAcks} is set). Once notifications are
 * enabled it sends, every 100 ms, AA51 (15 bytes: cadence in rpm at [0], battery big-endian at
 * [12..13]) and AA56 (10 bytes: heart rate in bpm at [0]); stubs/native/algorithm.c reads them
 * back from there. {@link #goOutOfRange()} drops the link and stops the adverts.
 */
public class WeCoachDevice {
    public static final String NAME = "WeCoach-Pro";
    static final UUID SERVICE = uuid("AA50");
    static final UUID READ_DATA = uuid("AA51");
    static final UUID DATA_HEARTRATE = uuid("AA56");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String[] WRITABLE = {"AA52", "AA53", "AA55", "AA57"};
    private static final long PERIOD_MS = 100;
    private static final long ACK_MS = 20;

    private final BluetoothDevice device;
    private final byte[] advert;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inRange = true;
    private int battery = 1440;
    private int cadence;
    private int heartRate;

    private BluetoothGatt link;
    private BluetoothGattCallback app;
    private final Set<UUID> notifying = new HashSet<>();
    private final List<String> writes = new ArrayList<>();
    private final Queue<Runnable> heldAcks = new ArrayDeque<>();
    public boolean holdAcks;

    /** @param key 12 hex characters, the key the app binds. */
    public WeCoachDevice(String address, String key) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setGattConnectionInterceptor(this::accept);
        byte[] name = NAME.getBytes();
        advert = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x07, (byte) 0xFF};
        System.arraycopy(head, 0, advert, 0, 5);
        for (int i = 0; i < 6; i++) {
            advert[5 + i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        advert[11] = (byte) (name.length + 1);
        advert[12] = 0x09;
        System.arraycopy(name, 0, advert, 13, name.length);
        handler.post(this::tick);
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setCadence(int rpm) {
        this.cadence = rpm;
    }

    public void setHeartRate(int bpm) {
        this.heartRate = bpm;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** The writes it got, in order, as "AA55=88" or "AA51/2902=0100". */
    public List<String> writes() {
        return writes;
    }

    /** Sends the oldest held ack. */
    public void ackOne() {
        heldAcks.remove().run();
    }

    public void goOutOfRange() {
        inRange = false;
        if (link != null) {
            shadowOf(link).notifyDisconnection(device.getAddress());
        }
    }

    public void comeIntoRange() {
        inRange = true;
    }

    private void tick() {
        if (link != null && shadowOf(link).isClosed()) {
            drop();
        }
        if (link == null && inRange) {
            for (BluetoothAdapter.LeScanCallback scan
                    : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, advert.clone());
            }
        }
        if (link != null && notifying.contains(READ_DATA)) {
            byte[] data = new byte[15];
            data[0] = (byte) cadence;
            data[12] = (byte) (battery >> 8);
            data[13] = (byte) battery;
            notify(READ_DATA, data);
        }
        if (link != null && notifying.contains(DATA_HEARTRATE)) {
            byte[] data = new byte[10];
            data[0] = (byte) heartRate;
            notify(DATA_HEARTRATE, data);
        }
        handler.postDelayed(this::tick, PERIOD_MS);
    }

    private void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = link.getService(SERVICE).getCharacteristic(uuid);
        ch.setValue(value);
        app.onCharacteristicChanged(link, ch, value);
    }

    private void drop() {
        link = null;
        app = null;
        notifying.clear();
    }

    /** A new GATT client handle: give it the table, watch its callbacks, complete the connection. */
    private void accept(final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID notify : new UUID[] {READ_DATA, DATA_HEARTRATE}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(notify,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            ch.addDescriptor(new BluetoothGattDescriptor(CCC,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        for (String w : WRITABLE) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid(w),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).setGattCallback(new Link(shadowOf(gatt).getGattCallback()));
        // connectGatt starts connecting by itself; a connect() from the app gets there first.
        handler.post(gatt::connect);
    }

    /** Sits between the shadow and the app's callback, as the device's side of one link. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!inRange || link != null || shadowOf(gatt).isClosed()) {
                    return;
                }
                link = gatt;
                app = to;
            } else if (gatt == link) {
                drop();
            } else {
                return;
            }
            to.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            to.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic ch, final int status) {
            written(ch.getUuid(), ch.getValue(), () -> to.onCharacteristicWrite(gatt, ch, status));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor d, final int status) {
            UUID of = d.getCharacteristic().getUuid();
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(of);
            } else {
                notifying.remove(of);
            }
            written(of, d.getValue(), () -> to.onDescriptorWrite(gatt, d, status));
            writes.set(writes.size() - 1, writes.get(writes.size() - 1).replace("=", "/2902="));
        }

        private void written(UUID uuid, byte[] value, Runnable ack) {
            StringBuilder hex = new StringBuilder();
            for (byte b : value) {
                hex.append(String.format("%02x", b));
            }
            writes.add(uuid.toString().substring(4, 8).toUpperCase() + "=" + hex);
            if (holdAcks) {
                heldAcks.add(ack);
            } else {
                handler.postDelayed(ack, ACK_MS);
            }
        }
    }

    private static UUID uuid(String id) {
        return UUID.fromString("E54E" + id + "-371B-476C-99A3-74D267E3EDBE");
    }
}
