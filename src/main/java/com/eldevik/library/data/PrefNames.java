/*
 * Collects fixed string names in one place so callers share the same values; six of them end in
 * Pref, while RECEIVE_ACTION_NAME follows a different pattern.
 */
package com.eldevik.library.data;

public class PrefNames {

    public static final String ACCOUNT_PREF = "AccountPref";
    public static final String USERINFO_PREF = "UserinfoPref";
    public static final String SYNCTIME_PREF = "SyncTimePref";
    public static final String BIKE_PREF = "BikePref";
    public static final String RUN_PREF = "RunPref";
    public static final String CUSTOMIZEACTION_PREF = "CustomizedActionPref";
    public static final String RECEIVE_ACTION_NAME = "MainActivityReceiver";
}
