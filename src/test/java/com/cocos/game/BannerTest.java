/*
 * Tests the banner through the activity's static entry points and through the listener calls the
 * ad SDK would make, using a proxy ad with fixed revenue, network, format and unit values.
 * Firebase Analytics is replaced by the FirebaseEvents shadow, and its package is instrumented so
 * the shadow takes effect; the tests read back the logged event names and parameters.
 */
package com.cocos.game;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(shadows = FirebaseEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class BannerTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = TestApp.start(true);
    }

    private MaxAdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (MaxAdView) content.getChildAt(content.getChildCount() - 1);
    }

    /** An ad as the ad SDK describes a paid impression. */
    private static MaxAd paidAd() {
        return (MaxAd) Proxy.newProxyInstance(MaxAd.class.getClassLoader(), new Class<?>[] {MaxAd.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRevenue": return 0.0125;
                        case "getNetworkName": return "AppLovin";
                        case "getFormat": return MaxAdFormat.BANNER;
                        case "getAdUnitId": return "YOUR_MAX_AD_UNIT_ID";
                        // Every other MaxAd method answers null.
                        default: return null;
                    }
                });
    }

    @Test
    public void showAndHide() {
        AppActivity.bannerAdShow();
        // Showing answers JS and makes the view visible at once, with no idling of the main
        // looper.
        assertEquals(List.of("GlobalApi.bannerAdShowed()"), TestApp.js());
        assertEquals(View.VISIBLE, banner().getVisibility());

        AppActivity.bannerAdHide();
        // Hiding only takes effect once the main looper has been drained.
        TestApp.idle();
        assertEquals(View.GONE, banner().getVisibility());
        // The ad SDK warns at each stop of auto-refresh: once at the start, once at hide.
        assertEquals(2, TestApp.log("AppLovinSdk").stream().filter(line -> line.contains("Stopping auto-refresh")).count());
    }

    @Test
    public void clickReachesJs() {
        // Calls the listener method directly on the activity's banner, as the ad SDK would on a
        // click.
        AppActivity.bannerAd.onAdClicked(paidAd());
        assertEquals(List.of("GlobalApi.bannerAdClicked()"), TestApp.js());
    }

    @Test
    public void revenueIsLoggedTwice() {
        AppActivity.bannerAd.onAdRevenuePaid(paidAd());
        // One paid impression logs two events, in this order, and both carry the same parameters
        // checked below.
        assertEquals(List.of("ad_impression", "ad_revenue"), FirebaseEvents.names);
        for (Bundle params : FirebaseEvents.params) {
            assertEquals("appLovin", params.getString("ad_platform"));
            assertEquals("AppLovin", params.getString("ad_source"));
            assertEquals(MaxAdFormat.BANNER.getDisplayName(), params.getString("ad_format"));
            assertEquals("YOUR_MAX_AD_UNIT_ID", params.getString("ad_unit_name"));
            // A delta of zero demands the exact revenue double.
            assertEquals(0.0125, params.getDouble("value"), 0);
            assertEquals("USD", params.getString("currency"));
        }
    }

    @Test
    public void revenueBeforeTheBannerExistsIsNotLogged() throws Exception {
        // Reflection clears the static _mFirebaseAnalytics field, so the new BannerAd has no
        // analytics handle; the revenue call must then log nothing and not throw.
        Field analytics = BannerAd.class.getDeclaredField("_mFirebaseAnalytics");
        analytics.setAccessible(true);
        analytics.set(null, null);
        new BannerAd().onAdRevenuePaid(paidAd());
        assertTrue(FirebaseEvents.names.isEmpty());
    }
}
