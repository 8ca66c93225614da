/*
 * Handles registration by phone number. The user first requests a verification code through
 * VerificationCodeSync, then registers with a password and the code through RegisterSync; both
 * requests go to the app-wide queue and report back through the implemented interfaces. When
 * startCountdown is called, a CountdownRunnable runs on a background HandlerThread. Its messages
 * come back through sendMessage to uiHandler, which updates the code button and the progress
 * dialog on the main thread. The background looper is created in onCreate and quit in onDestroy.
 */
package com.eldevik.library.login.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.RegisterSync;
import com.eldevik.library.sync.VerificationCodeSync;

public class RegisterActivity extends Activity implements View.OnClickListener, RegisterSync.registerInterface,
        VerificationCodeSync.VerificationCodeInterface, CountdownRunnable.CountdownInterface {
    /**
     * CountdownRunnable sends SET_COUNTDOWN_TEXT and END_COUNTDOWN, so all four codes must stay
     * distinct within uiHandler's switch.
     */
    public static final int SHOW_DIALOG = 2049;
    public static final int DISMISS_DIALOG = 2050;
    public static final int SET_COUNTDOWN_TEXT = 2051;
    public static final int END_COUNTDOWN = 2052;
    /**
     * Posts to the background looper made in onCreate, so the countdown's one-second sleeps never
     * block the main thread.
     */
    private Handler hHandler;
    private EditText registerEditTextUsername;
    private EditText registerEditTextPassword;
    private EditText registerEditTextVerificationCode;
    private Button getVerificationCodeButton;
    private Button registerButtonRegister;
    private ProgressDialog dialog;
    private ImageButton backButton;
    private CountdownRunnable acountdownRunnable;
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message is read for "warnInfo", but only SHOW_DIALOG messages put it there and
            // use it.
            Bundle bundle = msg.getData();
            String warnInfo = bundle.getString("warnInfo");
            switch (msg.what) {
                case SHOW_DIALOG:
                    dialog.setMessage(warnInfo);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case DISMISS_DIALOG:
                    dialog.dismiss();
                    break;
                case SET_COUNTDOWN_TEXT:
                    // arg1 holds the remaining seconds, for example 59 after the first second.
                    getVerificationCodeButton.setText(msg.arg1 + "");
                    break;
                case END_COUNTDOWN:
                    // The runnable has already stopped itself at zero. Stopping it again and
                    // removing any posted copy also covers a copy that was queued but had not
                    // started. The button and the phone field locked in startCountdown are then
                    // unlocked.
                    if (acountdownRunnable != null) {
                        acountdownRunnable.stopThread();
                        hHandler.removeCallbacks(acountdownRunnable);
                    }
                    getVerificationCodeButton.setText("获取验证码");
                    getVerificationCodeButton.setEnabled(true);
                    registerEditTextUsername.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_register);
        setWidgets();
        dialog = new ProgressDialog(this);
        // The thread must be started before getLooper, which waits for that thread's looper to be
        // ready.
        HandlerThread thread = new HandlerThread("RegisterHandlerThread");
        thread.start();
        hHandler = new Handler(thread.getLooper());
    }

    // 设置控件
    private void setWidgets() {
        getVerificationCodeButton = findViewById(R.id.getVerificationCodeButton);
        getVerificationCodeButton.setOnClickListener(RegisterActivity.this);
        backButton = findViewById(R.id.back_Button);
        backButton.setOnClickListener(RegisterActivity.this);
        registerButtonRegister = findViewById(R.id.registerButtonRegister);
        registerButtonRegister.setOnClickListener(this);
        registerEditTextUsername = findViewById(R.id.registerEditTextUsername);
        // A phone keypad fits the cell-phone check that gates the code request.
        registerEditTextUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        registerEditTextPassword = findViewById(R.id.registerEditTextPassword);
        registerEditTextVerificationCode = findViewById(R.id.registerEditTextVerificationCode);
        registerEditTextVerificationCode.setInputType(InputType.TYPE_CLASS_PHONE);
        registerEditTextVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The register button is clickable only while the code field has text; the check
                // reads the field directly rather than the s argument.
                String verificationCode = registerEditTextVerificationCode.getText().toString();
                if (verificationCode.length() > 0) {
                    registerButtonRegister.setClickable(true);
                } else {
                    registerButtonRegister.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the runnable interrupts its sleep so its loop ends. Quitting the looper then
        // lets the background thread finish instead of outliving the screen.
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
            hHandler.removeCallbacks(acountdownRunnable);
        }
        // Ends the countdown looper thread with the screen
        hHandler.getLooper().quit();
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, including back, though only the register and code
        // buttons use them.
        String username = registerEditTextUsername.getText().toString();
        String password = registerEditTextPassword.getText().toString();
        if (v.getId() == R.id.registerButtonRegister) {
            tryRegister(username, password);
        } else if (v.getId() == R.id.getVerificationCodeButton) {
            // The network check and the cell-phone check apply only to requesting a code;
            // registering skips them.
            if (NetworkUtils.isConnected(RegisterActivity.this)) {
                if (Httpcode.isCellPhoneNumber(username)) {
                    getVerificationCode(username);
                } else {
                    Toast.makeText(this, "账号格式不正确", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.back_Button) {
            finish();
        }
    }

    private void getVerificationCode(String username) {
        Message msg = new Message();
        msg.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", "正在获取验证码，请稍候");
        msg.setData(bundle);
        msg.setTarget(uiHandler);
        msg.sendToTarget();
        VerificationCodeSync verificationCodeSync = new VerificationCodeSync(this);
        JsonObjectRequest jsonObjectRequest = verificationCodeSync.getVerificationCodeModel(username, 1);
        MyApp.get().getRequestQueue().add(jsonObjectRequest);
    }

    private void tryRegister(String username, String password) {
        // Only the password is checked here. The phone number and code are sent as typed, and the
        // server's verdict comes back through onRegisterFinished.
        if (Httpcode.isPasswordValid(password)) {
            Message msg = new Message();
            msg.what = SHOW_DIALOG;
            Bundle bundle = new Bundle();
            bundle.putString("warnInfo", "正在注册，请稍候");
            msg.setData(bundle);
            msg.setTarget(uiHandler);
            msg.sendToTarget();
            String verificationCode = registerEditTextVerificationCode.getText().toString();
            doRegister(username, password, verificationCode);
        } else {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    private void doRegister(String username, String password, String verificationCode) {
        RegisterSync aRegisterModel = new RegisterSync(this);
        CookieRequest cookieRequest = aRegisterModel.getRegisterModel(username, password, verificationCode);
        MyApp.get().getRequestQueue().add(cookieRequest);
    }

    // 注册成功返回主界面
    @Override
    public void registerToMain() {
        // RESULT_FIRST_USER marks a registration, unlike the 0 that LoginActivity returns.
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    // 注册并登录成功 保存账号数据
    @Override
    public void dataregister(String username) {
        UserInfo userInfo = UserInfo.getUserinfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    /**
     * 开始倒计时
     */
    @Override
    public void startCountdown() {
        // A countdown already running is stopped and unposted first, so only one runnable sends
        // messages. A new runnable queued behind an old one would otherwise wait until the old
        // loop reached zero.
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
            hHandler.removeCallbacks(acountdownRunnable);
        }
        acountdownRunnable = new CountdownRunnable(this);
        // The runnable holds the background looper for the whole countdown, which is why stopping
        // it relies on the interrupt in stopThread.
        hHandler.post(acountdownRunnable);
        // 倒计时期间不能再次获取验证码
        getVerificationCodeButton.setEnabled(false);
        // 倒计时期间不能更改手机号
        registerEditTextUsername.setEnabled(false);
    }

    @Override
    public void sendMessage(Message message) {
        // Called from the countdown thread; uiHandler carries the message over to the main thread.
        uiHandler.sendMessage(message);
    }

    @Override
    public void onRegisterFinished(int code, String warnInfo) {
        Toast toast = Toast.makeText(RegisterActivity.this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message message2 = new Message();
        message2.what = DISMISS_DIALOG;
        sendMessage(message2);
    }

    @Override
    public void onGetVerificationCodeFinished(int code, String warnInfo) {
        // Both requests share the same toast-and-dismiss handling. The countdown is started
        // separately, through startCountdown.
        onRegisterFinished(code, warnInfo);
    }
}
