// Stand-in for the Cocos engine's Java-to-JavaScript bridge (the engine is not rebuilt here):
// there is no JavaScript VM, so each script that would be evaluated is logged under TAG.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJsBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        // Always 0 here, since no script is evaluated.
        return 0;
    }
}
