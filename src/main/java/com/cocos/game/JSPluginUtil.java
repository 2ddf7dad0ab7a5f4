/*
 * Small thread helpers: UI work is posted to the main looper's queue, and game work is handed to
 * the engine's game thread.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

import com.cocos.lib.CocosHelper;

/**
 * Runs work on the UI thread, where views may be changed, or on the engine's game thread, where
 * the JS engine runs. Both work before any activity exists.
 */
public class JSPluginUtil {
    /**
     * Bound to the main looper at class load, so posting works from any thread and the runnable
     * always runs later, never inline.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void runOnGLThread(Runnable runnable) {
        CocosHelper.runOnGameThread(runnable);
    }
}
