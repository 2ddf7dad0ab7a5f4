// Stand-in for SafeDK's logger (SafeDK, an ad-monitoring service, is not rebuilt here): logs
// what it is told.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
