/*
 * Adds at most one overlay label through WindowManager; floatingView being non-null means it is on
 * screen and hide clears it, so repeated show or hide calls change nothing.
 */
package com.eldevik.library.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.bike.R;

/**
 * Shows a small window over other apps while a ride runs. Started with "operation" 100 when the
 * ride starts (the window is added) and 101 when it ends (the window is removed, the service stops).
 */
public class FloatingWindowService extends Service {
    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;
    private WindowManager windowManager;
    private View floatingView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, counts as hide; any other value does nothing
        // and leaves the service running.
        int operation = intent == null ? OPERATION_HIDE : intent.getIntExtra("operation", OPERATION_HIDE);
        if (operation == OPERATION_SHOW) {
            show();
        } else if (operation == OPERATION_HIDE) {
            hide();
            stopSelf();
        }
        // The system does not restart the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    private void show() {
        // Without the overlay permission the ride goes on with no window.
        if (floatingView != null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this))) {
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        TextView textView = new TextView(this);
        textView.setText(R.string.floating_window_riding);
        textView.setBackgroundResource(R.color.bike_main_color);
        textView.setPadding(16, 8, 16, 8);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-right corner in left-to-right layouts; END follows the layout direction.
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(textView, params);
        floatingView = textView;
    }

    private void hide() {
        if (floatingView != null) {
            // windowManager is set in show before floatingView, so it is non-null whenever there
            // is a view to remove.
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Also removes the window when the service is destroyed without a hide operation.
        hide();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
