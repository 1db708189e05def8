/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * the interstitial listener. */
package com.ironsource.c.f;

import com.ironsource.c.d.b;

public interface g {
    void onInterstitialAdReady(String instanceId);

    void onInterstitialAdLoadFailed(String instanceId, b error);

    void onInterstitialAdOpened(String instanceId);

    void onInterstitialAdClosed(String instanceId);

    void onInterstitialAdShowFailed(String instanceId, b error);

    void onInterstitialAdClicked(String instanceId);
}
