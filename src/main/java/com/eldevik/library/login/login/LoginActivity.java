/*
 * Signs a user in by checking the typed account and password locally and then sending a login
 * request built by LoginSync to the app-wide request queue. A progress dialog is shown and
 * dismissed through a main-thread Handler. LoginSync reports back through the LoginModelInterface
 * methods here: onLoginFinished shows the result and closes the dialog, dataLogin stores the
 * account, and loginToMain sets a result and closes the screen. The dialog must exist before any
 * message reaches the handler; onCreate creates it, and no message is sent before a click.
 */
package com.eldevik.library.login.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.syncmodel.LoginSync;
import com.eldevik.library.sync.MyApp;

/**
 * The activity is both the click listener for its buttons and the LoginSync callback; it passes
 * itself as `this` when it builds the request.
 */
public class LoginActivity extends Activity implements View.OnClickListener, LoginSync.LoginModelInterface {
    /**
     * Codes for the handler's switch; the two values only need to differ from each other.
     */
    public static final int SHOW_DIALOG = 1537;
    public static final int DISMISS_DIALOG = 1538;
    private ProgressDialog loginningDialog;
    private EditText loginEditTextUsername;
    private EditText loginEditTextPassword;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so dialog calls made through it run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    loginningDialog.setMessage("正在登录");
                    loginningDialog.setCancelable(false);
                    loginningDialog.show();
                    break;
                case DISMISS_DIALOG:
                    loginningDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_login);
        final Button loginButtonlogin = findViewById(R.id.loginButtonlogin);
        final TextView loginButtonForgetpw = findViewById(R.id.loginButtonForgetpw);
        final ImageButton back_Button = findViewById(R.id.back_Button);
        loginButtonlogin.setOnClickListener(this);
        loginButtonForgetpw.setOnClickListener(this);
        back_Button.setOnClickListener(this);
        loginEditTextUsername = findViewById(R.id.loginEditTextUsername);
        loginEditTextPassword = findViewById(R.id.loginEditTextPassword);
        loginEditTextUsername.setCursorVisible(true);
        loginEditTextPassword.setCursorVisible(true);
        loginningDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; a click from any other view does nothing.
        if (v.getId() == R.id.loginButtonForgetpw) {
            Intent intent1 = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent1);
        } else if (v.getId() == R.id.loginButtonlogin) {
            String username = loginEditTextUsername.getText().toString();
            String password = loginEditTextPassword.getText().toString();
            tryLogin(username, password);
        } else if (v.getId() == R.id.back_Button) {
            finish();
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast appears. For
     * example, account "abc" with an empty password gets the empty-password toast, not the
     * account-format toast.
     */
    private void tryLogin(String username, String password) {
        String warnInfo;
        if (username.length() == 0) {
            warnInfo = "请输入账号";
            Toast.makeText(LoginActivity.this, warnInfo, Toast.LENGTH_SHORT).show();
        } else if (password.length() == 0) {
            warnInfo = "请输入密码";
            Toast.makeText(LoginActivity.this, warnInfo, Toast.LENGTH_SHORT).show();
        } else if (!Httpcode.isEmail(username) && !Httpcode.isCellPhoneNumber(username)) {
            warnInfo = "账号格式错误";
            Toast.makeText(LoginActivity.this, warnInfo, Toast.LENGTH_SHORT).show();
        } else if (!Httpcode.isPasswordValid(password)) {
            warnInfo = "请输入六到二十个字母或数字";
            Toast.makeText(LoginActivity.this, warnInfo, Toast.LENGTH_SHORT).show();
        } else {
            // sendMessage only queues the message, so the dialog appears on a later loop turn,
            // after doLogin has queued the request.
            Message message1 = new Message();
            message1.what = SHOW_DIALOG;
            handler.sendMessage(message1);
            doLogin(username, password);
        }
    }

    private void doLogin(String username, String password) {
        // LoginSync gets this activity as its callback. The returned request is added to the
        // shared queue, and its outcome comes back through the interface methods below.
        LoginSync loginSync = new LoginSync(this);
        CookieRequest request = loginSync.getLoginModel(username, password);
        MyApp.get().getRequestQueue().add(request);
    }

    /**
     * The code argument is not used; the text is shown as a centred short toast.
     */
    public void showWarnInfo(final int code, final String warnInfo) {
        Toast toast = Toast.makeText(LoginActivity.this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 向main界面传递数据
    @Override
    public void loginToMain() {
        // The launching activity receives result code 0. RegisterActivity returns
        // RESULT_FIRST_USER, so a caller can tell the two screens apart.
        setResult(0);
        finish();
    }

    // 登录成功 保存账号数据
    @Override
    public void dataLogin(String username) {
        // The account is set on the shared UserInfo object and then committed.
        UserInfo userInfo = UserInfo.getUserinfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    @Override
    public void onLoginFinished(int code, String warnInfo) {
        // The toast is shown whatever the code is, so success and failure both close the dialog.
        Toast toast = Toast.makeText(LoginActivity.this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message msg = new Message();
        msg.what = DISMISS_DIALOG;
        // Setting the target and calling sendToTarget has the same effect as handler.sendMessage.
        // The dismiss goes through the main-thread handler whichever thread makes this callback.
        msg.setTarget(handler);
        msg.sendToTarget();
    }
}
