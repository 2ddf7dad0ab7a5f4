/*
 * Drives GoogleController and AppActivity.googleSignOut against a fresh AppActivity and checks the
 * scripts they send to JavaScript, read back through TestApp.js, and the analytics events that
 * reach the FirebaseEvents shadow. Login either starts a sign-in screen for result, which each
 * test finishes itself through TestApp.finishStarted, or answers at once when an account is
 * already signed in. Each answer is a googleLoginCallback carrying 1 or 0, the tag given to login,
 * then the name, photo and id.
 */
package com.cocos.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(shadows = FirebaseEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class GoogleTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = TestApp.start(true);
        zbn.zbc(activity).zbd();
    }

    /** Signs the account in, as Play services' sign-in screen does. */
    private void signIn(GoogleSignInAccount account) {
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
    }

    /** The account that the sign-in screen gives back, as Play services builds it. */
    private static GoogleSignInAccount account(Uri photo) {
        // Going by the expected callbacks, JS gets 'Ann' as the name and '1093' as the id, and a
        // null photo reaches JS as null.
        return GoogleSignInAccount.zaa("1093", null, "ann@example.com", "Ann", "Ann", "Lee", photo, Long.MAX_VALUE, "1093",
                new HashSet<>());
    }

    @Test
    public void loginStartsSignInAndAnswersWithTheAccount() {
        GoogleController.login("weekly");
        // Idling the main looper runs any work that login queued there, so the sign-in screen has
        // been started before it is read.
        TestApp.idle();
        // peek leaves the started screen in place, because finishStarted takes it next.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(777, signIn.requestCode);
        TestApp.finishStarted(activity, Activity.RESULT_OK, started ->
                new Intent().putExtra("googleSignInAccount", account(Uri.parse("https://img.example/ann.png"))));
        assertEquals(List.of("GlobalInterface.googleLoginCallback(1, 'weekly', 'Ann', 'https://img.example/ann.png', '1093')"),
                TestApp.js());
    }

    @Test
    public void failedSignIn() {
        GoogleController.login("weekly");
        TestApp.idle();
        // A cancelled result still answers JS: it keeps the tag and sends 0 with null for the
        // name, photo and id.
        TestApp.finishStarted(activity, Activity.RESULT_CANCELED, started -> new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(List.of("GlobalInterface.googleLoginCallback(0, 'weekly', null, null, null)"), TestApp.js());
    }

    @Test
    public void signedInAccountAnswersAtOnce() {
        signIn(account(null));
        GoogleController.login("weekly");
        assertEquals(List.of("GlobalInterface.googleLoginCallback(1, 'weekly', 'Ann', null, '1093')"), TestApp.js());
        // No idle is needed and no screen is started, because an account that is already signed in
        // answers directly.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void userInfoOnlyWhenSignedIn() {
        GoogleController.getUserInfo();
        // Nothing reaches JS while no account is signed in.
        assertTrue(TestApp.js().isEmpty());
        signIn(account(Uri.parse("https://img.example/ann.png")));
        GoogleController.getUserInfo();
        assertEquals(List.of("GlobalInterface.googleUserInfo('Ann', 'https://img.example/ann.png')"), TestApp.js());
    }

    @Test
    public void signOutAnswersWhenTheTaskCompletes() throws Exception {
        AppActivity.googleSignOut();
        // Sign-out finishes off the test thread, so this polls up to 100 times at 50 ms, about
        // five seconds. Each js() call idles the main looper, so a completion posted there gets to
        // run.
        for (int i = 0; i < 100 && TestApp.js().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("GlobalInterface.signOutSuccess()"), TestApp.js());
    }

    @Test
    public void trackEventWithOneParameterOrNone() {
        GoogleController.trackEvent("level_up", "level", "3");
        GoogleController.trackEvent("tutorial_done", "level", null);
        assertEquals(List.of("level_up", "tutorial_done"), FirebaseEvents.names);
        assertEquals("3", FirebaseEvents.params.get(0).getString("level"));
        // A null value still records the event, with an empty parameter bundle.
        assertTrue(FirebaseEvents.params.get(1).isEmpty());

        // With no activity the event is dropped, so the count stays at the two above.
        GoogleController._activity = null;
        GoogleController.trackEvent("before_start", null, null);
        assertEquals(2, FirebaseEvents.names.size());
    }
}
