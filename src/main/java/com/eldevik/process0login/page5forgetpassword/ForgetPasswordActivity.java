/*
 * Runs a forgot-password screen: the user enters a phone number or email, requests a verification
 * code, then submits that code with a new password. Both requests go onto the app's shared Volley
 * queue, and their results come back through the VerificationCodeSync and ResetPasswordSync
 * callbacks. startCountdown runs a CountdownRunnable on a private HandlerThread, and its ticks
 * arrive as messages to uiHandler on the main thread. uiHandler shows and hides the progress
 * dialog and updates the code button, and the reset button acts only while a countdown has that
 * button disabled.
 */
package com.eldevik.process0login.page5forgetpassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.bike.R;
import com.eldevik.library.sdk.http.HttpConst;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.ResetPasswordSync;
import com.eldevik.library.sync.VerificationCodeSync;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener,
        VerificationCodeSync.VerificationCodeInterface,
        ResetPasswordSync.ResetPasswordInterface, CountdownRunnable.CountdownInterface {
    /**
     * These are the message codes for uiHandler. CountdownRunnable also sends SET_COUNTDOWN_TEXT
     * and END_COUNTDOWN, so all four values must stay distinct.
     */
    public final static int SHOW_DIALOG = 2561;
    public final static int DISMISS_DIALOG = 2562;
    public final static int SET_COUNTDOWN_TEXT = 2563;
    public final static int END_COUNTDOWN = 2564;


    private ProgressDialog dialog;

    private EditText editTextUsername;
    private EditText editTextVerificationCode;
    private EditText editTextPassword;
    private Button getVerificationCodeButton;
    private Button resetPasswordButton;
    private ImageButton backButton;

    /**
     * Handler on the countdown HandlerThread created in onCreate. acountdownRunnable is the
     * countdown last posted to it, or null before the first code request.
     */
    private Handler countdownHandler;
    private CountdownRunnable acountdownRunnable;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getData never returns null. Only SHOW_DIALOG messages carry warnInfo; for the other
            // codes it is null.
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
                    // arg1 carries the seconds left, e.g. 59 after the first tick.
                    getVerificationCodeButton.setText("" + msg.arg1);
                    break;
                case END_COUNTDOWN:
                    // Stops the finished runnable and drops it from the queue in case it has not
                    // run yet. The screen then returns to its state before the request, so a new
                    // code can be requested.
                    if (acountdownRunnable != null) {
                        acountdownRunnable.stopThread();
                        countdownHandler.removeCallbacks(acountdownRunnable);
                    }
                    getVerificationCodeButton.setText("获取验证码");
                    getVerificationCodeButton.setEnabled(true);
                    editTextUsername.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);

        setWidgets();

        // The dialog must exist before any SHOW_DIALOG message is handled.
        dialog = new ProgressDialog(this);

        // The countdown sleeps on this thread rather than the main thread; onDestroy quits its
        // looper.
        HandlerThread thread = new HandlerThread("ResetPasswordHandlerThread");
        thread.start();
        countdownHandler = new Handler(thread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the countdown and end its looper thread with the screen
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
            countdownHandler.removeCallbacks(acountdownRunnable);
        }
        countdownHandler.getLooper().quit();
    }

    private void setWidgets() {
        editTextUsername = findViewById(R.id.editTextUsername);
        editTextVerificationCode = findViewById(R.id.editTextVerificationCode);
        editTextPassword = findViewById(R.id.editTextPassword);
        getVerificationCodeButton = findViewById(R.id.getVerificationCodeButton);
        resetPasswordButton = findViewById(R.id.resetPasswordButton);
        backButton = findViewById(R.id.back_Button);

        getVerificationCodeButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        editTextVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s. An empty code makes the reset button unclickable,
                // and any text makes it clickable again.
                String verificationCode = editTextVerificationCode.getText().toString();
                if (verificationCode.length() > 0) {
                    resetPasswordButton.setClickable(true);
                } else {
                    resetPasswordButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_Button:
                finish();
                break;
            case R.id.getVerificationCodeButton:
                String username = editTextUsername.getText().toString();
                // The username field stays locked from the request onward. END_COUNTDOWN or a
                // UserNameNonExistent result unlocks it.
                if (Httpcode.isCellPhoneNumber(username) || Httpcode.isEmail(username)) {
                    getVerificationCode(username);
                    editTextUsername.setEnabled(false);
                } else {
                    Toast.makeText(ForgetPasswordActivity.this, "账号格式不正确", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.resetPasswordButton:
                // Acts only while the code button is disabled, and in this class only
                // startCountdown disables it.
                if (!getVerificationCodeButton.isEnabled()) {
                    tryResetPassword();
                }
                break;
        }
    }

    private void getVerificationCode(String username) {
        // 显示进度框消息
        Message msg = new Message();
        msg.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", "正在获取验证码，请稍候");
        msg.setData(bundle);
        msg.setTarget(uiHandler);
        msg.sendToTarget();

        // Passing this makes the activity the receiver of the VerificationCodeSync callbacks.
        JsonObjectRequest jsonObjectRequest = new VerificationCodeSync(this).getVerificationCodeModel(username,0);
        MyApp.get().getRequestQueue().add(jsonObjectRequest);
    }

    private void tryResetPassword() {
        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();
        String verificationCode = editTextVerificationCode.getText().toString();

        // Only the password format is checked here. The username was checked when the code was
        // requested, and the code field only needs some text.
        if (!Httpcode.isPasswordValid(password)) {
            Toast.makeText(ForgetPasswordActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // 显示进度框消息
        Message msg = new Message();
        msg.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", "正在修改密码，请稍候");
        msg.setData(bundle);
        msg.setTarget(uiHandler);
        msg.sendToTarget();

        doResetPassword(username, password, verificationCode);
    }

    private void doResetPassword(String username, String password, String verificationCode) {
        ResetPasswordSync resetPasswordModel = new ResetPasswordSync(this);
        CookieRequest cookieRequest = resetPasswordModel.getResetPasswordModel(username, password, verificationCode);
        MyApp.get().getRequestQueue().add(cookieRequest);
    }

    @Override
    public void sendMessage(Message msg) {
        // Called on the countdown thread; going through uiHandler moves the update to the main
        // thread.
        uiHandler.sendMessage(msg);
    }

    @Override
    public void startCountdown() {
        // Stops any earlier countdown first, so only one runnable counts at a time. The looper
        // runs posts in order, so the new one starts only after the old run() returns.
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
            countdownHandler.removeCallbacks(acountdownRunnable);
        }
        acountdownRunnable = new CountdownRunnable(this);
        countdownHandler.post(acountdownRunnable);
        getVerificationCodeButton.setEnabled(false);
    }

    @Override
    public void onResetPasswordFinished(int statusCode, String warnInfo) {
        // Both requests get the same reaction: a centered toast with the returned text, the dialog
        // dismissed, and the username unlocked on UserNameNonExistent.
        onGetVerificationCodeFinished(statusCode, warnInfo);
    }

    @Override
    public void onGetVerificationCodeFinished(int statusCode, String warnInfo) {
        Toast toast = Toast.makeText(ForgetPasswordActivity.this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // It goes through the same handler as the earlier SHOW_DIALOG, so it is handled after that
        // message and the dialog cannot reappear after being hidden.
        Message msg = new Message();
        msg.what = DISMISS_DIALOG;
        uiHandler.sendMessage(msg);

        // Other status codes leave the username field as it is.
        if (statusCode == HttpConst.UserNameNonExistent) {
            editTextUsername.setEnabled(true);
        }
    }
}
