/*
 * Shows toasts, defaulting to the long duration; each overload resolves its text and ends in the
 * three-argument show.
 */
package com.eldevik.library.sdk.app;

import android.content.Context;
import android.widget.Toast;

import com.eldevik.library.sdk.R;

public class AppToast {
	public static void show(Context context, String message, int length) {
		// Uses the application context rather than the caller's context, whatever kind the caller
		// passes.
		Toast.makeText(context.getApplicationContext(), message, length).show();
	}

	public static void show(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showNetError(Context context) {
		show(context, context.getString(R.string.sdk_connection_failure), Toast.LENGTH_LONG);
	}
}
