/*
 * Screen for changing the password from an old one to a new one. On submit, both strings are
 * checked with Httpcode.isPasswordValid. If they pass, a non-cancelable progress dialog is shown
 * through uiHandler, and a ChangePasswordSync request is added to the app's shared Volley queue.
 * The activity is also the sync callback: onChangePasswordFinished shows the result text as a
 * centered toast and posts DISMISS_DIALOG. The dialog is only ever shown and closed through these
 * handler messages.
 */
package com.eldevik.process4setting.page2changepassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.bike.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.syncmodel.ChangePasswordSync;
import com.eldevik.library.sync.MyApp;

public class ChangePasswordActivity extends Activity implements
View.OnClickListener, ChangePasswordSync.ChangePasswordInterface {

    private Button changePasswordButton;
    private EditText newPasswordEditText;
    private EditText oldPasswordEditText;
    private ImageButton backButton;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);

        this.newPasswordEditText = findViewById(R.id.newPasswordEditText);
        this.oldPasswordEditText = findViewById(R.id.oldPasswordEditText);
        this.changePasswordButton = findViewById(R.id.changePasswordButton);
        this.backButton = findViewById(R.id.back_Button);
        this.backButton.setOnClickListener(this);
        this.changePasswordButton.setOnClickListener(this);
        // One dialog is created here and reused for every submit; uiHandler shows and dismisses
        // it.
        this.dialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_Button:
            finish();
            break;
        case R.id.changePasswordButton:
            String oldPassword = oldPasswordEditText.getText().toString();
            String newPassword = newPasswordEditText.getText().toString();
            // If either password fails the check, only a toast is shown. No dialog appears and no
            // request is sent.
            if (false == Httpcode.isPasswordValid(oldPassword) ||
                false == Httpcode.isPasswordValid(newPassword)) {
                Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
            }
            else {
                // 显示对话框
                Message msg = new Message();
                msg.what=SHOW_DIALOG;
                Bundle bundle = new Bundle();
                bundle.putString("warnInfo", "正在修改密码，请稍候");
                msg.setData(bundle);
                // The message is queued to uiHandler rather than showing the dialog directly. The
                // bundle's warnInfo becomes the dialog text.
                msg.setTarget(uiHandler);
                msg.sendToTarget();
                // 发送数据
                ChangePasswordSync aChangePasswordModel = new ChangePasswordSync(this);
                JsonObjectRequest jsonObjectRequest = aChangePasswordModel
                                .getChangePasswordModel(oldPassword, newPassword);
                // Adding to the queue returns at once; the result comes back later through the
                // callback.
                MyApp.get().getRequestQueue().add(jsonObjectRequest);
            }
            break;
        }
    }

    @Override
    public void onChangePasswordFinished(int code, String warnInfo) {
        Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // 结束对话框
        Message message2 = new Message();
        message2.what = DISMISS_DIALOG;
        uiHandler.sendMessage(message2);
    }

    /**
     * The message codes only need to be distinct from each other inside uiHandler.
     */
    public static final int SHOW_DIALOG = 42001;

    public static final int DISMISS_DIALOG = 42002;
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
            case DISMISS_DIALOG:
                dialog.dismiss();
                break;
            }
            super.handleMessage(msg);
        }
    };
}
