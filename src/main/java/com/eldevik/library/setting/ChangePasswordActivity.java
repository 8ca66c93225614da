/*
 * Lets the user change their password from an old and a new one typed into two fields. A tap on
 * the change button checks both, posts a non-cancelable progress dialog through uiHandler and
 * queues a JSON request built by ChangePasswordSync on the shared request queue, while the back
 * button just finishes. The sync object reports back through onChangePasswordFinished, which shows
 * its message as a centered toast and posts the dismiss message. The single dialog is created in
 * onCreate and both handler cases act on it, so every message assumes onCreate has run.
 */
package com.eldevik.library.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.syncmodel.ChangePasswordSync;
import com.eldevik.library.sync.MyApp;

public class ChangePasswordActivity extends Activity implements OnClickListener, ChangePasswordSync.ChangePasswordInterface {
	private EditText newPasswordEditText;
	private EditText oldPasswordEditText;
	private Button changePasswordButton;
	private ImageButton backButton;
	/**
	 * Message codes read by uiHandler; a SHOW_DIALOG message must carry its text under the
	 * "warnInfo" key.
	 */
	public static final int SHOW_DIALOG = 42001;
	public static final int DISMISS_DIALOG = 42002;
	private ProgressDialog dialog;//进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置窗口没有标题
	    setContentView(R.layout.activity_change_password); //设置程序的layout
	    newPasswordEditText=findViewById(R.id.newPasswordEditText);//新密码编辑框 
        oldPasswordEditText=findViewById(R.id.oldPasswordEditText);//旧密码编辑框
        changePasswordButton=findViewById(R.id.changePasswordButton);//修改密码按键
        backButton=findViewById(R.id.back_Button);//返回按键
        backButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);//设置修改密码按键的监听器
        
        dialog = new ProgressDialog(this);//进度条建设
	}


	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.changePasswordButton) {
			String oldPassword = oldPasswordEditText.getText().toString();
			String newPassword = newPasswordEditText.getText().toString();
			
			// Both passwords must pass the same check; if either fails, only a toast appears and
			// nothing is sent.
			if(Httpcode.isPasswordValid(oldPassword)&&Httpcode.isPasswordValid(newPassword)) {
				Message msg = new Message();
				msg.what = SHOW_DIALOG;
				Bundle bundle = new Bundle();
				bundle.putString("warnInfo","正在修改密码，请稍候");
				msg.setData(bundle);
				msg.setTarget(uiHandler);
				// The message is queued rather than handled at once, so the dialog appears once
				// this click handler has returned.
				msg.sendToTarget();
				
				// The activity is passed as the listener, so the result comes back in
				// onChangePasswordFinished.
				ChangePasswordSync aChangePasswordModel = new ChangePasswordSync(this);
				JsonObjectRequest jsonObjectRequest = aChangePasswordModel.getChangePasswordModel(oldPassword,newPassword);
				MyApp.get().getRequestQueue().add(jsonObjectRequest);
			} else {
				Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.back_Button){
			finish();
		}
	}


	@Override
	public void onChangePasswordFinished(int code, String warnInfo) {
		Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show(); 
		
		Message message2 = new Message();//让进度对话框消失
		message2.what = DISMISS_DIALOG;
		uiHandler.sendMessage(message2);
	}
	
	//控制进度条的显示与消失
	private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// A dismiss message carries no data, so getData yields an empty bundle and warnInfo is
        	// null there, which that case never reads.
        	String warnInfo = msg.getData().getString("warnInfo");
        	switch(msg.what) {
        		case SHOW_DIALOG:
        			dialog.setMessage(warnInfo);
					dialog.setCancelable(false);
					dialog.show();
        			break;
        		case DISMISS_DIALOG:
        			dialog.dismiss();
        			break;
        	}
        	super.handleMessage(msg);
        }
	};
}
