/*
 * Runs a bound Android service that scans for a Bluetooth LE sensor whose advertised name is
 * DEVICE_NAME and whose scan record carries the user's bound MAC, connects to it over GATT, and
 * then writes a timed sequence of configuration values and notification enables. Clients talk to
 * it through the Messenger returned by onBind. They receive state changes, connect and disconnect
 * events, battery readings and computed cadence and heart rate as Messages sent to every
 * registered client. GATT writes share one queue, so a new write starts only after the previous
 * write's callback. Incoming frames are merged into one array for the Algorithm routines, and the
 * firmware version read during subscription picks which routine variant is used.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.library.ble.utils.HexUtil;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.app.AppLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class BleService extends Service implements BluetoothAdapter.LeScanCallback {
    public static final String TAG = BleService.class.getName();
    public static final String DEVICE_NAME = "WeCoach-Pro";
    public static final String KEY_MAC_ADDRESSES = "KEY_MAC_ADDRESSES";

    /**
     * Service UUID looked up in subscribe; the characteristics below are fetched from it by UUID.
     */
    private static final UUID UUID_WECOACH_SERVICE = UUID.fromString("E54EAA50-371B-476C-99A3-74D267E3EDBE");

    private static final UUID UUID_READ_DATA = UUID.fromString("E54EAA51-371B-476C-99A3-74D267E3EDBE");

    private static final UUID UUID_CONPRO_CONF = UUID.fromString("E54EAA55-371B-476C-99A3-74D267E3EDBE");

    private static final UUID UUID_WORKMODEL_CONF = UUID.fromString("E54EAA52-371B-476C-99A3-74D267E3EDBE");

    private static final UUID UUID_RANGE_CONF = UUID.fromString("E54EAA53-371B-476C-99A3-74D267E3EDBE");


    /**
     * Descriptor UUID written with ENABLE_NOTIFICATION_VALUE to turn on notifications for the
     * read-data and heart-rate characteristics.
     */
    private static final UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    private static final UUID UUID_OPEN_HEARTRATE = UUID.fromString("E54EAA57-371B-476C-99A3-74D267E3EDBE");

    private static final UUID UUID_DATA_HEARTRATE = UUID.fromString("E54EAA56-371B-476C-99A3-74D267E3EDBE");

    /**
     * The four one-byte values below are written to the matching characteristics in subscribe's
     * timed sequence; they are sent as they are.
     */
    private static final byte[] CONPROMODEL = {(byte) 0x88};

    private static final byte[] CONFMODEL = {0x03};

    private static final byte[] RANGEMODEL = {(byte) 0xf5};

    private static final byte[] OPENHEARTRATEMODEL = {(byte) 0xde};


    /**
     * Pending characteristics and descriptors awaiting a GATT write, shared by every instance
     * because it is static; subscribe clears it before queuing a new sequence.
     */
    private static final Queue<Object> sWriteQueue = new ConcurrentLinkedQueue<Object>();
    /**
     * True from doWrite until the write callback arrives; while set, write() enqueues instead of
     * writing.
     */
    private static boolean sIsWriting = false;
    private static boolean isDataRead = false;
    private static boolean isNeedConnect = true;
    /**
     * Data frames are forwarded only while this is 1 and isDataRead is true; other code sets both
     * through the static setters.
     */
    private static int sportstate = 1;
    /**
     * Counts read-data notifications since the last disconnect; forwarding starts only once it
     * exceeds 8, so the first nine frames are dropped.
     */
    private static int initCount = 0;
    /**
     * Set from the firmware version read in onCharacteristicRead; selects the "2" variants of the
     * Algorithm calls.
     */
    private boolean isNewOAD;

    /**
     * Latest 15 bytes of the read-data notification, kept so a later heart-rate notification can
     * be merged with them.
     */
    private int[] normalDataBuffer = new int[15];


    public static void setIsDataRead(boolean flag) {
        isDataRead = flag;
    }

    public static void setIsNeedConnect(boolean flag) {
        isNeedConnect = flag;
    }

    public static void setsportstate(int state) {
        sportstate = state;
    }

    public static void clearInitCount() {
        initCount = 0;
    }

    /**
     * Every change goes through setState so clients are told; compared by identity since the
     * values are enum constants.
     */
    public State mState = State.UNKNOWN;
    public BluetoothAdapter mBluetooth = null;
    public BluetoothGatt mGatt = null;
    /**
     * Remembered only after connectGatt returns a handle, so serviceTryReconnect can rebuild the
     * connection when mGatt has been cleared.
     */
    public BluetoothDevice lastBluetoothDevice = null;
    /**
     * Messengers that receive every broadcast; sendMessage drops any whose send throws
     * RemoteException.
     */
    public final List<Messenger> mClients = new LinkedList<Messenger>();
    /**
     * Captured once; serviceConnect uses it to decide whether connectGatt runs on a separate
     * thread.
     */
    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            AppLog.i(TAG, "newState: " + newState);
            AppLog.i(TAG, "Connection State Changed: " + (newState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected"));
            // Services are discovered only when reconnection is wanted; a connection while
            // isNeedConnect is false falls to IDLE instead.
            if (newState == BluetoothProfile.STATE_CONNECTED && isNeedConnect) {
                AppLog.i(TAG, "gatt.discoverServices()");
                setState(State.CONNECTED);
                gatt.discoverServices();
            } else {
                setState(State.IDLE);
                // On a real disconnect, clients are told and the frame counter is reset so the
                // next connection drops its first frames again; a reconnect request follows only
                // if isNeedConnect is set.
                if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                   Message msg = Message.obtain(null, BleServiceHandler.MSG_WECOACH_DISCONNECT);
                    sendMessage(msg);
                    clearInitCount();
                    if (isNeedConnect) {
                        msg = Message.obtain(null, BleServiceHandler.MSG_WECOACH_RECONNECT);
                        sendMessage(msg);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            AppLog.i(TAG, "onServicesDiscovered: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Discovery failure leaves the device connected but unconfigured, since nothing
                // else starts subscribe.
                subscribe(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            AppLog.i(TAG, "onCharacteristicWrite: " + status);
            // Clearing the flag before nextWrite lets the next queued item start; without this
            // callback the queue would stay blocked.
            sIsWriting = false;
            nextWrite();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            AppLog.i(TAG, "onDescriptorWrite: " + status);
            sIsWriting = false;
            nextWrite();
        }
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            byte[] data = characteristic.getValue();
            UUID uuid = characteristic.getUuid();
            // A failed read, or one shorter than two bytes, leaves isNewOAD as it was.
            if (uuid.compareTo(BleConstants.UUID_READ_OAD_VERSION) == 0 && status == BluetoothGatt.GATT_SUCCESS
                    && data.length >= 2) {
                // The two version bytes are swapped before hex encoding. For example [0x01, 0x02]
                // becomes "0201", parsed as 513, which is above 0x0100 (256), so isNewOAD becomes
                // true; exactly 0x0100 counts as old.
                byte temp = data[0];
                data[0] = data[1];
                data[1] = temp;
                String versionCode = HexUtil.encodeHexStr(data);
                AppLog.i("bluetooth connection", "versionCode == " + versionCode);

                int version = Integer.parseInt(versionCode, 16);
                int oldVersionNumber = 0x0100;
                if(version > oldVersionNumber) {
                    isNewOAD = true;
                }else {
                    isNewOAD = false;
                }
            }
        }

        /**
         * 读取下位机返回的心率跟步频数据，传输给算法获得适配过的步频和心率
         * @param gatt
         * @param characteristic 从下位机读取到的心率跟步频的源数据
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(UUID_READ_DATA)) {
                // Battery is computed from bytes 12 (high) and 13 (low); for example 0x01 and 0x2C
                // give 256 + 44 = 300.
                if (isDataRead && sportstate == 1 && initCount > 8) {
                    for (int i = 0; i < 15; i++) {
                        normalDataBuffer[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);
                    }
                    int battery = (normalDataBuffer[12] << 8) + normalDataBuffer[13];
                    Bundle bundle = new Bundle();
                    bundle.putInt("battery", battery);
                    Message msg = Message.obtain(null, BleServiceHandler.MSG_DEVICE_BATTERY_DATA);
                    msg.setData(bundle);
                    sendMessage(msg);
                }
                // Counted even while forwarding is gated off, so frames received before isDataRead
                // or sportstate allow it still count toward the nine skipped ones.
                initCount++;
            } else if (characteristic.getUuid().equals(UUID_DATA_HEARTRATE)) {
                // Heart-rate frames share the same gate; because initCount only grows on read-data
                // frames, they wait for nine of those as well.
                if(isDataRead && sportstate == 1 && initCount > 8){
                    int[] heartrateDataBuffer = new int[10];
                    for (int i = 0; i < 10; i++) {
                        heartrateDataBuffer[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, i);
                    }
                    // Layout of the 29 entries: two header entries, the 15 stored read-data bytes
                    // at 2–16, the 10 heart-rate bytes at 17–26, and two trailer entries at 27–28.
                    int[] heartFinalBytes = new int[2 + 15 + 10 + 2];
                    // The byte casts narrow first, so the stored ints are sign-extended: 0xAA is
                    // stored as -86 and 0x88 as -120, while 0x55 stays 85.
                    heartFinalBytes[0] = (byte) 0xAA;
                    heartFinalBytes[1] = 0x55;
                    heartFinalBytes[heartFinalBytes.length - 2] = (byte) 0x88;
                    heartFinalBytes[heartFinalBytes.length - 1] = (byte) 0x88;
                    for (int i = 0; i < 15; i++) {
                        heartFinalBytes[i + 2] = normalDataBuffer[i];
                    }
                    for (int i = 0; i < 10; i++) {
                        heartFinalBytes[i + 17] = heartrateDataBuffer[i];
                    }
                    // Must run before the output getters, which read results from this translate
                    // call; the same isNewOAD choice applies to both.
                    translate(heartFinalBytes);

                    float stepFrequency = getCadence();
                    float heartRate;
                    if (isNewOAD) {
                        heartRate = Algorithm.heartGetHeartRateOutput2();
                    } else {
                        heartRate = Algorithm.heartGetHeartRateOutput();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putFloat("stepFrequency", stepFrequency);
                    bundle.putFloat("heartRate", heartRate);
                    Message msg = Message.obtain(null, BleServiceHandler.MSG_DEVICE_DATA);
                    msg.setData(bundle);
                    sendMessage(msg);
                }
            }
        }
    };
    /**
     * Handles incoming client messages and also runs the delayed configuration steps posted by
     * subscribe.
     */
    private final BleServiceHandler mHandler = new BleServiceHandler(this);
    private final Messenger mMessenger = new Messenger(mHandler);

    /**
     * Raised on each subscription and used to lengthen the first configuration delay on later
     * connections.
     */
    private int connectNum = 0;
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // A running scan is stopped first. Disconnect is sent only when connected, but close()
        // always releases the handle.
        serviceStopScan();
        if(mState == State.CONNECTED && mGatt != null)
            mGatt.disconnect();
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        AppLog.i(TAG, "onDestroy");
        super.onDestroy();
    }

    public void serviceRepeatScan() {
        AppLog.i(TAG, "serviceRepeatScan 蓝牙状态:" + mState + " isNeedConnect:" + isNeedConnect);
        // Restarts only when not connected and reconnection is wanted; serviceStopScan acts only
        // if the state is SCANNING, so a stopped scan is simply started again.
        if(mState != State.CONNECTED && isNeedConnect) {
            serviceStopScan();
            serviceStartScan();
        }
    }

    public void serviceStopScan() {
        AppLog.i(TAG, "serviceStopScan " + mBluetooth + "mState:" + mState);
        if(mBluetooth != null && mState == State.SCANNING) {
            mBluetooth.stopLeScan(this);
            setState(State.IDLE);
        }
    }

    private void serviceStartScan() {
        // SCANNING is set before the adapter is checked; a missing or disabled adapter then turns
        // it into BLUETOOTH_OFF, which clients see as two state messages.
        setState(State.SCANNING);
        if (mBluetooth == null) {
            BluetoothManager bluetoothMgr = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mBluetooth = bluetoothMgr.getAdapter();
        }

        if (mBluetooth != null && mBluetooth.isEnabled()) {
            boolean scanResult = mBluetooth.startLeScan(this);
            AppLog.i(TAG, "搜索结果: "+scanResult);
        } else {
            setState(State.BLUETOOTH_OFF);
        }
    }



    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        synchronized(mState) {
            // Callbacks that arrive after the state has left SCANNING stop the scan again instead
            // of being processed.
            if (mState != State.SCANNING) {
                mBluetooth.stopLeScan(this);
            } else {
                AppLog.i(TAG, "onLeScan 发现设备: " + device + " " + rssi);

                // A device must match the name, have an RSSI of at least -90 dBm, and carry more
                // than 22 scan-record bytes before its address is checked.
                if (device != null && device.getName() != null && device.getName().equals(DEVICE_NAME)) {
                    if (rssi >= -90) {
                        if (scanRecord.length > 22) {
                            // Hex characters 10–21 are scan-record bytes 5 through 10; the string
                            // is lowercase with no separators, so the bound MAC must be stored in
                            // that form to compare equal.
                            String mac = bytesToHexString(scanRecord).substring(10, 22);
                            UserInfo userInfo = UserInfo.getUserinfo();
                            if (userInfo.getBindMac().equals(mac)) {
                                // CONNECTING is set before stopping the scan so any callback still
                                // in flight takes the stop branch above rather than connecting
                                // twice.
                                setState(State.CONNECTING);
                                mBluetooth.stopLeScan(this);
                                AppLog.i(TAG, "connect " + device.getAddress());
                                serviceConnect(device);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for null or empty input. Each byte is masked to 0–255 and padded to two
     * lowercase hex digits, so 0x0A becomes "0a" and 0xFF becomes "ff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public void serviceTryReconnect() {
        // Reuses the existing GATT handle when there is one; otherwise it needs a device from an
        // earlier successful connectGatt.
        if (mGatt != null) {
            AppLog.i(TAG, "serviceTryReconnect mGatt!=null重新连接");
            mGatt.connect();
        } else {
            AppLog.i(TAG, "serviceTryReconnect mGatt==null重新连接");
            if (lastBluetoothDevice != null) {
                AppLog.i(TAG, "serviceTryReconnect lastBluetoothDevice != null重新连接");
                serviceConnect(lastBluetoothDevice);
            }
        }
    }

    private void serviceConnect(final BluetoothDevice device) {
        if (device != null) {
            // Any earlier handle is closed first so only one GATT client is held at a time.
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
            if (mGattCallback==null){
                AppLog.i(TAG, "mGattCallback初始化失败");
            }else{
                AppLog.i(TAG, "mGattCallback初始化成功 " + mGattCallback.toString());
            }
            // On API 19 and below connectGatt runs on a new thread, so mGatt is assigned
            // asynchronously there and may still hold its old value when this method returns.
            if (currentapiVersion <= Build.VERSION_CODES.KITKAT) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // autoConnect is false, so this is a direct connection attempt rather than
                        // a background wait for the device.
                        mGatt = device.connectGatt(BleService.this, false, mGattCallback);
                        if (mGatt == null) {
                            AppLog.i(TAG, "mGatt初始化失败");
                        } else {
                            AppLog.i(TAG, "mGatt初始化成功 " + mGatt.toString());
                        }
                        if (mGatt != null) {
                            lastBluetoothDevice = device;
                            mGatt.connect();
                        }
                    }
                }).start();
            } else {
                mGatt = device.connectGatt(BleService.this, false, mGattCallback);
                if (mGatt == null) {
                    AppLog.i(TAG, "mGatt初始化失败");
                } else {
                    AppLog.i(TAG, "mGatt初始化成功 " + mGatt.toString());
                }
                if (mGatt != null) {
                    lastBluetoothDevice = device;
                    mGatt.connect();
                }
            }
        }
    }


    /**
     * A repeated state sends nothing; only real transitions reach the clients.
     */
    public void setState(State newState) {
        if (mState != newState) {
            mState = newState;
            Message msg = getStateMessage();
            if (msg != null) {
                sendMessage(msg);
            }
        }
    }


    private Message getStateMessage() {
        Message msg = Message.obtain(null, BleServiceHandler.MSG_STATE_CHANGED);
        if (msg != null) {
            // Clients decode the state from its ordinal, so reordering the State constants changes
            // what they receive.
            msg.arg1 = mState.ordinal();
        }
        return msg;
    }


    public void sendMessage(Message msg) {
        // Iterates from the end so removing a failed messenger does not shift the entries still to
        // be visited.
        for (int i=mClients.size()-1; i>=0; i--) {
            Messenger messenger = mClients.get(i);
            if (!sendMessage(messenger, msg)) {
                mClients.remove(messenger);
            }
        }
    }


    private boolean sendMessage(Messenger messenger, Message msg) {
        try {
            messenger.send(msg);
            return true;
        } catch (RemoteException e) {
            AppLog.w(TAG, "Lost connection to client"+ e);
            return false;
        }
    }

    private void subscribe(final BluetoothGatt gatt) {
        AppLog.i(TAG, "subscribe");

        // The firmware version is read first; its result arrives in onCharacteristicRead and sets
        // isNewOAD before data frames are forwarded.
        BluetoothGattService swimService = gatt.getService(BleConstants.UUID_SWIM_SERVICE);
        AppLog.i("bluetooth connection", "swimService == null??");
        if (null != swimService) {
            AppLog.i("bluetooth connection", "swimService != null");

            final BluetoothGattCharacteristic oadVersion = swimService.getCharacteristic(BleConstants.UUID_READ_OAD_VERSION);
            if (oadVersion != null) {
                AppLog.i("bluetooth connection", "oadVersion != null");
                gatt.setCharacteristicNotification(oadVersion, true);
                gatt.readCharacteristic(oadVersion);
            }
        }
        BluetoothGattService wecoachService = gatt.getService(UUID_WECOACH_SERVICE);
        if (wecoachService != null) {
            AppLog.i(TAG, "wecoachService != null");

            final BluetoothGattCharacteristic readData = wecoachService.getCharacteristic(UUID_READ_DATA);
            final BluetoothGattCharacteristic conproConf = wecoachService.getCharacteristic(UUID_CONPRO_CONF);
            final BluetoothGattCharacteristic workmodelConf = wecoachService.getCharacteristic(UUID_WORKMODEL_CONF);
            final BluetoothGattCharacteristic rangeConf = wecoachService.getCharacteristic(UUID_RANGE_CONF);

            final BluetoothGattCharacteristic openHeartrateConf = wecoachService.getCharacteristic(UUID_OPEN_HEARTRATE);
            final BluetoothGattCharacteristic dataHeartrateConf = wecoachService.getCharacteristic(UUID_DATA_HEARTRATE);

            if (readData != null) {
                AppLog.i(TAG, "readData != null");
            }
            if (conproConf != null) {
                AppLog.i(TAG, "conproConf != null");
            }
            if (readData != null && conproConf != null) {
                AppLog.i(TAG, "readData != null && conproConf != null");
                final BluetoothGattDescriptor config = readData.getDescriptor(UUID_CCC);
                final BluetoothGattDescriptor dataHeartrateDescriptor = dataHeartrateConf.getDescriptor(UUID_CCC);
                if (config != null) {
                    // Leftover writes from an earlier connection are discarded and the busy flag
                    // reset, so the new sequence starts with an empty queue.
                    sWriteQueue.clear();
                    sIsWriting = false;
                    AppLog.i(TAG, "config != null");
                    // The first step waits 500 ms plus 100 ms per earlier subscription, capped at
                    // 1000 ms: call 0 waits 500, call 3 waits 800, and call 5 or later waits 1000.
                    int delaymissecond = connectNum * 100 + 500;
                    if(delaymissecond > 1000) {
                        delaymissecond = 1000;
                    }
                    connectNum++;
                    AppLog.w(TAG, "向指定硬件写入配置数据");

                    // The six steps are posted 100 ms apart in a fixed order; if a write is still
                    // pending when a step runs, the write queue holds it, so the order is kept.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.i(TAG, "subscribe 连接保持");
                            conproConf.setValue(CONPROMODEL);
                            write(conproConf);
                            // Clients are told the device is connected once the first
                            // configuration write has been started or queued.
                            sendMessage(Message.obtain(null, BleServiceHandler.MSG_WECOACH_CONNECT));
                        }
                    }, delaymissecond);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.i(TAG, "subscribe 工作模式");
                            workmodelConf.setValue(CONFMODEL);
                            write(workmodelConf);
                        }
                    }, (delaymissecond + 100));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.i(TAG, "subscribe 量程");
                            rangeConf.setValue(RANGEMODEL);
                            write(rangeConf);
                        }
                    }, (delaymissecond + 200));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.i(TAG, "数据读取");
                            // Local notification routing is enabled together with the descriptor
                            // write so read-data notifications reach onCharacteristicChanged.
                            gatt.setCharacteristicNotification(readData, true);
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            write(config);
                        }
                    }, (delaymissecond + 300));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.i(TAG, "打开心率");
                            openHeartrateConf.setValue(OPENHEARTRATEMODEL);
                            write(openHeartrateConf);
                        }
                    }, (delaymissecond + 400));

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.i(TAG, "subscribe 量程");
                            gatt.setCharacteristicNotification(dataHeartrateConf, true);
                            dataHeartrateDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            write(dataHeartrateDescriptor);
                        }
                    }, (delaymissecond + 500));
                }
            }
        }
    }


    /**
     * Writes immediately only when nothing is queued and nothing is in flight; otherwise the item
     * waits its turn behind earlier ones.
     */
    private synchronized void write(Object o) {
        if (sWriteQueue.isEmpty() && !sIsWriting) {
            doWrite(o);
        } else {
            sWriteQueue.add(o);
        }
    }


    /**
     * Called from the write callbacks; takes the oldest queued item once the busy flag has been
     * cleared.
     */
    private synchronized void nextWrite() {
        if (!sWriteQueue.isEmpty() && !sIsWriting) {
            doWrite(sWriteQueue.poll());
        }
    }


    /**
     * Sets the busy flag before issuing the GATT write so calls made before the callback go to the
     * queue; an item of any other type is skipped by moving straight to the next one.
     */
    private synchronized void doWrite(Object o) {
        if (o instanceof BluetoothGattCharacteristic) {
            sIsWriting = true;
            if(mGatt != null) {
                mGatt.writeCharacteristic((BluetoothGattCharacteristic) o);
            }
        } else if (o instanceof BluetoothGattDescriptor) {
            sIsWriting = true;
            if(mGatt != null) {
                mGatt.writeDescriptor((BluetoothGattDescriptor) o);
            }
        } else {
            nextWrite();
        }
    }

    /**
     * Chooses the translate routine that matches the firmware generation; getCadence and the
     * heart-rate getter must use the same choice.
     */
    private void translate(int[] heartFinalBytes) {
        if(isNewOAD) {
            Algorithm.heartTranslate2(heartFinalBytes);
        }else {
            Algorithm.heartTranslate(heartFinalBytes);
        }
    }

    private float getCadence() {
        if(isNewOAD) {
           return Algorithm.heartGetCadanceOutput2();
        }else {
            return Algorithm.heartGetCadanceOutput();
        }
    }

    /**
     * Clients receive these values as ordinals in arg1 of MSG_STATE_CHANGED, so their order
     * matters.
     */
    public static enum State {
        UNKNOWN,
        IDLE,
        SCANNING,
        BLUETOOTH_OFF,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }
}
