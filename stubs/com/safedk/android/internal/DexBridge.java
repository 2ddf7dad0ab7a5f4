// Stand-in for SafeDK's start hook (SafeDK, an ad-monitoring service, is not rebuilt here): logs
// that the application is starting.
package com.safedk.android.internal;

import android.content.Context;

import com.safedk.android.utils.Logger;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
        Logger.d("appClassOnCreateBefore " + context.getPackageName());
    }
}
