/*
 * Routes messages sent to the BLE service onto BleService. Clients register and unregister by
 * their replyTo Messenger, and scan or reconnect requests call into the service. Flag messages
 * toggle BleService's static data-read and need-connect flags. The service is held only weakly, so
 * once it has been collected every message is dropped. Unregister and disconnect both stop
 * scanning first, and tear down the GATT link only when mState is CONNECTED and mGatt is set.
 * Codes not matched here go to Handler's default handling, which does nothing.
 */
package com.eldevik.bleservice;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 进行BLE Service业务的转发.
 */
public class BleServiceHandler extends Handler {
    /**
     * 注册消息.
     */
    public static final int MSG_REGISTER = 1;
    /**
     * 取消注册消息.
     */
    public static final int MSG_UNREGISTER = 2;
    /**
     * 开始扫描的消息.
     */
    public static final int MSG_START_SCAN = 3;
    /**
     * State发生变化的消息.
     */
    public static final int MSG_STATE_CHANGED = 4;
    /**
     * Device发现的消息.
     */
    public static final int MSG_DEVICE_FOUND = 5;
    /**
     * Device连接的消息.
     */
    public static final int MSG_DEVICE_CONNECT = 6;
    /**
     * 设备断开连接的消息.
     */
    public static final int MSG_DEVICE_DISCONNECT = 7;
    /**
     * 设备数据包的消息.
     */
    public static final int MSG_DEVICE_DATA = 8;
    /**
     * 数据包已读的消息.
     */
    public static final int MSG_DATA_READ = 9;
    /**
     * 数据包未读的消息
     */
    public static final int MSG_DATA_UNREAD = 10;
    /**
     * 所需要的device正在被寻找消息.
     */
    public static final int MSG_NEED_CONNECT = 11;
    /**
     * 所需的device停止寻找消息.
     */
    public static final int MSG_NONEED_CONNECT = 12;
    /**
     * Codes from 13 up share one what space with the 1301–1310 and 1399 codes, so each value must
     * stay distinct because handleMessage switches on msg.what alone.
     */
    public static final int MSG_WECOACH_CONNECT = 13;
    public static final int MSG_WECOACH_DISCONNECT = 14;
    public static final int MSG_RESHEN = 15;
    public static final int MSG_SPORT = 16;
    public static final int MSG_LASHEN = 17;
    public static final int MSG_DEVICE_BATTERY_DATA = 18;
    public static final int SPORT_TO_REST = 1302;
    public static final int SPORT_TO_FINISH = 1304;
    public static final int SPORT_TO_PAUSE = 1305;
    public static final int MSG_SPORTTIME = 1301;
    public static final int MSG_STANDARDLINE = 1306;
    public static final int MSG_WECOACHBUTTON_RESET = 1307;
    public static final int MSG_WECOACH_RECONNECT = 1308;
    public static final int MSG_WECOACH_TRY_RECONNECT = 1309;
    public static final int MSG_WECOACH_RESETSTATE = 1310;
    public static final int ENABLE_BT = 1303;
    /**系统建议 */
    public static final int MSG_DEVICE_SUGGEST = 1399;
    public static final String TAG = "BleServiceHandler";
    /**
     * A weak reference, so a message still queued does not keep the service reachable;
     * handleMessage returns early once it has been cleared.
     */
    private final WeakReference<BleService> mService;

    public BleServiceHandler(BleService service) {
        mService = new WeakReference<BleService>(service);
    }

    /**
     * Lint's NewApi check is silenced for the whole method, which includes the GATT disconnect and
     * close calls.
     */
    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        BleService service = mService.get();
        if (service == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REGISTER:
                // The replyTo Messenger is stored as given, so a later MSG_UNREGISTER must carry
                // an equal Messenger for remove to find it.
                service.mClients.add(msg.replyTo);
                break;
            case MSG_UNREGISTER:
                // Scanning stops before the client is removed. An open GATT link is closed and
                // mState goes back to UNKNOWN, as on MSG_DEVICE_DISCONNECT.
                service.serviceStopScan();
                service.mClients.remove(msg.replyTo);
                // Only a CONNECTED state with a live mGatt is torn down. disconnect comes before
                // close, and nulling mGatt keeps later messages from reaching the closed object.
                if (service.mState == BleService.State.CONNECTED && service.mGatt != null) {
                    service.mGatt.disconnect();
                    service.mGatt.close();
                    service.mGatt = null;
                    service.mState = BleService.State.UNKNOWN;
                }
                break;
            case MSG_START_SCAN:
                service.serviceRepeatScan();
                break;
            case MSG_DEVICE_DISCONNECT:
                service.serviceStopScan();
                // The same teardown rule as on unregister applies; in any other state mGatt and
                // mState are left as they are.
                if (service.mState == BleService.State.CONNECTED && service.mGatt != null) {
                    service.mGatt.disconnect();
                    service.mGatt.close();
                    service.mGatt = null;
                    service.mState = BleService.State.UNKNOWN;
                }
                // Sent through the service whether or not a link was actually closed above.
                service.sendMessage(Message.obtain(null,MSG_WECOACH_DISCONNECT));
                break;
            case MSG_DATA_READ:
                // These flags are static on BleService, so one setting holds for every instance.
                BleService.setIsDataRead(true);
                break;
            case MSG_DATA_UNREAD:
                BleService.setIsDataRead(false);
                break;
            case MSG_NEED_CONNECT:
                BleService.setIsNeedConnect(true);
                break;
            case MSG_NONEED_CONNECT:
                BleService.setIsNeedConnect(false);
                break;
            case MSG_WECOACH_TRY_RECONNECT:
                service.serviceTryReconnect();
                break;
            case MSG_WECOACH_RESETSTATE:
                // Goes through setState rather than writing mState directly, so whatever setState
                // does besides the assignment also runs.
                service.setState(BleService.State.DISCONNECTING);
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
