/*
 * Base for one provider's ad. setup stores the context and request params that subclasses load
 * with. The protected track methods log an ad event through Analytics, labelled with the concrete
 * class name and params.unitId. setup must come first, since tracking reads params and throws
 * NullPointerException without it.
 */
package com.support.google.ads;

import android.content.Context;

import com.support.google.SdkConfig.AdRequest.AdRequestParams;
import com.support.google.analytics.Analytics;

/**
 * One ad of one provider, set up from the app's request params.
 */
public abstract class Ad {
    protected Context context;
    protected AdRequestParams params;

    public interface AdLoadListener {
        void onAdLoadSuccess(Ad ad);

        void onAdLoadFails(Ad ad);
    }

    public interface AdShowListener {
        void onAdShow();

        void onAdShowFails();

        void onAdClicked();

        void onAdClosed();

        void onAdReward(boolean rewarded);
    }

    public void setup(Context context, AdRequestParams params) {
        this.context = context;
        this.params = params;
    }

    public abstract void loadAd(AdLoadListener listener, boolean preload);

    public abstract boolean isAdReady();

    protected void trackLoaded() {
        track("loaded");
    }

    protected void trackShown() {
        track("shown");
    }

    protected void trackClicked() {
        track("clicked");
    }

    private void track(String action) {
        // For a Full with unit id full, trackShown logs category ad, action shown, label
        // "com.support.applovin.Full full" and value 0.
        Analytics.get().logEvent("ad", action, getClass().getName() + " " + params.unitId, 0);
    }
}
