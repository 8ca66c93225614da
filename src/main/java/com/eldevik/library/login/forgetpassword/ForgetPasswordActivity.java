/*
 * Drives a two-step password reset, in which the user asks for a verification code for a phone
 * number or email and then submits a new password with that code. Both requests go through the
 * app's shared Volley queue via VerificationCodeSync and ResetPasswordSync, which are given this
 * activity as their callback. Each request first shows a blocking progress dialog, and both
 * results share one completion path that dismisses it. A CountdownRunnable posted on a dedicated
 * HandlerThread reports through sendMessage to uiHandler, which relabels the code button on each
 * tick and re-enables it and the username field at the end. A reset is only attempted while that
 * countdown keeps the code button disabled, and onDestroy stops the runnable and quits the looper
 * thread.
 */
package com.eldevik.library.login.forgetpassword;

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
import com.eldevik.library.login.register.CountdownRunnable;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.HttpConst;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.ResetPasswordSync;
import com.eldevik.library.sync.VerificationCodeSync;

public class ForgetPasswordActivity extends Activity implements
        View.OnClickListener,
        VerificationCodeSync.VerificationCodeInterface,
        ResetPasswordSync.ResetPasswordInterface,
        CountdownRunnable.CountdownInterface {

    private EditText editTextUsername;
    private EditText editTextVerificationCode;
    private EditText editTextPassword;
    private Button getVerificationCodeButton;
    private Button resetPasswordButton;
    /**
     * Bound to the background looper created in onCreate, so the countdown runnables run off the
     * UI thread.
     */
    private Handler countdownHandler;
    /**
     * One shared dialog: SHOW_DIALOG shows it with the bundle's "warnInfo" text and DISMISS_DIALOG
     * hides it.
     */
    private ProgressDialog dialog;

    /**
     * These codes must differ from SET_COUNTDOWN_TEXT and END_COUNTDOWN, because uiHandler
     * switches on all four in one handler.
     */
    public static final int SHOW_DIALOG = 0x0A01; // 显示loadingDialog
    public static final int DISMISS_DIALOG = 0x0A02; // disMiss loadingDialog
    // the codes the shared register CountdownRunnable sends
    public static final int SET_COUNTDOWN_TEXT = RegisterActivity.SET_COUNTDOWN_TEXT; // 设置验证码获取按钮倒计时文字
    public static final int END_COUNTDOWN = RegisterActivity.END_COUNTDOWN; // 结束倒计时，重新获取验证码按钮可用

    /**
     * Null until the first startCountdown, and replaced by each later call.
     */
    private CountdownRunnable acountdownRunnable;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);

        setWidgets();
        dialog = new ProgressDialog(this);
        HandlerThread countdownHandlerThread = new HandlerThread(
                "ResetPasswordHandlerThread");
        // The thread is started before getLooper so the Handler gets a live looper; it lives until
        // onDestroy quits it.
        countdownHandlerThread.start();
        countdownHandler = new Handler(countdownHandlerThread.getLooper());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the countdown and end its looper thread with the screen
        if (acountdownRunnable != null) {
            acountdownRunnable.stopThread();
            countdownHandler.removeCallbacks(acountdownRunnable);
        }
        // Quitting the looper drops any messages still pending and lets the thread end.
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
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String verifyCode = editTextVerificationCode.getText().toString();
                    // The reset button is clickable only while the code field is non-empty; for
                    // example, deleting the last digit gives length 0 and turns clicks off.
                    if(verifyCode.length() > 0){
                        resetPasswordButton.setClickable(true);
                    }else {
                        resetPasswordButton.setClickable(false);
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
    public void onClick(View v) {
        if (v.getId() == R.id.resetPasswordButton) {
            // 验证码获取按钮处于倒计时（不可用）时才尝试重置密码
            if(!getVerificationCodeButton.isEnabled()) {
                tryResetPassword();
            }

        } else if (v.getId() == R.id.getVerificationCodeButton) {
            String userName = editTextUsername.getText().toString();
            //先检查用户名格式，再获取验证码
            if(Httpcode.isCellPhoneNumber(userName) || Httpcode.isEmail(userName)){
                getVerificationCode(userName);
                // Locks the username to the account the code was requested for; END_COUNTDOWN or a
                // UserNameNonExistent result unlocks it again.
                editTextUsername.setEnabled(false);
            } else {
                Toast.makeText(this, "账号格式不正确", Toast.LENGTH_SHORT).show();
            }

        }else if(v.getId() == R.id.back_Button) {
            finish();
        }
    }

    private void getVerificationCode(String userName) {
        // SHOW_DIALOG is queued through uiHandler rather than shown directly, and handleMessage
        // reads the "warnInfo" key set here.
        Message message = new Message();
        message.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", "正在获取验证码，请稍候");
        message.setData(bundle);
        message.setTarget(uiHandler);
        message.sendToTarget();

        // The sync object is given this activity as its callback, so the outcome reaches
        // onGetVerificationCodeFinished.
        JsonObjectRequest forgetPasswordRequest = new VerificationCodeSync(this).getVerificationCodeModel(userName, 0);
        MyApp.get().getRequestQueue().add(forgetPasswordRequest);
    }

    private void tryResetPassword() {
        String username = editTextUsername.getText().toString();
        String newPassword = editTextPassword.getText().toString();
        String verificationCode = editTextVerificationCode.getText().toString();

        // Only the new password's format is checked; the username and code are sent as typed, and
        // a bad password shows a toast without opening the dialog.
        if (Httpcode.isPasswordValid(newPassword)) {
            // 通过sendToTarget将消息插入到uiHandler的消息队列中
            Message message = new Message();
            message.what = SHOW_DIALOG;
            Bundle bundle = new Bundle();
            bundle.putString("warnInfo", "正在修改密码，请稍候");
            message.setData(bundle);
            message.setTarget(uiHandler);
            message.sendToTarget();
            doResetPassword(username, newPassword, verificationCode);
        } else {
            Toast.makeText(this,"密码格式不正确",Toast.LENGTH_SHORT).show();
        }

    }

    private void doResetPassword(String username, String newPassword,
                                 String verificationCode) {
        ResetPasswordSync resetPasswordSync = new ResetPasswordSync(this);
        CookieRequest resetPasswordRequest = resetPasswordSync.getResetPasswordModel(username, newPassword, verificationCode);
        MyApp.get().getRequestQueue().add(resetPasswordRequest);
    }

    @Override
    public void sendMessage(Message msg) {
        uiHandler.sendMessage(msg);
    }

    @Override
    public void startCountdown() {
        if(acountdownRunnable != null){
            acountdownRunnable.stopThread();
            countdownHandler.removeCallbacks(acountdownRunnable);
        }
        acountdownRunnable = new CountdownRunnable(this);
        countdownHandler.post(acountdownRunnable);
        getVerificationCodeButton.setEnabled(false);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String warnInfo = msg.getData().getString("warnInfo");
            switch (msg.what) {
                case SHOW_DIALOG:
                    dialog.setMessage(warnInfo);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case SET_COUNTDOWN_TEXT:
                    // arg1 carries the remaining count; for example, arg1 = 42 makes the button
                    // read "42".
                    String countDown = msg.arg1 + "";
                    getVerificationCodeButton.setText(countDown);
                    break;
                case END_COUNTDOWN:
                    // Clears the finished runnable so a later startCountdown has nothing stale to
                    // stop.
                    if (acountdownRunnable != null){
                        acountdownRunnable.stopThread();
                        countdownHandler.removeCallbacks(acountdownRunnable);
                    }
                    getVerificationCodeButton.setText("获取验证码");
                    getVerificationCodeButton.setEnabled(true);
                    editTextUsername.setEnabled(true);
                    break;
                case DISMISS_DIALOG:
                    dialog.dismiss();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResetPasswordFinished(int errorCode, String desc) {
        onGetVerificationCodeFinished(errorCode, desc);
    }

    @Override
    public void onGetVerificationCodeFinished(int errorCode, String desc) {
        // The server description is shown for success and failure alike.
        Toast toast = Toast.makeText(this, desc, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message dismissMessage = new Message();
        // Sent through uiHandler like SHOW_DIALOG, so the dismiss runs after any show already
        // queued.
        dismissMessage.what = DISMISS_DIALOG;
        uiHandler.sendMessage(dismissMessage);
        // Only a nonexistent account unlocks the username early; otherwise it stays locked until
        // END_COUNTDOWN.
        if (errorCode == HttpConst.UserNameNonExistent) {
            editTextUsername.setEnabled(true);
        }
    }
}
