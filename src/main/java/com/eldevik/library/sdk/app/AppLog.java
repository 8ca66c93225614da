/*
 * Info and warning logging passed unchanged to android.util.Log.
 */
package com.eldevik.library.sdk.app;

import android.util.Log;

public class AppLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
