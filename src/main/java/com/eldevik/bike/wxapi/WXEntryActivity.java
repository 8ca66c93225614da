/*
 * Short-lived activity that builds an IWXAPI for this package, hands it the launching intent with
 * itself as event handler, and finishes on every path of onCreate. A toast is shown first when
 * openWeixinActivity is 1 and isWXAppInstalled is false. onNewIntent routes later intents the same
 * way; onActivityResult passes a successful request's extras back as a result aimed at
 * GuideActivity.
 */
package com.eldevik.bike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.eldevik.bike.R;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.sdk.utils.FileUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	/**
	 * Public and static, so onCreate's reassignment stays visible to any other reader in the
	 * process.
	 */
	public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /** 封装了在微信引导页面中授权操作的请求码 */
    private static final int REQUEST_WX_ENTRY = 201;

	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin2);
		String packageName = FileUtils.getPackageName(this);
		// A substring test: any package name containing bike selects the first id.
		if (packageName.contains("bike")) {
            WECHAT_APP_ID = "YOUR_BIKE_WECHAT_APP_ID";
        } else {
            WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
        }
		api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID,
				false);
		api.handleIntent(getIntent(), this);
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is absent, so a missing flag takes the else branch.
		int openWeixinActivity = extras.getInt("openWeixinActivity");
		if(openWeixinActivity == 1) {
			if (!api.isWXAppInstalled()) {
				Toast.makeText(this, "微信尚未安装", Toast.LENGTH_SHORT).show();
				finish();
			}
			finish();
		}else {
			finish();
		}
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent first, so getIntent returns the newest intent while it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WX_ENTRY && resultCode == RESULT_OK) {
            // 将请求后的结果再传递给登录引导页面区域。
            Intent intent = new Intent(WXEntryActivity.this, GuideActivity.class);
            intent.putExtras(data.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
	}
}
