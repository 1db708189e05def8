/*
 * Wraps an ironsource rewarded video behind the RewardedAd interface, following the same pattern
 * as Full. setup only reads appKey from the request extras. loadAd starts the library through
 * IronSourceBridge for rewarded video the first time it runs and registers the listener under the
 * unitId. It reports success at once when z.a().e(unitId) is true, the same check isAdReady and
 * showAd use. Otherwise loadAd returns without a further library call, so the load callback is
 * reached only when the listener's success or failure callback arrives.
 */
package com.support.ironsource;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.ironsource.c.d.b;
import com.ironsource.c.f.h;
import com.ironsource.c.x;
import com.ironsource.c.z;
import com.support.google.SdkConfig.AdRequest;
import com.support.google.ads.Ad;
import com.support.google.ads.RewardedAd;

public class Video extends RewardedAd {

    /**
     * This is separate from Full's flag, so rewarded video gets its own init call even after
     * interstitials have started the library.
     */
    private static boolean sdkInitialized = false;
    private Ad.AdLoadListener loadCallback = null;
    private Ad.AdShowListener showCallback = null;
    private boolean loadPending = false;
    private String appKey;

    /**
     * These callbacks always go to the load and show callbacks set most recently, since each
     * loadAd or showAd overwrites them.
     */
    private final h listener = new h() {
        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            if (loadCallback != null) loadCallback.onAdLoadSuccess(Video.this);
            trackLoaded();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, b ironSourceError) {
            Log.e( "Ironsource", "Ironsource load failed: instanceId: " + instanceId + ", error:" + ironSourceError.b + ", " + ironSourceError.a);
            if (loadCallback != null) loadCallback.onAdLoadFails(Video.this);
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            if (showCallback != null) showCallback.onAdShow();
            trackShown();
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            if (showCallback != null) showCallback.onAdClosed();
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, b ironSourceError) {
            if (showCallback != null) showCallback.onAdShowFails();
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            if (showCallback != null) showCallback.onAdClicked();
            trackClicked();
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            // The reward always reaches the show callback as false.
            if (showCallback != null) showCallback.onAdReward(false);
        }
    };

    @Override
    public void setup(Context context, AdRequest.AdRequestParams adRequestParams) {
        super.setup(context, adRequestParams);
        if (adRequestParams == null || adRequestParams.extras == null) {
            SdkLog.log("Unity Ads initialized failed");
            return;
        }
        this.appKey = adRequestParams.extras.optString("appKey");
        // An empty appKey ends setup early, and loadAd will still pass that appKey to init.
        if (this.appKey == null || "".equals(this.appKey)) {
            SdkLog.log("Ironsource initialized failed, gameId is empty");
            return;
        }
        SdkLog.log("Video#unity start");
    }

    @Override
    public void loadAd(Ad.AdLoadListener adLoadListener, boolean preloadAd) {
        Activity activity = SdkEnv.getActivity();
        // With no activity, the load fails at once, before the library is started.
        if (activity == null) {
            if (adLoadListener != null)
                adLoadListener.onAdLoadFails(this);
            return;
        }
        if (!sdkInitialized) {
            IronSourceBridge.init(activity, appKey, x.a_2.REWARDED_VIDEO);
            sdkInitialized = true;
        }
        // Registration repeats on every load, and a later Video with the same unitId replaces this
        // listener.
        IronSourceBridge.addRewardedListener(params.unitId, listener);
        loadPending = false;
        loadCallback = adLoadListener;
        // On this immediate path, success and trackLoaded happen synchronously and only when a
        // callback was given. If the ad is not yet ready, nothing is reported now.
        if (z.a().e(params.unitId)) {
            if (loadCallback != null) {
                loadCallback.onAdLoadSuccess(this);
                trackLoaded();
            }
        }
    }

    @Override
    public void showAd(Ad.AdShowListener adShowListener) {
        loadPending = false;
        showCallback = adShowListener;
        // The show call is made only when the same readiness check passes. Otherwise the caller
        // gets onAdShowFails at once.
        if (z.a().e(params.unitId)) {
            z.a().d(params.unitId);
        } else if (adShowListener != null)
            adShowListener.onAdShowFails();
    }

    @Override
    public boolean isAdReady() {
        return z.a().e(params.unitId);
    }
}
