/*
 * Builds, without showing them, alert dialogs whose title and body come from inflated SDK layouts:
 * a two-button confirm dialog and a one-button tip dialog. The int overloads resolve string
 * resources and pass into the String overloads. Those inflate the views, create the AlertDialog,
 * then wire each button to call the caller's listener and dismiss the dialog. Callers must call
 * show() on the dialog they get back.
 */
package com.eldevik.library.sdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldevik.library.sdk.R;

public class DialogUtil {

    /**
     * Passes no listeners, so both buttons only dismiss the dialog.
     */
    public static AlertDialog getSingleTextViewDialog(final Context context,
                                                      int title, int warnInfo) {

        return getSingleTextViewDialog(context, title, warnInfo, null);

    }

    public static AlertDialog getSingleTextViewDialog(final Context context,
                                                      int title, int warnInfo, final View.OnClickListener okListener) {

        // Both resource ids are resolved through context.getString, so an unknown id throws
        // Resources.NotFoundException.
        return getSingleTextViewDialog(context, context.getString(title),
                context.getString(warnInfo), okListener, null);

    }

    public static AlertDialog getSingleTextViewDialog(final Context context,
                                                      int title, int warnInfo, final View.OnClickListener okListener,
                                                      final View.OnClickListener cancelListener) {

        return getSingleTextViewDialog(context, context.getString(title),
                context.getString(warnInfo), okListener, cancelListener);

    }

    public static AlertDialog getSingleTextViewDialog(final Context context,
                                                      String title, String warnInfo, String okText,
                                                      final View.OnClickListener okListener, String canceText,
                                                      final View.OnClickListener cancelListener) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the view is handed to the dialog through setView.
        View view = mInflater.inflate(R.layout.sdk_dialog_single_textview, null);
        TextView warnInfoTextView = ((TextView) view.findViewById(R.id.warnInfo));
        warnInfoTextView.setText(warnInfo);


        View titleView = mInflater.inflate(R.layout.sdk_dialog_title, null);
        TextView diglogTextTitle = ((TextView) titleView.findViewById(R.id.diglogueTextTitle));
        diglogTextTitle.setText(title);

        // setCancelable(false) stops the back key and outside touches from closing it, so only the
        // two buttons dismiss it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view).setCustomTitle(titleView)
                .setCancelable(false).create();

        View.OnClickListener okButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss. If the listener throws, dismiss is
                // skipped and the dialog stays open.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        };
        View.OnClickListener cancelButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        };
        Button cancelButton = view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(cancelButtonListener);
        // Null or empty text keeps the label set in the layout.
        if (!TextUtils.isEmpty(canceText)) {
            cancelButton.setText(canceText);
        }
        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(okButtonListener);
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        return alertDialog;
    }

    public static AlertDialog getSingleTextViewDialog(final Context context,
                                                      String title, String warnInfo,
                                                      final View.OnClickListener okListener,
                                                      final View.OnClickListener cancelListener) {
        // Null okText and canceText keep the layout's default button labels.
        return getSingleTextViewDialog(context, title, warnInfo, null, okListener, null, cancelListener);
    }

    /**
     * 注意，此方法只有确定按钮，没有取消按钮
     */
    public static AlertDialog getSingleAlterDialog(final Context context,
                                                   String title, String warnInfo, String okText,
                                                   final View.OnClickListener okListener) {
        // Defaults to cancelable, so the back key also closes this tip dialog.
        return getSingleAlterDialog(context, title, warnInfo, okText, okListener, true);
    }

    public static AlertDialog getSingleAlterDialog(final Context context,
                                                   String title, String warnInfo, String okText,
                                                   final View.OnClickListener okListener, boolean cancelable) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the tip layout, and only its OK button is wired below.
        View view = mInflater.inflate(R.layout.sdk_dialog_for_tip, null);
        TextView warnInfoTextView = ((TextView) view.findViewById(R.id.warnInfo));
        warnInfoTextView.setText(warnInfo);


        View titleView = mInflater.inflate(R.layout.sdk_dialog_title, null);
        TextView diglogTextTitle = ((TextView) titleView.findViewById(R.id.diglogueTextTitle));
        diglogTextTitle.setText(title);

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(view).setCustomTitle(titleView)
                .setCancelable(true).create();

        // Replaces the builder's true. With cancelable false, the OK button is the only way to
        // close the dialog.
        alertDialog.setCancelable(cancelable);

        View.OnClickListener okButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                // Dismisses after the caller's listener, so the dialog closes even when okListener
                // is null.
                alertDialog.dismiss();
            }
        };
        Button okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(okButtonListener);
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        return alertDialog;
    }
}
