/*
 * Shows a full-screen ten-second countdown, then starts RunningActivity with the modeName and
 * planId extras this activity was launched with, and finishes itself. onCreate starts
 * countdownRunnable on its own HandlerThread. Once a second the runnable decrements its count and
 * posts it to uiHandler, which runs on the main thread and either updates the TextView or, at
 * zero, opens the next screen. The Bluetooth adapter is disabled in onCreate and enabled again on
 * the first tick, while an AMap location request stores the latest position in startLatLng.
 * onDestroy stops the loop, quits the looper thread and removes the location listener.
 */
package com.eldevik.process1start.page2countdown;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.eldevik.bike.R;
import com.eldevik.library.BaseActivity;
import com.eldevik.process1start.page2running.RunningActivity;

import java.lang.ref.WeakReference;

public class CountdownActivity extends BaseActivity implements AMapLocationListener {

    private LocationManagerProxy locationManagerProxy;
    private LatLng startLatLng;
    private TextView textCountdown;
    //计数线程
    private countdownRunnable acountdownRunnable;
    private Handler hHandler;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set to true by the runnable on its first tick, from the countdown thread.
     */
    private boolean isBluetoothEnable;
    /**
     * Holds the launch extras, but uiHandler reads the extras again through getIntent() rather
     * than through this field.
     */
    private Bundle startbundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//屏幕设置为全屏
        setContentView(R.layout.activity_sport_countdown);
        startbundle = getIntent().getExtras();

        //获取控件
        textCountdown = findViewById(R.id.textCountdown);
        //启动10s倒计时
        //additional thread for counting down
        HandlerThread mHandlerThread = new HandlerThread("CountdownHandlerThread");
        mHandlerThread.start();
        hHandler = new Handler(mHandlerThread.getLooper());
        acountdownRunnable = new countdownRunnable(this);
        hHandler.post(acountdownRunnable);
        //disable bluetooth
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off here and switched back on by the countdown thread when count
        // reaches 9, so the adapter goes through one off/on cycle before the running screen
        // starts.
        mBluetoothAdapter.disable();


        //get placial start location
        locationManagerProxy = LocationManagerProxy.getInstance(this);
        // Requests AMap updates from the network provider with a minimum interval of 2000 ms and a
        // minimum distance of 5, and GPS is then enabled on the same proxy.
        locationManagerProxy.requestLocationData("network", 2000, 5, this);
        locationManagerProxy.setGpsEnable(true);


    }

    /**
     * Counts down on the handler thread. Each pass sleeps one second, decrements count and sends
     * the new value to uiHandler, so the messages carry 9, 8, … 0, about one per second, and
     * reaching 0 ends the loop.
     */
    public class countdownRunnable implements Runnable {
        private final WeakReference<CountdownActivity> mActivity;
        private int count;
        private boolean isRunning;

        public countdownRunnable(CountdownActivity activity) {
            //设置弱引用
            mActivity = new WeakReference<CountdownActivity>(activity);
            isRunning = true;
            count = 10;
        }

        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }

        @Override
        public void run() {
            // isRunning is cleared either by stopThread at zero or by onDestroy through
            // setIsRunning, and the loop only sees the change at the top of its next pass, which
            // can be up to one more second of sleep later.
            while (isRunning) {
                CountdownActivity aCountdownActivity = mActivity.get();
                try {
                    Thread.sleep(1000);
                    count--;
                    // Count is 9 right after the first decrement, so Bluetooth is re-enabled
                    // exactly once, about one second in; mBluetoothAdapter is the outer activity's
                    // field.
                    if (count == 9 && aCountdownActivity != null) {
                        //打开蓝牙
                        mBluetoothAdapter.enable();
                        aCountdownActivity.isBluetoothEnable = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //发送消息更新ui
                Message msg = new Message();
                msg.what = count;
                aCountdownActivity.uiHandler.sendMessage(msg);
                // The loop is stopped only after the message has been sent, so uiHandler still
                // receives the 0 that triggers the screen change.
                if (count == 0) {
                    stopThread();
                }
            }
        }

        /**
         * Clears the flag and interrupts the calling thread; when called from run() that is the
         * countdown thread itself, so the loop ends at its next check.
         */
        public void stopThread() {
            isRunning = false;
            if (Thread.currentThread() != null) {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * 接收消息更新ui
     */
    @SuppressLint("HandlerLeak")
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = msg.what;
            // Zero is the last value the runnable sends, so the running screen is opened once and
            // this activity finishes.
            if (count == 0) {
                //启动运动界面,并关闭自己
                String modeName = getIntent().getExtras().getString("modeName");
                int planId = getIntent().getExtras().getInt("planId");
                Intent intent = new Intent(CountdownActivity.this, RunningActivity.class);
                intent.putExtra("modeName", modeName);
                intent.putExtra("planId", planId);
                startActivity(intent);
                CountdownActivity.this.finish();
            } else {
                textCountdown.setText(String.valueOf(count));
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // The flag is cleared first so the loop stops at its next check, removeCallbacks drops the
        // runnable if it has not started yet, and only then is the looper quit.
        if (acountdownRunnable != null) {
            acountdownRunnable.setIsRunning(false);
        }
        hHandler.removeCallbacks(acountdownRunnable);
        // Ends the looper thread once the loop has returned.
        hHandler.getLooper().quit();
        // Removing the listener stops further AMap location callbacks to this activity once it is
        // destroyed.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
        }
        locationManagerProxy = null;

        super.onDestroy();

    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Activity.onKeyDown is never called and false is returned, so the default back-key
        // handling in the superclass is skipped for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {

            }
        }
        return false;
    }

    /**
     * The plain Android location callbacks are left empty; only the AMapLocation overload below
     * records a position.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Each non-null fix overwrites startLatLng, so it holds the most recent position reported
        // before the countdown ends.
        if (location != null) {
            startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }


}
