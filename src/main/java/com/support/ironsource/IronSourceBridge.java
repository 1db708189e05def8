/*
 * Routes ironsource callbacks, which arrive through one listener per ad type, to listeners
 * registered per instance id. init calls x.a with the app key and ad unit type, then passes the
 * matching router to x.a. Full and Video register their own listeners with addInterstitialListener
 * or addRewardedListener on each load. Each router method looks up the instance id and forwards
 * the call with the same arguments, and drops it when no listener is registered for that id.
 */
package com.support.ironsource;

import android.app.Activity;

import com.ironsource.c.d.b;
import com.ironsource.c.f.g;
import com.ironsource.c.f.h;
import com.ironsource.c.x;

import java.util.HashMap;
import java.util.Map;

public class IronSourceBridge {

    /**
     * The maps are keyed by instance id, and a second put for the same id replaces the earlier
     * listener.
     */
    private static Map<String, g> interstitialListeners =
            new HashMap<String, g>();
    private static Map<String, h> rewardedListeners =
            new HashMap<String, h>();
    private static boolean initialized = false;


    /**
     * The synchronized keyword serializes concurrent init calls. Full and Video each call this
     * once for their own ad type, guarded by their own static flags.
     */
    public static synchronized void init(Activity activity, String appKey, x.a_2 adUnit) {

        x.a(activity, appKey, adUnit);
        initialized = true;

        // route callbacks of the initialized unit to the listener registered for each instance id
        if (x.a_2.INTERSTITIAL.equals(adUnit)) {
            // Only the router for the given type is passed on, so rewarded callbacks have no
            // router until init runs with REWARDED_VIDEO.
            x.a(interstitialRouter);
        }
        if (x.a_2.REWARDED_VIDEO.equals(adUnit)) {
            x.a(rewardedRouter);
        }
    }

    /**
     * A listener stays in the map until another put for the same id replaces it.
     */
    public static void addInterstitialListener(String instanceId, g listener) {
        interstitialListeners.put(instanceId, listener);
    }

    public static void addRewardedListener(String instanceId, h listener) {
        rewardedListeners.put(instanceId, listener);
    }

    private static final g interstitialRouter = new g() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            // Callbacks for instance ids that were never registered are dropped without notice.
            if (interstitialListeners.containsKey(instanceId)) {
                interstitialListeners.get(instanceId).onInterstitialAdReady(instanceId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, b ironSourceError) {
            // The error object is forwarded unchanged to the instance's listener.
            if (interstitialListeners.containsKey(instanceId)) {
                interstitialListeners.get(instanceId).onInterstitialAdLoadFailed(instanceId, ironSourceError);
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if (interstitialListeners.containsKey(instanceId)) {
                interstitialListeners.get(instanceId).onInterstitialAdOpened(instanceId);
            }
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if (interstitialListeners.containsKey(instanceId)) {
                interstitialListeners.get(instanceId).onInterstitialAdClosed(instanceId);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, b ironSourceError) {
            if (interstitialListeners.containsKey(instanceId)) {
                interstitialListeners.get(instanceId).onInterstitialAdShowFailed(instanceId, ironSourceError);
            }
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            if (interstitialListeners.containsKey(instanceId)) {
                interstitialListeners.get(instanceId).onInterstitialAdClicked(instanceId);
            }
        }
    };

    /**
     * This mirrors the interstitial router, with one extra method for the reward event.
     */
    private static final h rewardedRouter = new h() {
        @Override
        public void onRewardedVideoAdLoadSuccess(String instanceId) {
            if (rewardedListeners.containsKey(instanceId)) {
                rewardedListeners.get(instanceId).onRewardedVideoAdLoadSuccess(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String instanceId, b ironSourceError) {
            if (rewardedListeners.containsKey(instanceId)) {
                rewardedListeners.get(instanceId).onRewardedVideoAdLoadFailed(instanceId, ironSourceError);
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String instanceId) {
            if (rewardedListeners.containsKey(instanceId)) {
                rewardedListeners.get(instanceId).onRewardedVideoAdOpened(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String instanceId) {
            if (rewardedListeners.containsKey(instanceId)) {
                rewardedListeners.get(instanceId).onRewardedVideoAdClosed(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, b ironSourceError) {
            if (rewardedListeners.containsKey(instanceId)) {
                rewardedListeners.get(instanceId).onRewardedVideoAdShowFailed(instanceId, ironSourceError);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String instanceId) {
            if (rewardedListeners.containsKey(instanceId)) {
                rewardedListeners.get(instanceId).onRewardedVideoAdClicked(instanceId);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId) {
            if (rewardedListeners.containsKey(instanceId)) {
                // The reward is forwarded as received, and Video turns it into onAdReward(false).
                rewardedListeners.get(instanceId).onRewardedVideoAdRewarded(instanceId);
            }
        }
    };
}
