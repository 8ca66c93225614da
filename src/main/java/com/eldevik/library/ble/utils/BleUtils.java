/*
 * Turns Android connection-state constants into names for log lines.
 */
package com.eldevik.library.ble.utils;

import android.bluetooth.BluetoothProfile;

public class BleUtils {

    /**
     * A readable name for a GATT connection state (or status) code, for the log.
     */
    public static String getBleConnectStatus(int code) {
        switch (code) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                // Codes outside 0 to 3 land here with the number kept, so 8 gives UNKNOWN(8). A
                // GATT status of 0 reads as DISCONNECTED, since both constants are 0.
                return "UNKNOWN(" + code + ")";
        }
    }
}
