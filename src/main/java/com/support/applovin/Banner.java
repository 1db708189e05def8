/*
 * Wraps an AppLovin banner as the host SDK's BannerAd. setup gets an AppLovin SDK instance for the
 * configured app key and initializes it. loadAd builds a fresh banner view and asks the ad service
 * for the next ad in the configured zone. adReceived renders that ad into the view and reports
 * success. setup must run first, because loadAd uses the sdk, context and params it stores; the
 * host reads the rendered banner through getView.
 */
package com.support.applovin;

import android.content.Context;
import android.view.View;

import com.android.common.SdkLog;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.support.google.SdkConfig.AdRequest;
import com.support.google.ads.Ad;
import com.support.google.ads.BannerAd;
import com.support.google.ads.InterstitialAd;

public class Banner extends InterstitialAd implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, BannerAd {
    private AppLovinSdk sdk;
    /**
     * True only from a successful adReceived until the next destroy, load or failure; isAdReady
     * returns it.
     */
    boolean adLoaded;
    private AppLovinAdView adView;
    private Ad.AdLoadListener loadListener = null;
    private Ad.AdShowListener showListener = null;

    @Override
    public void setup(Context ctx, AdRequest.AdRequestParams params) {
        super.setup(ctx, params);
        try {
            sdk = AppLovinSdk.getInstance(params.appKey, new AppLovinSdkSettings(), ctx);
            sdk.initializeSdk();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadAd(Ad.AdLoadListener listener, boolean show) {
        try {
            // Discards any earlier banner so each instance keeps one view; errors from that
            // teardown are logged and the load goes on.
            destroy();
        } catch (Exception | Error ignore) {
            ignore.printStackTrace();
        }
        // Stored before the request so the result callbacks on this object can report to it.
        this.loadListener = listener;
        try {
            adView = new AppLovinAdView(sdk, AppLovinAdSize.BANNER, context);
            adView.setAdClickListener(this);
            adView.setAdDisplayListener(this);
            adView.setAdLoadListener(this);
            // With auto destroy off, the view is released only when destroy is called.
            adView.setAutoDestroy(false);
            // The result arrives in adReceived or failedToReceiveAd on this object; if building
            // the view or request throws, the listener is told at once.
            sdk.getAdService().loadNextAdForZoneId(params.zoneId, this);
        } catch (Exception ignore) {
            if (listener != null)
                listener.onAdLoadFails(this);
        }
    }

    @Override
    public void showAd(Ad.AdShowListener listener) {
        showListener = listener;
    }

    @Override
    public View getView() {
        return adView;
    }

    @Override
    public boolean isAdReady() {
        return adLoaded;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adLoaded = false;
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        SdkLog.log("Banner#facebook ok");
        // The view may already be gone after a later load or destroy; then the ad is only marked
        // as loaded.
        if (adView != null)
            adView.renderAd(ad);
        adLoaded = true;
        if (loadListener != null)
            loadListener.onAdLoadSuccess(this);
        trackLoaded();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        SdkLog.log("Banner#Applovin error: " + errorCode);
        adLoaded = false;
        if (loadListener != null)
            loadListener.onAdLoadFails(this);
    }


    @Override
    public void adClicked(AppLovinAd ad) {
        trackClicked();
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        trackShown();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
    }
}
