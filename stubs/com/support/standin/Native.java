/*
 * Stand-in for a native ad provider module (provider "standin"): no ad network's native module is
 * here, and NativeAdPool loads com.support.<provider>.Native. Its content comes from the request's
 * extras (title, body, action); without a title it fails to load.
 */
package com.support.standin;

import com.support.google.ads.AdView;
import com.support.google.ads.NativeAd;

public class Native extends NativeAd {
    private AdView adView;

    @Override
    public void loadAd(AdLoadListener listener, boolean preload) {
        String title = params.extras.optString("title");
        if (title.isEmpty()) {
            if (listener != null) listener.onAdLoadFails(this);
            return;
        }
        adView = new AdView(title, params.extras.optString("body"), params.extras.optString("action"));
        trackLoaded();
        if (listener != null) listener.onAdLoadSuccess(this);
    }

    @Override
    public boolean isAdReady() {
        return adView != null;
    }

    @Override
    public AdView getAdView() {
        return adView;
    }
}
