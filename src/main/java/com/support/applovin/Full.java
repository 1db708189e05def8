/*
 * Wraps an AppLovin interstitial as the host SDK's InterstitialAd. setup initializes the SDK with
 * the configured app key and creates one interstitial dialog that reports clicks and display
 * events back to this object. loadAd asks the ad service for an ad, adReceived keeps it in the ad
 * field, showAd renders it through the dialog, and adHidden clears it. The ad field is the state
 * that links loading to showing and holds at most one ad at a time.
 */
package com.support.applovin;

import android.content.Context;
import android.util.Log;

import com.android.common.SdkLog;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.support.google.SdkConfig.AdRequest;
import com.support.google.ads.Ad;
import com.support.google.ads.InterstitialAd;

public class Full extends InterstitialAd implements
        AppLovinAdClickListener,
        AppLovinAdDisplayListener,
        AppLovinAdLoadListener {

    private Ad.AdLoadListener loadListener = null;
    private Ad.AdShowListener showListener = null;
    private AppLovinInterstitialAdDialog interstitialDialog;
    /**
     * Last received ad; non-null from adReceived until adHidden clears it, and showAd renders only
     * this.
     */
    private AppLovinAd ad;

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        this.ad = appLovinAd;
        if (loadListener != null)
            loadListener.onAdLoadSuccess(this);
        trackLoaded();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (loadListener != null)
            loadListener.onAdLoadFails(this);
    }


    @Override
    public void setup(Context ctx, AdRequest.AdRequestParams params) {
        super.setup(ctx, params);
        if (ctx == null) {
            Log.e("Applovin", "Applovin created failed, context is null");
            // Without a context nothing is initialized and the dialog stays null.
            return;
        }
        try {
            AppLovinSdkSettings configuration = new AppLovinSdkSettings();
            AppLovinSdk sdk = AppLovinSdk.getInstance(params.appKey, configuration, ctx);
            sdk.initializeSdk();
            this.interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
            this.interstitialDialog.setAdLoadListener(this);
            this.interstitialDialog.setAdClickListener(this);
            this.interstitialDialog.setAdDisplayListener(this);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        SdkLog.log("Full#Applovin start");
    }

    @Override
    public void loadAd(Ad.AdLoadListener listener, boolean show) {
        if (context == null) {
            Log.e("Applovin", "Activity is null, not able to load");
            return;
        }
        // Stored before the request so adReceived or failedToReceiveAd can report to this
        // listener.
        loadListener = listener;
        AppLovinAdService adService = AppLovinSdk.getInstance(context).getAdService();
        // Without a zone id any interstitial-sized ad is requested; otherwise the next ad for that
        // zone.
        if (params.zoneId == null) {
            adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
        } else {
            adService.loadNextAdForZoneId(params.zoneId, this);
        }
    }

    @Override
    public void showAd(Ad.AdShowListener listener) {
        showListener = listener;
        if (ad != null) {
            interstitialDialog.showAndRender(ad);
        } else if (showListener != null) {
            showListener.onAdShowFails();
        }
    }

    @Override
    public boolean isAdReady() {
        // Both must hold, so an ad that was already shown and hidden counts as not ready.
        return interstitialDialog.isAdReadyToDisplay() && ad != null;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (showListener != null)
            showListener.onAdClicked();

        trackClicked();
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        if (showListener != null)
            showListener.onAdShow();
        trackShown();
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (showListener != null) {
            showListener.onAdClosed();
        }
        synchronized (this) {
            // Clearing the ad makes each loaded ad show once; another loadAd is needed before the
            // next showAd.
            this.ad = null;
        }
    }
}
