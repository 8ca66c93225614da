/*
 * Drives a firmware upgrade of a BLE device from an Activity, showing byte progress in a
 * ProgressDialog. It scans for the device, connects over GATT and writes a mode-switch command. It
 * then rescans for the device under its OAD name and answers each block request with 16 firmware
 * bytes. Control runs from upgradeDevice to startScan, then onBleScan picks a branch by oadState,
 * the GATT callback discovers services and calls subscribe, and block requests arrive in
 * onCharacteristicChanged. Results go through onPostUpgrade, which releases the link, closes the
 * dialog, clears keep-screen-on and reports a code to OnUpgradeListener.
 */
package com.eldevik.library.sdk.ble;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Message;
import android.view.WindowManager;

import com.eldevik.library.ble.AppHandler;
import com.eldevik.library.ble.BleScanner;
import com.eldevik.library.ble.SimpleScanCallback;
import com.eldevik.library.ble.constant.BleScanState;
import com.eldevik.library.ble.utils.BleLog;
import com.eldevik.library.ble.utils.BleUtils;
import com.eldevik.library.ble.utils.HexUtil;
import com.eldevik.library.sdk.R;

import java.util.UUID;

/**
 * 第一步:调用<b>upgradeDevice</b>方法，自动进行设备扫描、连接新设备，然后跳出ProgressDialog指示升级进度
 * <p>
 * 第二步:可以调用<b>dismissProgressDialog</b>方法来关闭进度窗口。
 */
public class UpgradeWeCoachDevice implements SimpleScanCallback, AppHandler.HandleMessageListener<UpgradeWeCoachDevice> {

    private static final String TAG = "UpgradeWeCoachDevice";

    //---------初始化值---------------
    /**
     * 待升级的设备名
     */
    private String deviceName = "WeCoach-Pro";
    /**
     * 待升级的OAD设备设备名
     */
    private String deviceOadName = "WeCoach-Pro-noFW";
    /**
     * 待升级的MAC地址
     */
    private String deviceMac = "WeCoach-Pro-noFW";
    /**
     * 调用者传进来的上下文，因为这里用了进度窗，需要Activity
     */
    protected Activity mActivity;
    /**
     * 升级操作对结果同步结果反馈给上层的事件监听器
     */
    protected OnUpgradeListener upgradeListener;
    /**
     * Created in the constructor with this instance as callback, so scan results arrive in
     * onBleScan and scan failures in onBleScanFailed.
     */
    protected BleScanner mBleScanner;
    /**
     * 画面升级百分比的进度窗口
     */
    protected ProgressDialog progressDialog;//升级过程中百分比进度条

    //---------Scan阶段----------------

    //配置GATT层,连接上后会用到
    protected int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Guards connectionState inside onConnectionStateChange; while connectionState holds -1 that
     * callback returns without acting on any event.
     */
    protected final Object isConnectionSuccessLock = new Object();

    /**
     * Carries the delayed scan, write and progress posts, and delivers messages to onHandleMessage
     * with this instance as the reference argument.
     */
    private final AppHandler<UpgradeWeCoachDevice> mHandler;

    /**
     * 升级操作返回结果
     */
    public static final int UPGRADE_SUCCESS = 200;
    /**
     * Sent when the user cancels the dialog; UPGRADE_FAIL covers scan failure, GATT status 129 and
     * a block request past the end of the firmware.
     */
    public static final int UPGRADE_CANCEL = 300;
    public static final int UPGRADE_FAIL = 500;

    //---------OAD Upgrade阶段----------------

    private int oadState = 0; // 0:正常模式；1:OAD模式

    /**
     * 本地Gatt服务
     */
    protected BluetoothGatt mGatt = null;

    /**
     * 本地读到的bin文件的字节流
     */
    private byte[] oadBinBytes;
    /**
     * Cached firmware length; it is the dialog maximum and the upper bound checked against every
     * block request.
     */
    private int oadBinLen;

