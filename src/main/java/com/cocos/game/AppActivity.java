/*
 * Launcher activity of the Cocos game. Creation sets up the JNI helper, the Facebook and Google
 * controllers, the billing client and the banner, and every activity result is forwarded to both
 * login controllers. The static entry points reach those instances through static fields, so
 * calling one that uses a field before onCreate has run throws a NullPointerException. Each new
 * activity replaces the stored instances.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The launcher activity: creates and joins the controllers and the banner. The static methods
 * below are the entry points that the game's JS calls through the engine's bridge.
 */
public class AppActivity extends CocosActivity {
    /** False until JS says its GlobalInterface is ready; answers to JS are dropped before. */
    public static boolean globalInterfaceIsInit = false;

    private static FacebookController facebookController;
    private static GoogleController googleController;
    static BannerAd bannerAd;

    /**
     * The order is the helper first, then the login controllers, then billing, and the banner
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameJniHelper.getInstance().init(this);
        facebookController = new FacebookController(this);
        googleController = new GoogleController(this);
        // The billing client opened here is closed in onDestroy; BillingTest checks that a
        // purchase update arriving after destroy yields no JS answer.
        GooglePayController.getInstance().createClient(this);
        bannerAd = new BannerAd();
        bannerAd.createBannerAd(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both controllers, Facebook first, whatever its request code.
        facebookController.onActivityResult(requestCode, resultCode, data);
        googleController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The billing connection is ended before the engine's own teardown runs.
        GooglePayController.getInstance().endClient();
        super.onDestroy();
    }

    public static String getDeviceModel() {
        // Build.MODEL is the end-user-visible model name of the device.
        return Build.MODEL;
    }

    // JS calls this once its GlobalInterface is ready.
    public static void globalInterfaceInit() {
        globalInterfaceIsInit = true;
    }

    public static void bannerAdShow() {
        bannerAd.bannerAdShow();
    }

    public static void bannerAdHide() {
        bannerAd.bannerAdHide();
    }

    public static void buyProduct(String productId) {
        GooglePayController.getInstance().queryProduct(productId);
    }

    public static void restorePurchases() {
        GooglePayController.getInstance().queryPurchaseTransactions();
    }

    public static void googleSignOut() {
        googleController.signOut();
    }

    public static void facebookSignOut() {
        facebookController.signOut();
    }
}
