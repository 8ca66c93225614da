/*
 * Checks the account and password typed into a login form, then sends a login request through the
 * shared request queue. A non-cancelable progress dialog stays up until the result arrives.
 * Results come back through the LoginSync.LoginModelInterface callbacks: onLoginFinished shows the
 * message and dismisses the dialog, dataLogin stores the account in UserInfo, and loginToMain
 * returns RESULT_OK and closes the screen.
 */
package com.eldevik.process0login.page3login;

import android.annotation.SuppressLint;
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

import com.eldevik.bike.R;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.process0login.page5forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.syncmodel.LoginSync;
import com.eldevik.library.sync.MyApp;

public class LoginActivity extends Activity implements View.OnClickListener,
		LoginSync.LoginModelInterface {

	private EditText loginEditTextUsername;
	private EditText loginEditTextPassword;
	private ProgressDialog loginningDialog;

	/**
	 * Message codes for handler: SHOW_DIALOG shows the progress dialog with a fixed text and
	 * DISMISS_DIALOG hides it. Any other code is ignored.
	 */
	public static final int SHOW_DIALOG = 0x601;
	public static final int DISMISS_DIALOG = 0x602;

	/**
	 * Bound to the looper of the thread that constructs the activity, which is the main thread.
	 * The dialog is therefore shown and dismissed there.
	 */
	@SuppressLint("HandlerLeak")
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

			default:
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

		Button loginButtonlogin = findViewById(R.id.loginButtonlogin);
		TextView loginButtonForgetpw = findViewById(R.id.loginButtonForgetpw);

		ImageButton back_Button = findViewById(R.id.back_Button);
		loginButtonlogin.setOnClickListener(this);
		loginButtonForgetpw.setOnClickListener(this);
		back_Button.setOnClickListener(this);

		loginEditTextUsername = findViewById(R.id.loginEditTextUsername);
		loginEditTextPassword = findViewById(R.id.loginEditTextPassword);

		// 设置编辑框获取焦点，键盘显示
		loginEditTextUsername.setCursorVisible(true);
		loginEditTextPassword.setCursorVisible(true);

		loginningDialog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_Button:
			finish();
			break;

		case R.id.loginButtonlogin:
			String username = loginEditTextUsername.getText().toString();
			String password = loginEditTextPassword.getText().toString();
			tryLogin(username, password);

			break;
		case R.id.loginButtonForgetpw:
			Intent intent1 = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/***
	 * 尝试登陆
	 */
	private void tryLogin(String username, String password) {
		String warnInfo;
		// The checks run in order and only the first failure is shown: empty account, empty
		// password, an account that is neither an email address nor a cell phone number, then a
		// password that Httpcode.isPasswordValid rejects. Example: an empty account together with
		// an empty password reports only the missing account.
		if (username.length() == 0) {
			warnInfo = "请输入账号";
			Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			warnInfo = "请输入密码";
			Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
		} else if (!(Httpcode.isEmail(username))
				&& !Httpcode.isCellPhoneNumber(username)) {
			warnInfo = "账号格式错误";
			Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
		} else if (!Httpcode.isPasswordValid(password)) {
			warnInfo = "请输入六到二十个字母或数字";
			Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
		} else {

			// The message is queued rather than handled inline. The dialog therefore appears only
			// after this click handler returns, which is after doLogin has added the request.
			Message message1 = new Message();
			message1.what = SHOW_DIALOG;
			handler.sendMessage(message1);

			// 开始登陆，结果通过LoginModelInterface回调
			doLogin(username, password);
		}
	}

	/**
	 * 执行登陆
	 */
	private void doLogin(String username, String password) {
		// A new LoginSync is built for each attempt, with this activity as its callback target.
		// The request it returns is sent by adding it to the queue from MyApp.
		LoginSync loginSync = new LoginSync(this);
		CookieRequest request = loginSync.getLoginModel(username, password);
		MyApp.get().getRequestQueue().add(request);

	}

	/**
	 * Not one of the callbacks marked as overrides here. It shows warnInfo centered like
	 * onLoginFinished, but it ignores code and leaves the dialog open.
	 */
	public void showWarnInfo(int code, String warnInfo) {
		Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void loginToMain() {
		// When GuideActivity started this screen, it reacts to RESULT_OK by setting RESULT_OK
		// itself and finishing too.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void dataLogin(String username) {
		// Saves only the account name into the shared UserInfo and then calls commit. The password
		// is not stored here.
		UserInfo userInfo = UserInfo.getUserinfo();
		userInfo.setAccount(username);
		userInfo.commit();
	}

	@Override
	public void onLoginFinished(int code, String warnInfo) {
		Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// The dismiss goes through handler, so it runs on the main thread whichever thread
		// delivers this callback. The code value is not used.
		Message msg = new Message();
		msg.what = DISMISS_DIALOG;
		msg.setTarget(handler);
		msg.sendToTarget();

	}

}
