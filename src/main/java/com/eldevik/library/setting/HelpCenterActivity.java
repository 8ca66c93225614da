/*
 * Loads a bundled HTML page into a WebView under no title bar.
 */
package com.eldevik.library.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.eldevik.library.offlinemap.R;

/**
 * 帮助中心: the help page shipped in the app's assets.
 */
public class HelpCenterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_center);

		WebView webView = findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help_center.html");
	}
}
