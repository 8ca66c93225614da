/*
 * Shows the home screen before a ride: the last result of the selected mode (from
 * StartActivityModel), a goal image for that mode, a GPS icon and the button that starts the
 * countdown. Each resume rebuilds the model and refreshes the widgets. On the first resume after a
 * cold start or a return from background, it prompts for device binding if no device MAC is
 * stored. A button press is debounced and requires a bound device; on a weak GPS signal it warns
 * before opening CountdownActivity with the mode name. Back must be pressed twice within two
 * seconds to leave for the home screen.
 */
package com.eldevik.process1start.page1start;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.eldevik.bike.R;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.finish.Mode;
import com.eldevik.library.gps.GPSUtils;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.SetUserInfoSync;
import com.eldevik.process1start.page2countdown.CountdownActivity;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity implements View.OnClickListener, SetUserInfoSync.SetUserInfoInterface,
        BindWeCoachDevice.OnBindSuccessListener, AMapLocationListener {
    public final static String BIND_STATE_CHANGED = "BIND_STATE_CHANGED";
    private Button startRunningButton;
    private StartActivityModel model;
    private TextView distanceTextView;
    private TextView durationTextView;
    private TextView heatTextView;
    private ImageView todayGoalImageView;
    private ImageView GPSImageView;
    private SharedPreferences userinfoPreferences;
    /**
     * Static and volatile because the exit timer's thread clears it after two seconds while the
     * main thread reads it.
     */
    private static volatile Boolean isExit = false;
    /**
     * Time of the last accepted start press; the initial 0 lets the first press through.
     */
    private long startRunningButtonClickTimeStamp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        activityType = 1;
        startRunningButton = findViewById(R.id.startRunningButton);
        startRunningButton.setOnClickListener(this);
        model = new StartActivityModel(this);
        distanceTextView = findViewById(R.id.distanceTextView);
        durationTextView = findViewById(R.id.durationTextView);
        heatTextView = findViewById(R.id.heatTextView);
        // The initial fill shows the raw duration text; refreshWidgets on resume replaces it with
        // the whole-number form.
        distanceTextView.setText(model.distanceText);
        durationTextView.setText(model.durationText);
        heatTextView.setText(model.speedText);
        Mode mode = Mode.getInstance(model.modeName);
        todayGoalImageView = findViewById(R.id.todayGoalImageView);
        todayGoalImageView.setBackgroundResource(mode.getImageIdentifier());
        GPSImageView = findViewById(R.id.GPSImageView);
        // Hidden until the GPS state is known; onClick reads its visibility and tag to detect a
        // weak signal.
        GPSImageView.setVisibility(View.INVISIBLE);
        userinfoPreferences = getSharedPreferences("UserinfoPref", MODE_PRIVATE);
        // The GPS icon is handed over here; onClick later reads whatever visibility and tag it has
        // been given.
        GPSUtils.initLocationMangerProxy(this, this, GPSImageView);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so that a changed stored mode or new ride records show when the
        // user returns from another screen.
        model = new StartActivityModel(this);
        refreshWidgets();
        // The shared flag is cleared at once, so this check runs only on the first resume after
        // that flag was set.
        if (BaseActivity.isStartFirstInOrFromBackground) {
            BaseActivity.isStartFirstInOrFromBackground = false;
            UserInfo userInfo = UserInfo.getUserinfo();
            if (userInfo.getBindMac().equals("")) {
                // Uses the shared success handler rather than this activity, so a bind made here
                // does not relabel the start button the way onBindSuccess does.
                BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(this,
                        new OnBindSuccessListenerImpl());
                bindWecoachService.showDialog();
            }
        }
    }

    /**
     * Bound means the stored device MAC in UserInfo is non-empty; re-reading the preferences does
     * not affect the result.
     */
    private boolean hasBound() {
        userinfoPreferences = getSharedPreferences("UserinfoPref", MODE_PRIVATE);
        UserInfo userInfo = UserInfo.getUserinfo();
        return !userInfo.getBindMac().equals("");
    }

    private void refreshWidgets() {
        distanceTextView.setText(model.distanceText);
        try {
            // Example: "42" is shown as 42, while the placeholder "--" fails to parse and is shown
            // as "--".
            double duration = Double.parseDouble(model.durationText);
            durationTextView.setText("" + (int) duration);
        } catch (NumberFormatException e) {
            durationTextView.setText("--");
        }
        heatTextView.setText(model.speedText);
        Mode mode = Mode.getInstance(model.modeName);
        todayGoalImageView.setBackgroundResource(mode.getImageIdentifier());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.startRunningButton:
                long currentTimeStamp = System.currentTimeMillis();
                // Presses less than 2000 ms after the last accepted one are ignored, which keeps a
                // double tap from opening two countdowns.
                if (currentTimeStamp - startRunningButtonClickTimeStamp >= 2000) {
                    startRunningButtonClickTimeStamp = currentTimeStamp;
                    if (!hasBound()) {
                        // Here this activity is the listener, so a successful bind also relabels
                        // the start button through onBindSuccess; the ride does not start on this
                        // press.
                        BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(this,
                                this);
                        bindWecoachService.showDialog();
                        break;
                    }
                    // Only a visible icon tagged SIGNAL_WEAK triggers the warning; in that case
                    // the countdown opens only if the user confirms.
                    if (GPSImageView.getVisibility() == View.VISIBLE
                            && GPSImageView.getTag().equals(GPSUtils.SIGNAL_WEAK)) {
                        View.OnClickListener okListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(StartActivity.this,
                                        CountdownActivity.class);
                                intent.putExtra("modeName", model.modeName);
                                startActivity(intent);
                            }
                        };

                        View.OnClickListener cancelListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                // Do nothing
                            }
                        };

                        DialogUtil.getSingleTextViewDialog(this,
                                getString(R.string.weak_signal_title),
                                getString(R.string.weak_signal_hint), okListener, cancelListener).show();
                        break;
                    }

                    // Reached with a bound device and no weak-signal warning; the mode name is
                    // passed on as the "modeName" extra.
                    intent = new Intent(this, CountdownActivity.class);
                    intent.putExtra("modeName", model.modeName);
                    startActivity(intent);
                }
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed; other keys return false without reaching the superclass.
        boolean isHandled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                isHandled = true;
                break;
        }

        return isHandled;
    }

    private void exitBy2Click() {
        final Timer tExit;
        // The first press arms a two-second window and shows a toast. A second press inside that
        // window opens the launcher home screen, which sends the app to the background instead of
        // finishing this activity.
        if (!isExit) {
            isExit = true;
            Toast.makeText(StartActivity.this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show(); // 如果在两秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
            tExit = new Timer();
            // The timer thread resets the flag after 2000 ms and cancels itself so that its thread
            // ends.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000);
        } else {
            Intent home = new Intent();
            home.setAction(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    @Override
    public void onSetUserInfoFinished(int code, String warnInfo) {
    }

    // Bind Success, update UI(eg. Change MAC In preferences)
    @Override
    public void onBindSuccess(String deviceMac) {
        // Stores the bind result through the shared handler, then relabels the start button.
        OnBindSuccessListenerImpl onBindSuccessListener = new OnBindSuccessListenerImpl();
        onBindSuccessListener.onBindSuccess(deviceMac);
        startRunningButton.setText("\u5f00\u59cb\u9a91\u884c");
    }

    /**
     * Left empty; nothing on this screen reacts to these location callbacks.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Empty as well; onClick reads only the GPS icon's state.
     */
    @Override
    public void onLocationChanged(AMapLocation newLocation) {
    }
}
