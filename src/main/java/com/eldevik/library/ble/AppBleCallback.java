/*
 * Handles the BLE callbacks for one device. When services are discovered, it schedules a fixed
 * setup sequence of GATT writes and notification subscriptions. On notifications, it decodes
 * battery, step-frequency and heart-rate data and hands the results to abstract hooks that
 * subclasses implement. Run-data notifications fill normalDataBuffer, and each heart-rate
 * notification merges that buffer with its own bytes into a 29-entry packet. That packet goes to
 * translate, and then calculateStepFrequency and calculateHeartRate are called.
 */
package com.eldevik.library.ble;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.eldevik.library.ble.constant.BleConnectState;
import com.eldevik.library.ble.constant.BleConstants;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.ble.BatteryUtil;

import java.util.UUID;

/**
 * 蓝牙回调函数
 * <p/>
 * 父类回调方法结束后，系统会调用各子类实现的更新方法，以便实现界面更新
 */

public abstract class AppBleCallback extends BleCallback {

    private final static String TAG = AppBleCallback.class.getName();

    /**
     * 正常数据包缓存
     */
    private int[] normalDataBuffer = new int[15];

    /**
     * 初始化次数
     */
    private int initCount = 0;
    /**
     * 重新连接蓝牙次数
     */
    private int connectNum = 0;

    /**
     * 电量等级
     */
    private int batteryLevel = BatteryUtil.MEDIUM_BATTERY;

    /**
     * Holds the last state decoded in onConnectionStateChange and starts as the constructor
     * argument.
     */
    private BleConnectState connectState;

    /**
     * 构造方法
     *
     * @param connectState
     */
    public AppBleCallback(BleConnectState connectState) {
        this.connectState = connectState;
    }

    /**
     * @param errMsg error message
     */
    @Override
    public void onFailed(String errMsg) {
    }

    @Override
    public void onCharacteristicWrite(UUID uuid, int status) {
    }

    /**
     * 读特征数据回调
     *
     * @param uuid
     * @param value
     */
    @Override
    public void onCharacteristicRead(UUID uuid, byte[] value) {
        super.onCharacteristicRead(uuid, value);

    }

    @Override
    public void onDescriptorWrite(UUID uuid, int status) {

    }

    /**
     * 服务连接成功
     *
     * @param gatt
     * @param status
     */

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {


    }

