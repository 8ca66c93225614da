/*
 * Reports from BleScanner: onBleScan may fire many times during one scan, onBleScanFailed at most
 * once per start, on the main thread.
 */
package com.eldevik.library.ble;

import android.bluetooth.BluetoothDevice;

import com.eldevik.library.ble.constant.BleScanState;

/**
 * What a {@link BleScanner} reports: every advert it hears, and why a scan ended without a choice.
 */
public interface SimpleScanCallback {

    void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onBleScanFailed(BleScanState bleScanState);
}
