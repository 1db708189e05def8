/* Stand-in for the AppLovin SDK (not to be had here): the banner's view, a plain View; its ads load through
 * AppLovinAdService, and renderAd draws nothing and reports the ad displayed. */
package com.applovin.adview;

import android.content.Context;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {
    private AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
    }

    /**
     * Ignores the listener, as setAdLoadListener does; AppLovin calls both.
     */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAutoDestroy(boolean autoDestroy) {
    }

    public void renderAd(AppLovinAd ad) {
        if (displayListener != null)
            displayListener.adDisplayed(ad);
    }

    public void destroy() {
    }
}
