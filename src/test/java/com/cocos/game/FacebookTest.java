package com.cocos.game;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.appevents.o_2;
import com.facebook.j0_2;
import com.facebook.login.d0_2;
import com.facebook.m_2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        activity = TestApp.start(true);
        a_2.setCurrent(null);
        j0_2.putProfile(new JSONObject("{\"id\": \"1001\", \"name\": \"Ann O'Neil\", \"email\": \"ann@example.com\","
                + " \"picture\": {\"data\": {\"url\": \"https://img.example/1001.png\"}}}"));
        j0_2.putProfile(new JSONObject("{\"id\": \"1002\", \"name\": \"Bo\"}"));
    }

    /** Plays the login screen: it signs the user in. */
    private static Intent signedIn(String userId) {
        return new Intent().putExtra(d0_2.EXTRA_USER_ID, userId).putExtra(d0_2.EXTRA_APPLICATION_ID, "app-1");
    }

    @Test
    public void loginAnswersWithTheUserAndTheProfile() {
        FacebookController.login("daily");
        Intent login = TestApp.finishStarted(activity, Activity.RESULT_OK, signedIn("1001"));
        assertEquals(List.of("public_profile"), login.getStringArrayListExtra(d0_2.EXTRA_PERMISSIONS));
        assertEquals(List.of("GlobalInterface.facebookLoginCallback(1, 'daily', '1001')",
                "GlobalInterface.facebookUserInfo('daily', 'Ann O\\'Neil', 'https://img.example/1001.png')"), TestApp.js());
        assertEquals("1001", a_2.d().n());
    }

    @Test
    public void cancelledLogin() {
        FacebookController.login("daily");
        TestApp.finishStarted(activity, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("GlobalInterface.facebookLoginCallback(0, 'daily', 'null')"), TestApp.js());
    }

    @Test
    public void failedLoginSendsTheEscapedError() {
        FacebookController.login("daily");
        TestApp.finishStarted(activity, Activity.RESULT_OK, new Intent().putExtra(m_2.EXTRA_ERROR, "can't connect\nretry"));
        assertEquals(List.of("GlobalInterface.facebookLoginCallback(-1, 'daily', 'com.facebook.s_2: can\\'t connect\\nretry')"),
                TestApp.js());
    }

    @Test
    public void profileOfTheSignedInUser() {
        a_2.setCurrent(new a_2("1001", "app-1", Long.MAX_VALUE));
        FacebookController.getUserInfo("rank");
        assertEquals(List.of("GlobalInterface.facebookUserInfo('rank', 'Ann O\\'Neil', 'https://img.example/1001.png')"), TestApp.js());
    }

    @Test
    public void profileFailuresAreOnlyLogged() {
        FacebookController.getUserInfo("no token");
        a_2.setCurrent(new a_2("404", "app-1", Long.MAX_VALUE));
        FacebookController.getUserInfo("unknown user");
        a_2.setCurrent(new a_2("1002", "app-1", Long.MAX_VALUE));
        FacebookController.getUserInfo("no picture");
        assertTrue(TestApp.js().isEmpty());
        assertEquals(3, TestApp.log("FacebookController").stream().filter(l -> l.startsWith("无法获取facebook用户基本信息")).count());
    }

    @Test
    public void shareAnswersWithItsResult() {
        FacebookController.share();
        Intent share = TestApp.finishStarted(activity, Activity.RESULT_OK, new Intent());
        assertEquals("https://game.example/share.html", String.valueOf(share.getParcelableExtra(m0.a_2.EXTRA_LINK)));
        FacebookController.share();
        TestApp.finishStarted(activity, Activity.RESULT_CANCELED, null);
        FacebookController.share();
        TestApp.finishStarted(activity, Activity.RESULT_OK, new Intent().putExtra(m_2.EXTRA_ERROR, "no network"));
        assertEquals(List.of("GlobalInterface.shareCallback(1)", "GlobalInterface.shareCallback(0)",
                "GlobalInterface.shareCallback(0)"), TestApp.js());
    }

    @Test
    public void trackEventWithOneParameterOrNone() {
        FacebookController.trackEvent("level_up", "level", "3");
        FacebookController.trackEvent("tutorial_done", null, "3");
        assertEquals(List.of("com.cocos.game event level_up Bundle[{level=3}]", "com.cocos.game event tutorial_done"), events());

        FacebookController._activity = null;
        FacebookController.trackEvent("before_start", null, null);
        assertEquals(2, events().size());
    }

    private static List<String> events() {
        return TestApp.log(o_2.TAG).stream().filter(line -> line.contains(" event ")).collect(Collectors.toList());
    }

    @Test
    public void signOutClearsTheToken() {
        a_2.setCurrent(new a_2("1001", "app-1", Long.MAX_VALUE));
        AppActivity.facebookSignOut();
        assertNull(a_2.d());
    }
}
