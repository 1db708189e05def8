/*
 * Wraps an ironsource interstitial behind the InterstitialAd interface. setup reads appKey from
 * the request extras and installs a log listener that forwards the library's log lines to SdkLog.
 * loadAd starts the library through IronSourceBridge the first time it runs, then registers this
 * ad's listener under its unitId. It reports success at once when z.a().h(unitId) is true, the
 * same check isAdReady uses, and otherwise calls z.a().f(unitId). The listener field turns library
 * callbacks into calls on the load and show callbacks passed most recently, plus tracking.
 */
package com.support.ironsource;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.ironsource.c.d.b;
import com.ironsource.c.d.e;
import com.ironsource.c.f.g;
import com.ironsource.c.x;
import com.ironsource.c.z;
import com.support.google.SdkConfig.AdRequest;
import com.support.google.ads.Ad;
import com.support.google.ads.InterstitialAd;

public class Full extends InterstitialAd {

    /**
     * This flag is static, so all Full instances share it and the interstitial init runs once.
     * Video keeps its own flag.
     */
    private static boolean sdkInitialized = false;
    private Ad.AdLoadListener loadCallback;
    private Ad.AdShowListener showCallback;
    private String appKey;

    @Override
    public void setup(Context context, AdRequest.AdRequestParams adRequestParams) {
        super.setup(context, adRequestParams);
        if (adRequestParams == null || adRequestParams.extras == null) {
            SdkLog.log("Ironsource initialized failed");
            return;
        }
        this.appKey = adRequestParams.extras.optString("appKey");
        // A missing or empty appKey ends setup before the log listener is installed, yet loadAd
        // still goes on to pass this appKey to init.
        if (this.appKey == null || "".equals(this.appKey)) {
            Log.e("IronSource", "Ironsource Ads initialized failed, appKey is empty");
            return;
        }

        e logListener = new e() {
            @Override
            public void b(com.ironsource.c.d.c.a_2 level, String tag, int code) {
                SdkLog.log(level.name(), tag);
            }
        };
        z sdk = z.a();
        sdk.f.c = logListener;
        sdk.e_3.a(com.ironsource.c.d.c.a_2.API,
                "setLogListener(LogListener:" + logListener.getClass().getSimpleName() + ")", 1);
        SdkLog.log("Full#ironsource start");
    }

    @Override
    public void loadAd(Ad.AdLoadListener adLoadListener, boolean preloadAd) {
        Activity activity = SdkEnv.getActivity();
        // With no activity, the load fails at once, before any library call.
        if (activity == null) {
            if (adLoadListener != null)
                adLoadListener.onAdLoadFails(this);
            return;
        }
        if (!sdkInitialized) {
            IronSourceBridge.init(activity, appKey, x.a_2.INTERSTITIAL);
            sdkInitialized = true;
        }
        // Registration repeats on every load, and a later Full with the same unitId replaces this
        // listener in the bridge's map.
        IronSourceBridge.addInterstitialListener(params.unitId, listener);
        // Only the latest listener is kept, so callbacks from an earlier load reach whichever
        // listener was passed last.
        loadCallback = adLoadListener;
        if (z.a().h(params.unitId)) {
            if (loadCallback != null) {
                // On this immediate path, trackLoaded runs only when a callback was given, whereas
                // onInterstitialAdReady tracks in every case.
                loadCallback.onAdLoadSuccess(Full.this);
                trackLoaded();
            }
        } else {
            z.a().f(params.unitId);
        }
    }

    @Override
    public void showAd(Ad.AdShowListener adShowListener) {
        showCallback = adShowListener;
        // The show call is made only when the same readiness check passes. Otherwise the caller is
        // told at once that the show failed.
        if (z.a().h(params.unitId)) {
            z.a().g(params.unitId);
        } else if (adShowListener != null)
            adShowListener.onAdShowFails();
    }

    @Override
    public boolean isAdReady() {
        return z.a().h(params.unitId);
    }

    /**
     * The bridge calls these methods for this ad's unitId, and each forwards to the current
     * callback only if one is set.
     */
    private g listener = new g() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            if (loadCallback != null) loadCallback.onAdLoadSuccess(Full.this);
            trackLoaded();
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, b ironSourceError) {
            Log.e( "IronSource", "Ironsource load failed: instanceId: " + instanceId + ", error:" + ironSourceError.b + ", " + ironSourceError.a);
            if (loadCallback != null) loadCallback.onAdLoadFails(Full.this);
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if (showCallback != null) showCallback.onAdShow();
            trackShown();
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if (showCallback != null) showCallback.onAdClosed();
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, b ironSourceError) {
            if (showCallback != null) showCallback.onAdShowFails();
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            if (showCallback != null) showCallback.onAdClicked();
            trackClicked();
        }
    };

}
