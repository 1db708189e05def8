/* Stand-in for the AppLovin SDK (not to be had here): a load reports adReceived after initializeSdk, failedToReceiveAd
 * before it or with an empty key. */
package com.applovin.sdk;

import android.text.TextUtils;

public class AppLovinAdService {
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    /**
     * Answers before returning, unlike AppLovin, which calls back after a network load.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        if (sdk.initialized && !TextUtils.isEmpty(sdk.key)) {
            listener.adReceived(new AppLovinAd());
        } else {
            listener.failedToReceiveAd(-1);
        }
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        loadNextAd(null, listener);
    }
}