    private final static UUID UUID_TREADMILL_SERVICE = UUID.fromString("E54EAA50-371B-476C-99A3-74D267E3EDAE");
    /**
     * Standard Client Characteristic Configuration descriptor, written in subscribe to turn on
     * notifications from the block-request characteristic.
     */
    private final static UUID UUID_CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); //descriptor

    //---------OAD Destroy阶段----------------
    private final static UUID UUID_DESTORY_SERVICE = UUID.fromString("E54EAB50-371B-476C-99A3-74D267E3EDBE");
    /**
     * A successful write to this characteristic is what moves the flow into OAD mode:
     * onCharacteristicWrite releases the link and schedules a new scan.
     */
    private final static UUID UUID_DESTORY_CONF = UUID.fromString("E54EAB55-371B-476C-99A3-74D267E3EDBE");
    /**
     * Payload that oadDestroy writes to the mode-switch characteristic.
     */
    private final static byte[] DESTORY_DATA = {0x12, 0x12, 0x02, 0x25, 0x10, 0x26};
    /**
     * Message code that makes onHandleMessage call oadDestroy.
     */
    public static final int MSG_OAD_DESTORY = 30;

    //---------OAD rebuild阶段----------------
    private final static UUID UUID_REBUILD_SERVICE = UUID.fromString("F000FFC0-0451-4000-B000-000000000000");
    /**
     * Receives the 8 header bytes in subscribe; the next characteristic notifies block requests
     * and receives the blocks.
     */
    private final static UUID UUID_REBUILD_CHAR_A = UUID.fromString("F000FFC1-0451-4000-B000-000000000000");
    private final static UUID UUID_REBUILD_CHAR_B = UUID.fromString("F000FFC2-0451-4000-B000-000000000000"); //可通知
    /**
     * Message code that makes onHandleMessage switch to OAD mode and scan again.
     */
    public static final int MSG_OAD_REBUILD = 31;

    /**
     * 正常创建构造，使用环境上下文和事件回调来创建
     *
     * @param activity        环境上下文,这个是显示使用
     * @param upgradeListener 升级操作反馈给使用者具体的结果，比如升级成功、失败
     */
    public UpgradeWeCoachDevice(Activity activity, OnUpgradeListener upgradeListener) {
        mActivity = activity;
        this.upgradeListener = upgradeListener;
        mBleScanner = new BleScanner(activity, this);
        mHandler = new AppHandler<UpgradeWeCoachDevice>(UpgradeWeCoachDevice.this, this);
        // The screen stays on from construction until onPostUpgrade clears the flag.
        keepScreenOn(true);
    }

    private void keepScreenOn(boolean on) {
        if (on) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 开始升级操作，默认将显示的Dialog进行原生风格指示
     *
     * @param bindMac 待升级设备的MAC地址
     * @param oadBin  待升级的固件的字节流
     */
    public void upgradeDevice(String bindMac, byte[] oadBin) {
        // Theme 0 lets the ProgressDialog fall back to the default dialog theme.
        upgradeDevice(0, bindMac, oadBin);
    }

    /**
     * 开始升级操作，使用默认的设备名
     *
     * @param theme   指定ProgressDialog的主题
     * @param bindMac 待升级设备的MAC地址
     * @param oadBin  待升级的固件的字节流
     */
    public void upgradeDevice(int theme, String bindMac, byte[] oadBin) {
        // The default names passed here replace the field defaults, so those defaults only matter
        // before the first upgrade call.
        upgradeDevice(theme, "WeCoach-Pro", "WeCoach-Pro-noFW", bindMac, oadBin);
    }

    /**
     * 开始升级操作，可以设置不同的绑定的MAC进来
     *
     * @param theme         指定ProgressDialog的主题
     * @param deviceName    待升级设备的名字
     * @param deviceOadName 待升级设备是OAD模式对应的名字
     * @param deviceMac     待升级设备的MAC地址
     * @param oadBin        待升级的固件的字节流
     */
    public void upgradeDevice(int theme, String deviceName, String deviceOadName, String deviceMac, byte[] oadBin) {
        this.deviceName = deviceName;
        this.deviceOadName = deviceOadName;
        this.deviceMac = deviceMac;
        this.oadBinBytes = oadBin;
        // A null firmware array throws here, before any dialog or scan is started.
        oadBinLen = oadBinBytes.length;
        // The dialog must exist before startScan, because onUpdateProgressTitle sets its title
        // without a null check.
        showProgressDialog(theme);
        startScan();
    }

    /**
     * 设置设备是否是OAD模式固件阶段
     *
     * @param state 0:正常模式;1:OAD模式
     */
    public void setDevice(int state) {
        // Any non-zero value is stored unchanged; onBleScan treats every non-zero state as OAD
        // mode through its default branch.
        if (state == 0) {
            oadState = 0;
        } else {
            oadState = state;
        }
    }

    /**
     * Stops scanning and tears down the connection; an exception anywhere in the teardown is
     * printed and swallowed, leaving mGatt set if it happens before the reset.
     */
    protected void release() {
        mBleScanner.stopBleScan();
        if (mGatt != null) {
            try {
                mGatt.disconnect();
                // The cache is refreshed while the handle is still open.
                BleUtils.refreshDeviceCache(mGatt);
                mGatt.close();
                mGatt = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始扫描
     */
    protected void startScan() {
        onUpdateProgressTitle(R.string.upgrade_device_scanning);
        // The scan starts 100 ms after the title change and runs for 60000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //扫描60秒
                mBleScanner.startBleScan(60000);
            }
        }, 100);
    }

    /**
     * 重新开始扫描
     */
    protected void reStartScan() {
        onUpdateProgressTitle(R.string.upgrade_device_rescanning);
        // The total delay is 1600 ms: 1500 ms here plus the 100 ms that startScan adds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 1500);
    }

    /**
     * 初始化ProgressDialog
     *
     * @param theme 主题
     */
    protected void showProgressDialog(int theme) {
        progressDialog = new ProgressDialog(mActivity, theme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum is the firmware byte count, so the format below shows bytes, for example
        // "160/4096 Byte".
        progressDialog.setMax(oadBinLen);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressNumberFormat("%1d/%2d Byte");
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel but a touch outside cannot; a cancel ends the upgrade with
        // UPGRADE_CANCEL through onPostUpgrade.
        progressDialog.setCancelable(true);
        progressDialog.setTitle(mActivity.getString(R.string.upgrade_device_connecting));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //发送一个取消的消息
                onPostUpgrade(UPGRADE_CANCEL, "取消升级");
            }
        });
        progressDialog.show();
        progressDialog.setMax(oadBinLen);
        progressDialog.setProgress(0);
    }

    @Override
    synchronized public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Advertisements weaker than -90 dBm are ignored: -95 is dropped, while -90 passes.
        if (rssi >= -90) {
            //设备以OAD名广播时切换到OAD模式
            if (device != null && device.getName() != null && device.getName().equals(deviceOadName)) {
                // Nothing in the scan path sets oadState back to 0, so later results all take the
                // OAD branch.
                oadState = 1;
            }
            switch (oadState) {
                case 0:
                    onScanWeCoach(device, scanRecord);
                    break;
                case 1:
                default:
                    onScanWeCoachOad(device, scanRecord);
                    break;
            }
        }
    }

    private void onScanWeCoach(BluetoothDevice device, byte[] record) {
        // Accepts a device that has no name or that has the normal name; the MAC check below
        // decides the match.
        if (device != null && (device.getName() == null || device.getName().equals(deviceName))) {
            BleLog.i(TAG, "deviceName:" + (device.getName() == null ? "unknown" : device.getName()) + "macAddress: " + device.getAddress());
            if (record.length > 22) {
                // encodeHexStr gives two characters per byte, so characters 10 to 21 are record
                // bytes 5 to 10; bytes AA BB CC DD EE FF give "AABBCCDDEEFF", which is compared
                // case-insensitively with deviceMac, so deviceMac needs 12 hex digits without
                // separators.
                String macAdrr = HexUtil.encodeHexStr(record).substring(10, 22);
                if (deviceMac.equalsIgnoreCase(macAdrr)) {
                    mBleScanner.stopBleScan();
                    onUpdateProgressTitle(R.string.upgrade_device_connecting);
                    // The scan is stopped before connecting; autoConnect false asks for a direct
                    // connection.
                    mGatt = device.connectGatt(mActivity, false, mGattCallback);
                }
            }
        }
    }

    private void onScanWeCoachOad(BluetoothDevice device, byte[] record) {
        // The OAD branch has no MAC check: the first nameless device, or the first with the OAD
        // name, that passes the RSSI filter is connected.
        if (device != null && (device.getName() == null || device.getName().equals(deviceOadName))) {
            mBleScanner.stopBleScan();
            onUpdateProgressTitle(R.string.upgrade_device_reconnecting);
            mGatt = device.connectGatt(mActivity, false, mGattCallback);
        }
    }

    @Override
    public void onBleScanFailed(final BleScanState scanState) {
        final int errorCode = scanState.getCode();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scan code -1 is reported as Bluetooth being off; every other code is reported as
                // the device not being found.
                if (errorCode == -1)
                    onPostUpgrade(UPGRADE_FAIL, "蓝牙没开启");
                else
                    onPostUpgrade(UPGRADE_FAIL, "没有扫描到WeCoach");
            }
        });
    }

    protected BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            BleLog.i(TAG, "onConnectionStateChange: State = " + BleUtils.getBleConnectStatus(status) + " newState = " + BleUtils.getBleConnectStatus(newState));
            synchronized (isConnectionSuccessLock) {
                if (connectionState == -1) {
                    return;
                }
                connectionState = newState;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    BleLog.i(TAG, "gatt.discoverServices()");
                    // Service discovery continues in onServicesDiscovered, which calls subscribe
                    // on success.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Every status takes the same path: in normal mode a disconnect releases and
                    // rescans; in OAD mode nothing happens here.
                    switch (status) {
                        default:
                            //正常模式下断开后重新扫描
                            if (oadState == 0) {
                                release();
                                reStartScan();
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            BleLog.i(TAG, "onCharacteristicWrite: " + status);
            // Only a successful write to the mode-switch characteristic acts here; header and
            // block writes fall through.
            if (characteristic.getUuid().equals(UUID_DESTORY_CONF) && status == BluetoothGatt.GATT_SUCCESS) {
                //OAD模式切换成功后，终止连接开始新的扫描工作
                release();
                setDevice(1); //1:OAD模式
                // The rescan begins 3100 ms after the write: 3000 ms here plus startScan's 100 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                }, 3000);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleLog.i(TAG, "onServicesDiscovered: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //在连接成功且成功扫描出服务后订阅各项服务
                subscribe(gatt);
            } else if (status == 129) {
                onPostUpgrade(UPGRADE_FAIL, "蓝牙状态不对(129),重启蓝牙试试");
            } else {
                release();
                reStartScan();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BleLog.i(TAG, "onCharacteristicChanged");
            if (characteristic.getUuid().equals(UUID_REBUILD_CHAR_B)) {
                //后续重建接口，在旧BIN纯OAD模式，新BIN固件从头部依次传递,设备默认交互UNIT=16
                byte[] requestValue = characteristic.getValue();
                // The first two bytes carry the requested block number, so shorter notifications
                // are ignored.
                if (requestValue == null || requestValue.length < 2) {
                    return;
                }
                int lsb = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                int msb = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                // Little-endian block index: bytes 0x05, 0x01 give 1*256+5 = 261, so hasSendCnt is
                // 261*16 = 4176 bytes already sent.
                int offset = msb * 16 * 16 + lsb;
                BleLog.i(TAG, "offset: " + offset);
                final int hasSendCnt = offset * 16;
                // With oadBinLen 4096, a request for block 256 gives 4096 >= 4096 and ends the
                // upgrade as a failure.
                if (hasSendCnt >= oadBinLen) {
                    onPostUpgrade(UPGRADE_FAIL, "升级失败,请重试...");
                } else {
                    // The packet echoes the 2 index bytes, then holds up to 16 data bytes; with
                    // oadBinLen 4100 and block 256, blockLen is 4 and bytes 6 to 17 stay zero.
                    final byte[] newBytes = new byte[18];
                    //前2字节为设备请求的块序号，后16字节为固件数据
                    byte[] oldBytes = characteristic.getValue();
                    for (int i = 0; i < 2; i++) newBytes[i] = oldBytes[i];
                    int blockLen = Math.min(16, oadBinLen - hasSendCnt);
                    for (int i = 0; i < blockLen; i++) newBytes[i + 2] = oadBinBytes[hasSendCnt + i];
                    StringBuffer data = new StringBuffer();
                    for (int i = 0; i < 18; i++) data.append(String.format("%d ", newBytes[i]));
                    BleLog.i("bindata", "data: " + data.toString());
                    //延迟更新进度
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                int progress = hasSendCnt + 16;
                                progressDialog.setProgress(progress);
                                if (progress >= oadBinLen) {
                                    onPostUpgrade(UPGRADE_SUCCESS, "升级成功");
                                }
                            }
                        }
                    }, 500);
                    // The notified characteristic object is reused for the reply and written
                    // without response.
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    characteristic.setValue(newBytes);
                    gatt.writeCharacteristic(characteristic);
                }
            }
        }
    };

    @Override
    public void onHandleMessage(UpgradeWeCoachDevice reference, final Message msg) {
        switch (msg.what) {
            case MSG_OAD_DESTORY:
                reference.oadDestroy();
                BleLog.i(TAG, "MSG_OAD_DESTORY");
                break;
            case MSG_OAD_REBUILD:
                BleLog.i(TAG, "MSG_OAD_REBUILD");
                reference.setDevice(1);
                BleLog.i(TAG, "BleService serviceRepeatScan 1");
                reference.startScan();
                break;
        }
    }

    /**
     * In normal mode this only sends the mode switch; oadState is still 0, so the rebuild steps
     * are skipped and the flow resumes in onCharacteristicWrite.
     */
    private void subscribe(BluetoothGatt gatt) {
        BleLog.i(TAG, "func subscribe");

        //正常模式下先切换到OAD模式
        if (oadState == 0) {
            oadDestroy();
        }

        if (oadState == 1) {
            //尝试进行数据重建，仅能BIN固件而言
            BluetoothGattService rebuildService = gatt.getService(UUID_REBUILD_SERVICE);
            if (rebuildService != null) {
                //通知第二特征
                final BluetoothGattCharacteristic rebuildCharB = rebuildService.getCharacteristic(UUID_REBUILD_CHAR_B);
                final BluetoothGattDescriptor config = rebuildCharB.getDescriptor(UUID_CCC);
                if (rebuildCharB != null && config != null) {
                    gatt.setCharacteristicNotification(rebuildCharB, true);
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The descriptor write runs after 50 ms and the header write after 100 ms, so
                    // the two GATT operations are issued one after the other.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGatt.writeDescriptor(config);
                        }
                    }, 50);
                    BleLog.i(TAG, "rebuildCharB");
                }

                //写入固件头部第4~11字节
                final BluetoothGattCharacteristic rebuildCharA = rebuildService.getCharacteristic(UUID_REBUILD_CHAR_A);
                if (rebuildCharA != null) {
                    // Copies firmware bytes 4 to 11; firmware shorter than 12 bytes throws here.
                    byte[] data = new byte[8];
                    for (int i = 0; i < 8; i++) {
                        data[i] = oadBinBytes[i + 4];
                    }
                    rebuildCharA.setValue(data);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGatt.writeCharacteristic(rebuildCharA);
                        }
                    }, 100);
                    BleLog.i(TAG, "rebuildCharA");
                }
                onUpdateProgressTitle(R.string.upgrade_device_upgrading);
            }
        }
    }

    /**
     * 发送OAD模式切换的数据字节流
     */
    public void oadDestroy() {
        // If the service or characteristic is missing, nothing is written and the title stays
        // unchanged.
        if (mGatt != null) {
            BluetoothGattService service = mGatt.getService(UUID_DESTORY_SERVICE);
            if (service != null) {
                BluetoothGattCharacteristic configChar = service.getCharacteristic(UUID_DESTORY_CONF);
                if (configChar != null) {
                    onUpdateProgressTitle(R.string.upgrade_device_upgrade_mode);
                    configChar.setValue(DESTORY_DATA);
                    mGatt.writeCharacteristic(configChar);
                }
            }
        }
    }


    /**
     * 移除窗口
     */
    public void dismissProgressDialog() {
        BleLog.i(TAG, "dismissProgressDialog");
        // Errors from dismissing, for example when the window is already gone, are swallowed.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // Do nothing.
        } catch (Exception e) {
            // Do nothing.
        }
    }

    private void onUpdateProgressTitle(final int rid) {
        // Scan and GATT callbacks can arrive off the UI thread, so the title change is posted to
        // it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setTitle(rid);
            }
        });
    }

    private void onUpdateProgress(final int bpercent) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(bpercent);
            }
        });
    }

    private void onPostUpgrade(final int code, final String result) {
        // Teardown order is release, dismiss, screen flag, then the listener; dismiss does not
        // fire the cancel listener, so no second result comes from the dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                release();
                dismissProgressDialog();
                keepScreenOn(false);
                upgradeListener.onUpgradeResult(code, result);
            }
        });
    }

    /**
     * Receives one of UPGRADE_SUCCESS, UPGRADE_CANCEL or UPGRADE_FAIL with a message text, always
     * on the UI thread.
     */
    public interface OnUpgradeListener {
        /**
         * 升级的结果,code取值为200、300或500
         *
         * @param code   升级结果
         * @param result 具体结果反馈
         */
        void onUpgradeResult(int code, String result);
    }

}
