// Stand-in for SafeDK's ad-click detection (SafeDK, an ad-monitoring service, is not rebuilt
// here): logs each activity start it is told of.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

import com.safedk.android.utils.Logger;

public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
        Logger.d("detectAdClick " + packageName + " " + intent);
    }
}
