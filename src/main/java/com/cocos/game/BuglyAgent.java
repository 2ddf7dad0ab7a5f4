/*
 * Wraps crash reporting in static calls that run on the UI thread. init initialises reporting with
 * the stored context and the device model, and only after that sets isInit. log, setUserId and
 * both postException overloads do nothing while isInit is false, so calls made before
 * initialisation finishes are dropped, not queued.
 */
package com.cocos.game;

import android.content.Context;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {
    public static Boolean isInit = false;
    public static Context context;

    /**
     * context must already be set, which AdSampleApplication.onCreate does.
     */
    public static void init() {
        JSPluginUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
		    CrashReport.setDeviceModel(context, AppActivity.getDeviceModel());
                    // Set inside the posted runnable after the two setup calls return, so isInit
                    // only becomes true once reporting is configured.
                    isInit = true;
                }
            });
    }

    // bugly:log
    public static void log(final String s) {
        if (isInit) {
            JSPluginUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog.d("TsLog", s);
                    BuglyLog.v("TsLog", s);
                    // Each line goes to the local log and the crash-report log, and is also posted
                    // as a custom exception titled TsLog.
                    CrashReport.postException(5, "TsLog", s, "my TsLog", null);
                }
            });
        }
    }

    // bugly:log
    public static void postException(int ccetype,final String ccetitle,final String ccemsg,  final String ccedetail) {
        // Delegates to the five-argument overload with no extra key-value map.
        BuglyAgent.postException(ccetype, ccetitle, ccemsg, ccedetail, null);
    }

    public static void setUserId(final String uid) {
        if (isInit) {
            JSPluginUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog.d("BuglyAgent", "userId=" + uid);
                    CrashReport.setUserId(uid);
                }
            });
        }
    }

    // bugly:log
    public static void postException(final int ccetype,final String ccetitle,
        final String ccemsg,  final String ccedetail, final Map<String, String> map) {
        if (isInit) {
            JSPluginUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyLog.d("BuglyAgent", "reason: " + ccemsg);
                    CrashReport.postException(ccetype, ccetitle, ccemsg, ccedetail, map);
                }
            });
        }
    }

}
