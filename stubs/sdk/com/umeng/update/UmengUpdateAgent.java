/* Stand-in for the Umeng update-check service (it can't be had here): a check finds no newer version. */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        // The Wi-Fi setting is only printed; Umeng's agent skips the check when not on Wi-Fi.
        Log.i("UmengUpdateAgent", "update check (only on Wi-Fi: " + updateOnlyWifi + "): no newer version");
    }
}
