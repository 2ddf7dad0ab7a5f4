// Stand-in for the Facebook SDK's app-events logger, under the shrunk name the code imports
// (Facebook's event upload is a service, not rebuilt here): each event is logged under TAG.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class o_2 {
    public static final String TAG = "FacebookAppEvents";

    private final String packageName;

    private o_2(Context context) {
        packageName = context.getPackageName();
    }

    /** Activates the app: logs its install and start. */
    public static void a(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    /** Makes a logger for the context. */
    public static o_2 e(Context context) {
        return new o_2(context);
    }

    /** Logs an event with no parameters. */
    public void c(String eventName) {
        d(eventName, null);
    }

    /** Logs an event with its parameters. */
    public void d(String eventName, Bundle parameters) {
        Log.i(TAG, packageName + " event " + eventName + (parameters == null ? "" : " " + parameters));
    }
}
