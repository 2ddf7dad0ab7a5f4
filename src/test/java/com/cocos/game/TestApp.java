/*
 * Starts AppActivity under Robolectric from reset static state and reads back, through ShadowLog,
 * what the stub bridge and other code logged. Tests call start first and then drive the main
 * looper and started screens with idle and finishStarted. They read the output with js or log,
 * which idle first so that queued scripts are included.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Starts the app as its launcher does and reads what reached JS and the log. */
final class TestApp {
    static AppActivity start(boolean jsReady) {
        // The flag is reset before launch so that start(false) leaves JS not ready even if an
        // earlier test set it. The event lists are cleared so each test sees only its own events.
        AppActivity.globalInterfaceIsInit = false;
        FirebaseEvents.names.clear();
        FirebaseEvents.params.clear();
        // Granted at install on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup takes the activity through create, start and resume, as a launch would.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        if (jsReady) {
            AppActivity.globalInterfaceInit();
        }
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the init thread has run BuglyAgent.init. */
    static void awaitBuglyInit() throws InterruptedException {
        // Waits at most 100 × 50 ms, about five seconds, idling on each turn so that work the init
        // thread posts to the main looper runs. It returns without failing if the flag is never
        // set.
        for (int i = 0; i < 100 && !BuglyAgent.isInit; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Plays the screen that the activity started last: it finishes with a result made from its intent. */
    static Intent finishStarted(Activity activity, int resultCode, Function<Intent, Intent> data) {
        // getNext removes the started screen, so repeated calls take later ones. If none was
        // started, started is null and this throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result is delivered with the started intent's request code, and idle then runs
        // anything the result handler posted.
        shadowOf(activity).receiveResult(started.intent, resultCode, data.apply(started.intent));
        idle();
        return started.intent;
    }

    static List<String> log(String tag) {
        idle();
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The scripts that reached the engine's bridge. */
    static List<String> js() {
        return log(CocosJavascriptJavaBridge.TAG);
    }
}