    /**
     * 连接状态回调接口
     *
     * @param status
     * @param newState
     */
    @Override
    public void onConnectionStateChange(int status,
                                        final int newState) {
        AppLog.i(TAG, "onConnectionStateChange: " + newState);

        connectState = BleConnectState.getBleConnectState(newState);

        // Restarting the warm-up count on every state change means the first nine run-data
        // notifications after it are ignored, and heart-rate packets wait on the same count.
        initCount = 0;

        if (connectState == BleConnectState.SERVICE_IS_COVERED) {
            // Reports the connection as up before any setup step has run.
            updateBlueToothConnectionState(true);
            // The delay grows by 100 ms for each earlier service discovery and is capped at 1000
            // ms: connectNum 0 gives 500, 3 gives 800, and 5 or more gives 1000. Within this class
            // the counter is only ever incremented.
            int delaymissecond = 500 + (100 * connectNum);

            delaymissecond = (delaymissecond > 1000) ? 1000 : delaymissecond;
            connectNum++;
            // 数据发送
            AppLog.w(TAG, "\ufffd\ufffd\u05b8\ufffd\ufffd\u04f2\ufffd\ufffd\u0434\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

            // Each setup step is posted 100 ms after the previous one: three config writes,
            // run-data notification, a heart-rate write, then heart-rate notification, so each
            // GATT request is issued separately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i(TAG, "subscribe \ufffd\ufffd\ufffd\u04f1\ufffd\ufffd\ufffd");
                    writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE,
                            BleConstants.UUID_CONPRO_CONF2,
                            BleConstants.CONPROMODEL);
                }
            }, delaymissecond);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i(TAG, "subscribe \ufffd\ufffd\ufffd\ufffd\u0123\u02bd");
                    writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE,
                            BleConstants.UUID_WORKMODEL_CONF,
                            BleConstants.CONFMODEL);

                }
            }, delaymissecond + 100);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i(TAG, "subscribe \ufffd\ufffd\ufffd\ufffd");
                    writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE,
                            BleConstants.UUID_RANGE_CONF,
                            BleConstants.RANGEMODEL);

                }
            }, delaymissecond + 200);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i(TAG, "\ufffd\ufffd\u0776\ufffd\u0221");
                    // Without this subscription, initCount never passes 8, so neither battery nor
                    // heart-rate data would ever be processed.
                    updateCharacteristicNotification(
                            BleConstants.UUID_WECOACH_SERVICE,
                            BleConstants.RUN_UUID_READ_DATA,
                            BleConstants.UUID_CCC, true);

                }
            }, delaymissecond + 300);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    writeCharacteristic(BleConstants.UUID_WECOACH_SERVICE,
                            BleConstants.UUID_OPEN_HEARTRATE,
                            BleConstants.OPENHEARTRATEMODEL);
                }
            }, delaymissecond + 400);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.i(TAG, "subscribe \ufffd\ufffd\ufffd\ufffd");
                    updateCharacteristicNotification(
                            BleConstants.UUID_WECOACH_SERVICE,
                            BleConstants.UUID_DATA_HEARTRATE,
                            BleConstants.UUID_CCC, true);
                }
            }, delaymissecond + 500);

        } else if (connectState == BleConnectState.DISCONNECTED) {
            // Any state other than these two changes only connectState and resets initCount.
            updateBlueToothConnectionState(false);
        }

    }

    /**
     * 通知数据回调接口
     *
     * @param uuid
     * @param value
     */
    @Override
    public void onCharacteristicNotification(UUID uuid, byte[] value) {
        /**
         * 正常的运动数据
         */


        if (uuid.equals(BleConstants.RUN_UUID_READ_DATA)) {

            //前8次通知，重连启动时不处理数据
            if (initCount > 8) {
                // Copies the first 15 bytes as unsigned values, so value must hold at least 15
                // bytes.
                for (int i = 0; i < 15; i++) {
                    normalDataBuffer[i] = (value[i] & 0xff);
                }

                // Bytes 12 and 13 form a big-endian 16-bit battery reading, for example 0x01 and
                // 0x2C give 256 + 44 = 300.
                int batteryValue = (normalDataBuffer[12] << 8) + normalDataBuffer[13];

                // The previous level is passed in along with the new reading.
                batteryLevel = BatteryUtil.getBatteryLevel(batteryValue,
                        batteryLevel);


                updateBatteryData(batteryLevel);
            }
            // Only run-data notifications advance the count, so processing starts once nine have
            // arrived since the last connection change.
            initCount++;
        } else if (uuid.equals(BleConstants.UUID_DATA_HEARTRATE)) {

            if (initCount > 8) {

                // Layout: two header entries at 0 and 1, the 15 run-data values at 2 to 16, the 10
                // heart-rate bytes at 17 to 26, and two trailer entries at 27 and 28.
                int[] heartFinalBytes = new int[29];

                heartFinalBytes[0] = (byte) 0xAA;
                heartFinalBytes[1] = 0x55;
                heartFinalBytes[27] = (byte) 0x88;
                heartFinalBytes[28] = (byte) 0x88;
                for (int i = 0; i < 15; i++) {
                    // Reuses the values from the most recent processed run-data notification.
                    heartFinalBytes[i + 2] = normalDataBuffer[i];
                }
                // The heart-rate value must hold at least 10 bytes.
                for (int i = 0; i < 10; i++) {
                    heartFinalBytes[i + 17] = (value[i]);
                }

                // 数据转化

                translate(heartFinalBytes);


                // Both values are read only after translate has received the packet, so subclasses
                // can compute them from it.
                float revStepFQ = calculateStepFrequency();
                float revHeartRate = calculateHeartRate();

                updateBlueToothData(
                        revStepFQ,
                        revHeartRate);
            }
        }

    }

    /**
     * Called with true on service discovery and with false on disconnect.
     */
    public abstract void updateBlueToothConnectionState(boolean isConnected);

    public abstract void updateBlueToothData(final float revStepFQ,
                                             final float revHeartRate);

    public abstract void updateBatteryData(final int batteryLevel);

    /**
     * Receives the assembled 29-entry packet built in onCharacteristicNotification.
     */
    public abstract void translate(int[] finalBytes);

    public abstract float calculateStepFrequency();

    public abstract float calculateHeartRate();
    
    /**
     * Called by the timed setup sequence; the subclass performs the descriptor write.
     */
    public abstract void updateCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable);

    /**
     * Called by the timed setup sequence; the subclass performs the GATT write.
     */
    public abstract void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value);

}
