/*
 * Shows the about layout with the installed version name filled in.
 */
package com.eldevik.library.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

/**
 * 关于: the app's icon and version and its terms of use.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which otherwise makes it throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about1);

		TextView versionTextView = findViewById(R.id.versionTextView);
		try {
			// Looks up this app's own package; if the lookup fails, the catch runs and the text
			// keeps the layout's default.
			versionTextView.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
