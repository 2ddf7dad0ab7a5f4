/*
 * Drives the billing controller through a real activity. Setup fails here and is retried, and
 * purchase updates are played by broadcasting the Play Store's PURCHASES_UPDATED intent to the
 * billing library's receiver. Each test starts with JS answers enabled and coins_100 as the
 * product being bought. It then checks the JS lines produced and how often reconnects() finds its
 * fixed log line.
 */
package com.cocos.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class BillingTest {
    /**
     * Purchase JSON with %d for purchaseState. The test using 0 expects buySuccess, and the test
     * using 4 expects no answer.
     */
    private static final String COINS = "{\"orderId\": \"GPA.3301\", \"packageName\": \"com.cocos.game\", \"productId\": \"coins_100\","
            + " \"purchaseState\": %d, \"purchaseToken\": \"token-1\"}";

    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        // The flag is cleared and then set through globalInterfaceInit, so every test runs with JS
        // answers enabled whatever an earlier test left.
        AppActivity.globalInterfaceIsInit = false;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.globalInterfaceInit();
        // The failure answers name this product, because the failed updates below carry no
        // purchase data of their own.
        GooglePayController.getInstance().buySku = "coins_100";
    }

    private static long reconnects() {
        return TestApp.log("GooglePayController").stream().filter("重新连接"::equals).count();
    }

    /** Plays the Play Store: it broadcasts a purchase update to the billing client. */
    private void purchaseUpdate(int responseCode, Integer purchaseState) {
        // In the billing library's codes, 0 is OK, 1 user cancelled, 5 developer error and 6
        // error.
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED").putExtra("RESPONSE_CODE", responseCode);
        if (purchaseState != null) {
            // Purchase data and signature lists run in parallel, one entry each.
            update.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(String.format(COINS, purchaseState))));
            update.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of("signature")));
        }
        controller.get().sendBroadcast(update);
        // Idling delivers the broadcast and any work it posts before the test looks at the
        // results.
        TestApp.idle();
    }

    @Test
    public void failedSetupIsRetriedFiveTimes() {
        assertEquals(5, GooglePayController.getInstance().countNumber);
        assertEquals(5, reconnects());
    }

    @Test
    public void buyWhileNotReadyReconnects() {
        AppActivity.buyProduct("coins_100");
        // Buying while the client is not connected starts another five attempts, for ten in all,
        // and opens no purchase screen.
        assertEquals(10, reconnects());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void purchasedIsAnsweredWithBuySuccess() {
        purchaseUpdate(0, 0);
        List<String> js = TestApp.js();
        assertEquals(1, js.size());
        // Only the prefix and suffix are checked, because the middle holds the purchase's JSON
        // text.
        assertTrue(js.get(0), js.get(0).startsWith("GlobalInterface.buySuccess('coins_100', 'GPA.3301', 'Purchase. Json: {"));
        assertTrue(js.get(0), js.get(0).endsWith("}', '')"));
    }

    @Test
    public void pendingIsNotAnswered() {
        purchaseUpdate(0, 4);
        assertTrue(TestApp.js().isEmpty());
    }

    @Test
    public void cancelledFailedAndRetriable() {
        purchaseUpdate(1, null);
        purchaseUpdate(5, null);
        // Codes 1 and 5 trigger no new attempts beyond setup's five; only 6 does, adding five
        // more.
        assertEquals(5, reconnects());
        purchaseUpdate(6, null);
        assertEquals(10, reconnects());
        assertEquals(List.of("GlobalInterface.buyCancel('coins_100', '', '')", "GlobalInterface.buyFailed('coins_100', '5', '')",
                "GlobalInterface.buyFailed('coins_100', '6', '')"), TestApp.js());
    }

    @Test
    public void restoreWhileNotReadyAnswersNothing() {
        AppActivity.restorePurchases();
        assertTrue(TestApp.js().isEmpty());
    }

    @Test
    public void destroyEndsTheConnection() {
        // After destroy the client is ended, so a later update produces no JS answer.
        controller.destroy();
        purchaseUpdate(1, null);
        assertTrue(TestApp.js().isEmpty());
    }
}
