/*
 * Tests the Facebook controller through its static calls, with GraphRequest shadowed by
 * FacebookGraph so the test can see each Graph request and answer it. Login and share screens are
 * played through TestApp.finishStarted, which gets the intent the SDK started and a function
 * building the result intent from it. The controller's replies are read as JS lines from
 * TestApp.js(). Each test begins with the app started, no current access token and an empty
 * request list.
 */
package com.cocos.game;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
@Config(shadows = FacebookGraph.class)
public class FacebookTest {
    /**
     * The reply's name holds an apostrophe, to check how single quotes are escaped in the JS
     * string.
     */
    private static final String ANN = "{\"id\": \"1001\", \"name\": \"Ann O'Neil\","
            + " \"picture\": {\"data\": {\"url\": \"https://img.example/1001.png\"}}}";
    private AppActivity activity;

    @Before
    public void start() {
        activity = TestApp.start(true);
        // Clears any token left by an earlier test, so every test starts signed out.
        AccessToken.setCurrentAccessToken(null);
        FacebookGraph.sent.clear();
    }

    /**
     * A token for the SDK's own application id that holds only public_profile.
     */
    private static AccessToken token(String userId) {
        return new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId, Set.of("public_profile"), null, null,
                AccessTokenSource.WEB_VIEW, null, null, null);
    }

    private static LoginClient.Request loginRequest(Intent started) {
        // The SDK stores its LoginClient.Request in a bundle under REQUEST_KEY of the intent it
        // starts.
        return started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    /** Plays the login screen: it finishes with this outcome of the request that it was started with. */
    private Intent finishLogin(int resultCode, String userId, String error) {
        // finishStarted returns the intent the SDK started, which callers read back.
        return TestApp.finishStarted(activity, resultCode, started -> {
            LoginClient.Request login = loginRequest(started);
            // An error takes precedence over a user id; with neither, the result is a cancel.
            LoginClient.Result result = error != null ? LoginClient.Result.createErrorResult(login, error, null)
                    : userId != null ? LoginClient.Result.createTokenResult(login, token(userId))
                    : LoginClient.Result.createCancelResult(login, null);
            return new Intent().putExtra(LoginFragment.RESULT_KEY, result);
        });
    }

    /** Plays Facebook's Graph API: it answers the app's last request with this body. */
    private static void answerGraph(String body) throws Exception {
        // Only the most recent request is answered. The response is built with no connection, and
        // its body is parsed as JSON.
        GraphRequest request = FacebookGraph.sent.get(FacebookGraph.sent.size() - 1);
        // Calls the request's callback directly on this thread, then idles so any posted work
        // runs.
        request.getCallback().onCompleted(new GraphResponse(request, null, body, new JSONObject(body)));
        TestApp.idle();
    }

    @Test
    public void loginAnswersWithTheUserAndTheProfile() throws Exception {
        FacebookController.login("daily");
        Intent login = finishLogin(Activity.RESULT_OK, "1001", null);
        assertTrue(loginRequest(login).getPermissions().contains("public_profile"));
        assertEquals("1001", AccessToken.getCurrentAccessToken().getUserId());
        // A successful login sends one Graph request to "me"; answering it adds a second JS line
        // with the profile.
        assertEquals("me", FacebookGraph.sent.get(0).getGraphPath());
        answerGraph(ANN);
        // The name reaches JS with its apostrophe as \' inside single quotes.
        assertEquals(List.of("GlobalInterface.facebookLoginCallback(1, 'daily', '1001')",
                "GlobalInterface.facebookUserInfo('daily', 'Ann O\\'Neil', 'https://img.example/1001.png')"), TestApp.js());
    }

    @Test
    public void cancelledLogin() {
        FacebookController.login("daily");
        finishLogin(Activity.RESULT_CANCELED, null, null);
        // A cancel reports code 0 and gives the user id as the text 'null'.
        assertEquals(List.of("GlobalInterface.facebookLoginCallback(0, 'daily', 'null')"), TestApp.js());
    }

    @Test
    public void failedLoginSendsTheEscapedError() {
        FacebookController.login("daily");
        finishLogin(Activity.RESULT_OK, null, "can't connect\nretry");
        // An error reports -1, with apostrophes and newlines escaped for the JS string literal.
        assertEquals(List.of("GlobalInterface.facebookLoginCallback(-1, 'daily', "
                + "'can\\'t connect\\nretry')"), TestApp.js());
    }

    @Test
    public void profileOfTheSignedInUser() throws Exception {
        AccessToken.setCurrentAccessToken(token("1001"));
        FacebookController.getUserInfo("rank");
        // The profile request asks for id, name and a large picture.
        assertEquals("id,name,picture.type(large)", FacebookGraph.sent.get(0).getParameters().getString("fields"));
        answerGraph(ANN);
        assertEquals(List.of("GlobalInterface.facebookUserInfo('rank', 'Ann O\\'Neil', 'https://img.example/1001.png')"), TestApp.js());
    }

    @Test
    public void profileFailuresAreOnlyLogged() throws Exception {
        // Three failures are expected: the call without a token, the real send of the second
        // request, which cannot reach the server, and the test's answer, which lacks a picture.
        FacebookController.getUserInfo("no token");
        AccessToken.setCurrentAccessToken(token("1002"));
        FacebookController.getUserInfo("no picture");
        answerGraph("{\"id\": \"1002\", \"name\": \"Bo\"}");
        // Polls for up to about five seconds, as one failure comes from the SDK's own send on its
        // own schedule.
        for (int i = 0; i < 100 && failures() < 3; i++) {
            Thread.sleep(50);
        }
        assertTrue(TestApp.js().isEmpty());
        assertEquals(3, failures());
    }

    /** Profile failures logged: here the SDK's own requests fail, as Facebook cannot be reached. */
    private static long failures() {
        // Counts lines under the FacebookController tag that start with a fixed prefix.
        return TestApp.log("FacebookController").stream().filter(l -> l.startsWith("无法获取facebook用户基本信息")).count();
    }

    @Test
    public void shareAnswersWithItsResult() {
        Bundle posted = new Bundle();
        posted.putString("post_id", "1001_7");
        FacebookController.share();
        // The first share posts an id and succeeds. The link is read from the params of the intent
        // that was started.
        Intent share = TestApp.finishStarted(activity, Activity.RESULT_OK,
                started -> NativeProtocol.createProtocolResultIntent(started, posted, null));
        Bundle link = NativeProtocol.getMethodArgumentsFromIntent(share).getBundle("params");
        assertEquals("https://game.example/share.html", link.getString("link"));
        FacebookController.share();
        TestApp.finishStarted(activity, Activity.RESULT_CANCELED,
                started -> NativeProtocol.createProtocolResultIntent(started, null, new FacebookOperationCanceledException()));
        FacebookController.share();
        // An error result also answers 0, the same as a cancel.
        TestApp.finishStarted(activity, Activity.RESULT_OK,
                started -> NativeProtocol.createProtocolResultIntent(started, null, new FacebookException("no network")));
        assertEquals(List.of("GlobalInterface.shareCallback(1)", "GlobalInterface.shareCallback(0)",
                "GlobalInterface.shareCallback(0)"), TestApp.js());
    }

    @Test
    public void trackEventWithOneParameterOrNone() throws Exception {
        // Debug mode with APP_EVENTS logging makes the SDK log each created event as JSON, which
        // is read back below.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookController.trackEvent("level_up", "level", "3");
        // A null parameter name logs the event with no parameter, even though a value is given.
        FacebookController.trackEvent("tutorial_done", null, "3");
        // With no activity the event is dropped, so only two events appear.
        FacebookController._activity = null;
        FacebookController.trackEvent("before_start", null, null);

        List<JSONObject> events = new ArrayList<>();
        for (String line : TestApp.log("FacebookSDK.AppEvents")) {
            if (line.startsWith("Created app event")) {
                // The event JSON is cut from the first '{' to the last '}' of the line.
                events.add(new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1)));
            }
        }
        assertEquals(2, events.size());
        assertEquals("level_up", events.get(0).getString("_eventName"));
        assertEquals("3", events.get(0).getString("level"));
        assertEquals("tutorial_done", events.get(1).getString("_eventName"));
        assertFalse(events.get(1).has("level"));
    }

    @Test
    public void signOutClearsTheToken() {
        AccessToken.setCurrentAccessToken(token("1001"));
        AppActivity.facebookSignOut();
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
