/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * the rewarded video listener. */
package com.ironsource.c.f;

import com.ironsource.c.d.b;

public interface h {
    void onRewardedVideoAdLoadSuccess(String instanceId);

    void onRewardedVideoAdLoadFailed(String instanceId, b error);

    void onRewardedVideoAdOpened(String instanceId);

    void onRewardedVideoAdClosed(String instanceId);

    void onRewardedVideoAdShowFailed(String instanceId, b error);

    void onRewardedVideoAdClicked(String instanceId);

    void onRewardedVideoAdRewarded(String instanceId);
}
