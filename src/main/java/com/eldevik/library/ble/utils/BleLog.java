/*
 * Info-level logging for the BLE code, passed straight to android.util.Log.
 */
package com.eldevik.library.ble.utils;

import android.util.Log;

public class BleLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
