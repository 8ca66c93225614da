/*
 * Runs one Bluetooth LE scan at a time, with a deadline. startBleScan looks the adapter up once
 * and caches it, starts the scan with leScanCallback (which forwards every advert) and schedules
 * timeout on the main-looper handler. stopBleScan cancels that timer and the scan. Every failure
 * report goes through the same handler, so onBleScanFailed is always called on the main thread.
 */
package com.eldevik.library.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.eldevik.library.ble.constant.BleScanState;
import com.eldevik.library.ble.utils.BleLog;

/**
 * LE scan with a time limit. Adverts go to the callback as they come; a failure (Bluetooth off,
 * scan refused, time up) is posted on the main thread, so it arrives after the caller has set up.
 */
public class BleScanner {
    private static final String TAG = "BleScanner";

    private final Context context;
    private final SimpleScanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            callback.onBleScan(device, rssi, scanRecord);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // Stopping before reporting lets the callback start a fresh scan from inside
            // onBleScanFailed.
            stopBleScan();
            callback.onBleScanFailed(BleScanState.SCAN_TIMEOUT);
        }
    };

    public BleScanner(Context context, SimpleScanCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void startBleScan(long timeoutMillis) {
        // Ends any earlier scan and its pending timeout first, so an old deadline cannot cut the
        // new scan short.
        stopBleScan();
        if (adapter == null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // No BluetoothManager gives a null adapter, which the next check reports as
            // BLUETOOTH_OFF; the lookup is tried again on the next start.
            adapter = manager == null ? null : manager.getAdapter();
        }
        if (adapter == null || !adapter.isEnabled()) {
            fail(BleScanState.BLUETOOTH_OFF);
        } else if (!adapter.startLeScan(leScanCallback)) {
            fail(BleScanState.SCAN_FAILED);
        } else {
            BleLog.i(TAG, "scanning for " + timeoutMillis + " ms");
            handler.postDelayed(timeout, timeoutMillis);
        }
    }

    public void stopBleScan() {
        handler.removeCallbacks(timeout);
        if (adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    private void fail(final BleScanState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBleScanFailed(state);
            }
        });
    }
}
