/*
 * Connects RunningActivity to BleService through Messenger messages. The constructor binds to the
 * service; once bound, onServiceConnected wraps the binder in a Messenger and sends an initial set
 * of commands, the first one with replyTo so the service can answer on controllerHandler.
 * controllerHandler turns replies into updates of mState or calls on the activity for sensor
 * readings, connection changes and battery level. connect, disconnect, tryReconnect and release
 * all go through sendMessage, which drops any command while no service Messenger is held.
 */
package com.eldevik.process1start.page2running;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.eldevik.bike.BikeLog;
import com.eldevik.bleservice.BleService;

import java.lang.ref.WeakReference;

public class BlueToothController {
    private static final String TAG = "BlueToothController";
    /**
     * Starts as UNKNOWN, so tryReconnect keeps sending until the service reports a state with
     * message 4.
     */
    private BleService.State mState = BleService.State.UNKNOWN;
    //Activity Weak Reference
    private static WeakReference<RunningActivity> activity;
    private ServiceConnection mConnection;
    private Messenger bleServiceMessager;
    private Messenger controllerMessenger;
    private Intent bleServiceIntent;
    private Handler controllerHandler;

    public static final int HIGH_BATTERY = 0;
    public static final int MEDIUM_BATTERY = 1;
    public static final int LOW_BATTERY = 2;
    /**
     * Starts at MEDIUM_BATTERY, so the first reading is compared against both medium thresholds.
     */
    private int batteryLevel = 1;

    public BlueToothController(RunningActivity activity) {
        BlueToothController.activity = new WeakReference<>(activity);
        // A Handler created without a Looper runs on the constructing thread's looper; the
        // activity is looked up on each message, and messages that arrive after it is collected
        // are ignored.
        this.controllerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RunningActivity mActivity = BlueToothController.activity.get();
                if (mActivity != null) {
                    switch (msg.what) {
                        case 4:
                            // arg1 is an ordinal into BleService.State.values().
                            mState = BleService.State.values()[msg.arg1];
                            break;
                        case 8:
                            Bundle bundle = msg.getData();
                            float stepFrequency = bundle.getFloat("stepFrequency");
                            float heartRate = bundle.getFloat("heartRate");
                            mActivity.updateBlueToothData(stepFrequency, heartRate);
                            break;
                        case 13:
                            mActivity.updateBlueToothConnectionState(true);
                            break;
                        case 14:
                            mActivity.updateBlueToothConnectionState(false);
                            break;
                        case 18:
                            // The reading arrives as an int under "battery" and is widened to
                            // float.
                            float batteryVoltage = msg.getData().getInt("battery");
                            // Separate up and down thresholds keep a reading near a boundary from
                            // flipping the level every time. Starting from MEDIUM, 1450 stays
                            // MEDIUM and 1470 moves to HIGH; then 1440 stays HIGH until a reading
                            // below 1425 returns it to MEDIUM. The level moves at most one step
                            // per reading, so HIGH followed by 1300 gives MEDIUM, not LOW.
                            switch (batteryLevel) {
                                case HIGH_BATTERY:
                                    if (batteryVoltage < 1425) {
                                        batteryLevel = MEDIUM_BATTERY;
                                    }
                                    break;
                                case MEDIUM_BATTERY:
                                    if (batteryVoltage > 1460) {
                                        batteryLevel = HIGH_BATTERY;
                                    }
                                    if (batteryVoltage < 1390) {
                                        batteryLevel = LOW_BATTERY;
                                    }
                                    break;
                                case LOW_BATTERY:
                                    if (batteryVoltage > 1410) {
                                        batteryLevel = MEDIUM_BATTERY;
                                    }
                                    break;
                                default:
                                    batteryLevel = HIGH_BATTERY;
                            }
                            // The activity receives the level after every reading, whether or not
                            // it changed.
                            mActivity.updateBatteryData(batteryLevel);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        this.mConnection = new ServiceConnection() {
            // Binding is asynchronous, so commands sent before this callback, including those from
            // connect(), are dropped by sendMessage; this callback sends its own initial commands
            // once the Messenger exists.
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.i(TAG, "mConnection onServiceConnected");
                BlueToothController.this.bleServiceMessager = new Messenger(service);
                BlueToothController.this.sendMessage(1, 1);
                BlueToothController.this.sendMessage(11, 0);
                BlueToothController.this.sendMessage(9, 0);
            }

            public void onServiceDisconnected(ComponentName className) {
                Log.i(TAG, "mConnection onServiceDisconnected");
                // With the Messenger cleared, later sends do nothing until the service is
                // connected again.
                BlueToothController.this.bleServiceMessager = null;
            }
        };
        this.controllerMessenger = new Messenger(this.controllerHandler);
        this.bleServiceIntent = new Intent(activity, BleService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding belongs to the
        // activity, so unbinding also goes through the activity.
        activity.bindService(this.bleServiceIntent, this.mConnection, Context.BIND_AUTO_CREATE);
        Log.i(TAG,"bindService");
    }

    public void connect() {
        sendMessage(1, 1);
        sendMessage(9, 0);
        sendMessage(11, 0);
        BikeLog.i(TAG,"registerService");
        // Command 3 is posted to controllerHandler 500 ms later, so it runs on that handler's
        // thread after the three commands above have been sent.
        controllerHandler.postDelayed(new Runnable() {
            public void run() {
                sendMessage(3, 0);
            }
        },500);



    }

    public void disconnect() {
        sendMessage(12, 0);
        sendMessage(7, 0);
    }

    public void release() {
        // Like command 1, this is sent with controllerMessenger as replyTo.
        sendMessage(2, 1);
        if (BlueToothController.activity.get() != null && mConnection != null) {
            // Unbinding needs the activity's Context, so it is skipped once the activity has been
            // collected, and once a failed send has unbound already.
            BlueToothController.activity.get().unbindService(mConnection);
        }
    }

    private void sendMessage(int sendNum, int isReplyTo) {
        // The send is skipped entirely while unbound, so commands are never queued for later
        // delivery.
        Message msg = Message.obtain(null, sendNum);
        if (msg != null && this.bleServiceMessager != null) {
            try {
                // Only callers that pass 1 attach controllerMessenger; in this class those are
                // commands 1 and 2.
                if (isReplyTo == 1) {
                    msg.replyTo = this.controllerMessenger;
                }
                BikeLog.i(TAG, "sendMessage " + sendNum);
                bleServiceMessager.send(msg);
            } catch (RemoteException e) {
                // A RemoteException unbinds from the service, once: the Messenger and the
                // connection are cleared, so later sends and release() do not unbind again.
                BikeLog.w(TAG, "Lost connection to service" + e.toString());
                if (BlueToothController.activity.get() != null) {
                    BlueToothController.activity.get().unbindService(mConnection);
                }
                this.bleServiceMessager = null;
                this.mConnection = null;
            }
        }
    }

    /**
     * reconnect BLE
     */
    public void tryReconnect(){
        BikeLog.i(TAG,"tryReconnect");
        // A reconnect is sent only when the last reported state is neither CONNECTED nor
        // CONNECTING.
        if(this.mState != BleService.State.CONNECTED && this.mState != BleService.State.CONNECTING ){
            BikeLog.i(TAG,"reconnect");
            sendMessage(3, 0);

        }

    }

}
