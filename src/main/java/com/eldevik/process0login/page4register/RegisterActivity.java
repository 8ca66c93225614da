/*
 * Runs phone-number registration. A verification code is requested for the typed number, and a
 * countdown locks the code button and the number field in the meantime. The number, password and
 * code are then sent as a registration request. Requests go to the shared queue from MyApp and
 * answer through the RegisterSync and VerificationCodeSync callbacks. CountdownRunnable runs on a
 * private HandlerThread and reports through sendMessage to uiHandler, which applies dialog and
 * countdown changes on the main thread.
 */
package com.eldevik.process0login.page4register;

import android.annotation.SuppressLint;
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
import com.eldevik.bike.R;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.RegisterSync;
import com.eldevik.library.sync.VerificationCodeSync;
import com.eldevik.library.sdk.utils.NetworkUtils;

public class RegisterActivity extends Activity implements View.OnClickListener,
		RegisterSync.registerInterface, VerificationCodeSync.VerificationCodeInterface,
		CountdownRunnable.CountdownInterface {

	private EditText registerEditTextUsername;
	private EditText registerEditTextPassword;
	private EditText registerEditTextVerificationCode;
	private Button getVerificationCodeButton;
	private Button registerButtonRegister;
	private ImageButton backButton;
	private ProgressDialog dialog;
	/**
	 * Holds the current countdown, or null before the first countdown starts. It is replaced each
	 * time startCountdown runs.
	 */
	private CountdownRunnable acountdownRunnable;
	/**
	 * Handler on the HandlerThread created in onCreate. It posts and removes countdowns, and in
	 * onDestroy it quits that thread's looper.
	 */
	private Handler hHandler;

	public static final int SHOW_DIALOG = 0x801;
	public static final int DISMISS_DIALOG = 0x802;
	public static final int SET_COUNTDOWN_TEXT = 0x803;
	public static final int END_COUNTDOWN = 0x804;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// getData gives an empty Bundle to messages sent without data, such as the countdown
			// messages, so warnInfo is then null.
			Bundle b = msg.getData();
			String warnInfo = b.getString("warnInfo");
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
				// arg1 is the number of seconds left, sent by CountdownRunnable.
				getVerificationCodeButton.setText(msg.arg1 + "");
				break;

			case END_COUNTDOWN:
				// The runnable has already stopped itself before sending this message. Calling
				// stopThread again interrupts the idle looper thread, and the next
				// CountdownRunnable clears that interrupt when it starts.
				if (acountdownRunnable != null) {
					acountdownRunnable.stopThread();
					hHandler.removeCallbacks(acountdownRunnable);
				}
				getVerificationCodeButton.setText("获取验证码");
				getVerificationCodeButton.setEnabled(true);
				registerEditTextUsername.setEnabled(true);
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
		setContentView(R.layout.activity_login_register);
		setWidgets();
		dialog = new ProgressDialog(this);

		HandlerThread thread = new HandlerThread("RegisterHandlerThread");
		thread.start();

		// thread.getLooper()用于获取事件循环的Looper。
		hHandler = new Handler(thread.getLooper());

	}

	/**
	 * 设置一些View的点击事件
	 */
	private void setWidgets() {
		getVerificationCodeButton = findViewById(R.id.getVerificationCodeButton);
		getVerificationCodeButton.setOnClickListener(this);

		backButton = findViewById(R.id.back_Button);
		backButton.setOnClickListener(this);

		registerButtonRegister = findViewById(R.id.registerButtonRegister);
		registerButtonRegister.setOnClickListener(this);

		registerEditTextUsername = findViewById(R.id.registerEditTextUsername);
		registerEditTextUsername.setInputType(InputType.TYPE_CLASS_PHONE);
		registerEditTextPassword = findViewById(R.id.registerEditTextPassword);

		registerEditTextVerificationCode = findViewById(R.id.registerEditTextVerificationCode);
		registerEditTextVerificationCode.setInputType(InputType.TYPE_CLASS_PHONE);
		// The register button is clickable only while the code field holds text.
		registerEditTextVerificationCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String verificationCode = registerEditTextVerificationCode
						.getText().toString();
				if (verificationCode.length() > 0) {
					registerButtonRegister.setClickable(true);
				} else {
					registerButtonRegister.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopThread makes a countdown in progress leave its loop instead of ticking on.
		// removeCallbacks drops a countdown that was posted but has not started yet.
		if (acountdownRunnable != null) {
			acountdownRunnable.stopThread();
			hHandler.removeCallbacks(acountdownRunnable);
		}
		// Ends the countdown looper thread with the screen
		hHandler.getLooper().quit();
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, including clicks on the back button.
		String username = registerEditTextUsername.getText().toString();
		String password = registerEditTextPassword.getText().toString();
		switch (v.getId()) {
		case R.id.back_Button:
			finish();
			break;
		case R.id.getVerificationCodeButton:
			// A code is requested only when the network is connected and the account is a cell
			// phone number. Otherwise only a toast is shown.
			if (NetworkUtils.isConnected(RegisterActivity.this)) {
				if (Httpcode.isCellPhoneNumber(username)) {
					getVerificationCode(username);
				} else
					Toast.makeText(RegisterActivity.this, "账号格式不正确",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(RegisterActivity.this, "网络未连接，请检查网络",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.registerButtonRegister:
			tryRegister(username, password);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode(String username) {
		Message msg = new Message();
		msg.what = SHOW_DIALOG;
		Bundle bundle = new Bundle();
		bundle.putString("warnInfo", "正在获取验证码，请稍候");
		msg.setData(bundle);
		msg.setTarget(uiHandler);
		msg.sendToTarget();

		// 开始获取验证码，结果通过VerificationCodeInterface回调
		VerificationCodeSync aVerificationCodeSync = new VerificationCodeSync(
				this);
		// The progress dialog shown above stays up until onGetVerificationCodeFinished dismisses
		// it.
		JsonObjectRequest jsonObjectRequest = aVerificationCodeSync
				.getVerificationCodeModel(username, 1);
		MyApp.get().getRequestQueue().add(jsonObjectRequest);

	}

	/***
	 * 尝试注册
	 * 
	 * @param username
	 * @param password
	 */
	private void tryRegister(String username, String password) {
		// Only the password format is checked here; the account and the code are passed to
		// doRegister as typed.
		if (Httpcode.isPasswordValid(password)) {

			Message msg = new Message();
			msg.what = SHOW_DIALOG;
			Bundle bundle = new Bundle();
			bundle.putString("warnInfo", "正在注册，请稍候");
			msg.setData(bundle);
			msg.setTarget(uiHandler);
			msg.sendToTarget();

			// 开始注册，结果由registerInterface中onRegisterFinished函数回调
			String verificationCode = registerEditTextVerificationCode.getText()
					.toString();
			doRegister(username, password, verificationCode);
		} else
			Toast.makeText(RegisterActivity.this, "密码格式不正确",
					Toast.LENGTH_SHORT).show();

	}

	/**
	 * 执行注册
	 */
	private void doRegister(String username, String password,
			String verificationCode) {
		RegisterSync aRegisterModel = new RegisterSync(this);
		CookieRequest cookieRequest = aRegisterModel.getRegisterModel(username,
				password, verificationCode);
		MyApp.get().getRequestQueue().add(cookieRequest);
	}

	@Override
	public void registerToMain() {
		// GuideActivity reacts to this RESULT_OK by passing it on and closing as well.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void dataregister(String username) {
		UserInfo userInfo = UserInfo.getUserinfo();
		userInfo.setAccount(username);
		userInfo.commit();
	}

	@Override
	public void startCountdown() {
		// Stops and unposts any earlier countdown first, so only one runnable updates the button.
		// The looper thread runs one runnable at a time, and the interrupt lets the old loop end
		// without waiting out its sleep.
		if (acountdownRunnable != null) {
			acountdownRunnable.stopThread();
			hHandler.removeCallbacks(acountdownRunnable);
		}
		acountdownRunnable = new CountdownRunnable(this);
		hHandler.post(acountdownRunnable);
		// The code button and the number field stay disabled until END_COUNTDOWN re-enables them.
		getVerificationCodeButton.setEnabled(false);
		registerEditTextUsername.setEnabled(false);

	}

	@Override
	public void sendMessage(Message msg) {
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onRegisterFinished(int code, String warnInfo) {
		Toast toast = Toast.makeText(RegisterActivity.this, warnInfo,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Message message2 = new Message();
		message2.what = DISMISS_DIALOG;
		sendMessage(message2);
	}

	@Override
	public void onGetVerificationCodeFinished(int code, String warnInfo) {
		// Uses the same handling as the registration result: warnInfo is shown as a centered toast
		// and the progress dialog is dismissed, while code is ignored.
		onRegisterFinished(code, warnInfo);
	}

}
