// Stand-in for the Cocos engine's helper (the engine is not rebuilt here): there is no game
// thread, so game-thread work is posted to the main looper.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        // Unlike the engine's game thread, the runnable here runs only when a test idles the main
        // looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
