/*
 * Shows a non-cancelable progress dialog with a given message, or a cancelable one with the
 * connection-failure string, and dismisses whichever is held.
 */
package com.eldevik.library.sdk.app;

import android.app.ProgressDialog;
import android.content.Context;

import com.eldevik.library.sdk.R;

public class AppProgressDialog {

	protected ProgressDialog progressDialog;

	/**
	 * Dismisses only if the held dialog is showing, ignores any exception from dismiss, and always
	 * clears the field so the next show starts fresh.
	 */
	public void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {

		} catch (Exception e) {

		} finally {
			progressDialog = null;
		}
	}

	public void showProgressDialog(Context context, int rid) {
		progressDialog = ProgressDialog.show(context, null, context.getString(rid));
		progressDialog.setCancelable(false);
	}

	public void showProgressDialog(Context context, String msg) {
		progressDialog = ProgressDialog.show(context, null, msg);
		progressDialog.setCancelable(false);
	}

	public void showProgressDialog(Context context) {
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.sdk_connection_failure));
		progressDialog.setCancelable(true);
	}
}
