/*
 * Starts the real activity under the custom runner and checks what launch wires together, reading
 * the order of events from Robolectric's captured log. A second test checks that answers to JS are
 * held back until JS reports its GlobalInterface ready, using a cancelled share as the answer.
 */
package com.cocos.game;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.internal.NativeProtocol;
import com.safedk.android.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    @Test
    public void startJoinsEveryPart() throws Exception {
        // The flag is static, so it is reset first; otherwise the later assertTrue could pass on a
        // value left by an earlier test.
        BuglyAgent.isInit = false;
        AppActivity activity = TestApp.start(false);
        TestApp.awaitBuglyInit();

        assertTrue(TestApp.log("MultiDex").contains("install done"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Compares the positions of the first Logger.TAG line and the first billing line, so
        // Logger.TAG must log before the billing controller. get() fails the test if either tag
        // never logged.
        int safeDk = logs.indexOf(logs.stream().filter(l -> l.tag.equals(Logger.TAG)).findFirst().get());
        int billing = logs.indexOf(logs.stream().filter(l -> l.tag.equals("GooglePayController")).findFirst().get());
        assertTrue(safeDk < billing);
        assertTrue(ActivityLifecycleTracker.isTracking());
        assertTrue(BuglyAgent.isInit);

        assertSame(activity, GameJniHelper._activity);
        assertSame(activity, FacebookController._activity);
        assertSame(activity, GoogleController._activity);
        // Five is the count the billing controller reaches after its failed setup retries here, as
        // BillingTest also checks.
        assertEquals(5, GooglePayController.getInstance().countNumber);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected to be the last child added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void answersToJsWaitForItsGlobalInterface() {
        AppActivity activity = TestApp.start(false);
        FacebookController.share();
        // Before globalInterfaceInit the cancelled share must leave no JS call at all; the same
        // cancel after it yields shareCallback(0).
        TestApp.finishStarted(activity, android.app.Activity.RESULT_CANCELED, AppStartTest::shareCancelled);
        assertTrue(TestApp.js().isEmpty());

        AppActivity.globalInterfaceInit();
        assertTrue(AppActivity.globalInterfaceIsInit);
        FacebookController.share();
        TestApp.finishStarted(activity, android.app.Activity.RESULT_CANCELED, AppStartTest::shareCancelled);
        assertEquals(List.of("GlobalInterface.shareCallback(0)"), TestApp.js());
    }

    /** Plays the share screen: the user closes it. */
    private static Intent shareCancelled(Intent started) {
        // The result intent carries no result bundle, only the cancel exception, which the SDK
        // reads back as a cancel.
        return NativeProtocol.createProtocolResultIntent(started, null, new FacebookOperationCanceledException());
    }
}
