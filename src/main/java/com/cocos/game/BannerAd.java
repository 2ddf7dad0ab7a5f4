/*
 * Manages one banner ad view anchored at the bottom of the screen, reports its clicks and reveals
 * to the game's JavaScript, and reports its revenue to Firebase Analytics. createBannerAd must run
 * first: it builds the view, attaches it to the activity, starts the first load and leaves the
 * banner hidden with auto-refresh stopped. bannerAdShow and bannerAdHide then toggle visibility
 * and refresh on the UI thread. The activity and the analytics instance are static, so every
 * instance shares them and the latest createBannerAd call replaces them.
 */
package com.cocos.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BannerAd implements MaxAdViewAdListener, MaxAdRevenueListener {
    private static final String LOG_TAG = "BannerAd";
    private static AppActivity _activity;
    private static FirebaseAnalytics _mFirebaseAnalytics;
    /**
     * Set by createBannerAd; bannerAdShow and bannerAdHide dereference it, so they depend on that
     * call having run.
     */
    private MaxAdView adView = null;

    public void bannerAdHide() {
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.GONE);
                adView.stopAutoRefresh();
            }
        });
    }

    public void bannerAdShow() {
        JSPluginUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The JS notification is queued to the GL thread, where script evaluation runs, so
                // it can fire after the view below is already visible.
                JSPluginUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        CocosJavascriptJavaBridge.evalString("GlobalApi.bannerAdShowed()");
                    }
                });
                adView.setVisibility(View.VISIBLE);
                adView.startAutoRefresh();
            }
        });
    }

    void createBannerAd(AppActivity activity) {
        _activity = activity;
        _mFirebaseAnalytics = FirebaseAnalytics.getInstance(_activity);

        adView = new MaxAdView("YOUR_MAX_AD_UNIT_ID", _activity);
        // This instance receives both the ad events and the revenue events, so onAdClicked and
        // onAdRevenuePaid below get this view's callbacks.
        adView.setListener(this);
        adView.setRevenueListener(this);

        // Stretch to the width of the screen
        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The adaptive height is queried, but a fixed 50dp height is used
        int heightPx = MaxAdFormat.BANNER.getAdaptiveSize(_activity).getHeight();
        heightPx = AppLovinSdkUtils.dpToPx(_activity, 50);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, heightPx);
        // 设置Banner广告的展示位置为底部居中
        lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
        _activity.addContentView(adView, lp);

        // Load the first ad
        adView.loadAd();
        // Hidden right after the load starts, so the banner stays off screen until bannerAdShow;
        // stopping auto-refresh stops a hidden banner from rotating ads.
        adView.setVisibility(View.GONE);
        adView.stopAutoRefresh();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
        JSPluginUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("GlobalApi.bannerAdClicked()");
            }
        });
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Skipped when createBannerAd has not run, because the analytics instance is only obtained
        // there. One payment logs two events, ad_impression and ad_revenue, with identical
        // parameters; for example, a revenue of 0.002 gives value 0.002 and currency USD in each.
        if (_mFirebaseAnalytics != null) {
            double revenue = ad.getRevenue(); // In USD

            Bundle impressionParameters = new Bundle();
            impressionParameters.putString("ad_platform", "appLovin");
            impressionParameters.putString("ad_source", ad.getNetworkName());
            impressionParameters.putString("ad_format", ad.getFormat().getDisplayName());
            impressionParameters.putString("ad_unit_name", ad.getAdUnitId());
            impressionParameters.putDouble("value", revenue);
            impressionParameters.putString("currency", "USD");
            _mFirebaseAnalytics.logEvent("ad_impression", impressionParameters);

            Bundle revenueParameters = new Bundle();
            revenueParameters.putString("ad_platform", "appLovin");
            revenueParameters.putString("ad_source", ad.getNetworkName());
            revenueParameters.putString("ad_format", ad.getFormat().getDisplayName());
            revenueParameters.putString("ad_unit_name", ad.getAdUnitId());
            revenueParameters.putDouble("value", revenue);
            revenueParameters.putString("currency", "USD");
            _mFirebaseAnalytics.logEvent("ad_revenue", revenueParameters);
        }
    }
}
