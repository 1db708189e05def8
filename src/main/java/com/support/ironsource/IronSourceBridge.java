package com.support.ironsource;

import android.app.Activity;

import com.ironsource.c.d.b;
import com.ironsource.c.f.g;
import com.ironsource.c.f.h;
import com.ironsource.c.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one static router per ad type and dispatches SDK callbacks by instance id to the listener
 * last registered for it.
 */
public class IronSourceBridge {

    private static Map<String, g> interstitialListeners =
            new HashMap<String, g>();
    private static Map<String, h> rewardedListeners =
            new HashMap<String, h>();
    private static boolean initialized = false;


    /**
     * Synchronized so concurrent first loads from Full and Video do not interleave SDK
     * initialization.
     */
    public static synchronized void init(Activity activity, String appKey, x.a_2 ad_unit) {

        x.a(activity, appKey, ad_unit);
        initialized = true;

        // route callbacks of the initialized unit to the listener registered for each instance id
        if (x.a_2.INTERSTITIAL.equals(ad_unit)) {
            // Only the router for the unit being initialized is installed, so each type's router
            // is set once its first load runs.
            x.a(interstitialRouter);
        }
        if (x.a_2.REWARDED_VIDEO.equals(ad_unit)) {
            x.a(rewardedRouter);
        }
    }

    public static void addInterstitialListener(String instanceId, g listener) {
        // The maps are plain HashMaps written here without locking and read from SDK callbacks;
        // registration is meant to happen from the ad loaders.
        interstitialListeners.put(instanceId, listener);
    }

    public static void addRewardedListener(String instanceId, h listener) {
        rewardedListeners.put(instanceId, listener);
    }

    private static final g interstitialRouter = new g() {
        @Override
        public void onInterstitialAdReady(String s) {
            // Events for ids with no registered listener are dropped.
            if (interstitialListeners.containsKey(s)) {
                interstitialListeners.get(s).onInterstitialAdReady(s);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String s, b e) {
            if (interstitialListeners.containsKey(s)) {
                interstitialListeners.get(s).onInterstitialAdLoadFailed(s, e);
            }
        }

        @Override
        public void onInterstitialAdOpened(String s) {
            if (interstitialListeners.containsKey(s)) {
                interstitialListeners.get(s).onInterstitialAdOpened(s);
            }
        }

        @Override
        public void onInterstitialAdClosed(String s) {
            if (interstitialListeners.containsKey(s)) {
                interstitialListeners.get(s).onInterstitialAdClosed(s);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(String s, b e) {
            if (interstitialListeners.containsKey(s)) {
                interstitialListeners.get(s).onInterstitialAdShowFailed(s, e);
            }
        }

        @Override
        public void onInterstitialAdClicked(String s) {
            if (interstitialListeners.containsKey(s)) {
                interstitialListeners.get(s).onInterstitialAdClicked(s);
            }
        }
    };

    private static final h rewardedRouter = new h() {
        @Override
        public void onRewardedVideoAdLoadSuccess(String s) {
            // As with interstitials, events for unregistered ids are dropped.
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdLoadSuccess(s);
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String s, b e) {
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdLoadFailed(s, e);
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String s) {
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdOpened(s);
            }
        }

        @Override
        public void onRewardedVideoAdClosed(String s) {
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdClosed(s);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String s, b e) {
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdShowFailed(s, e);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String s) {
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdClicked(s);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String s) {
            if (rewardedListeners.containsKey(s)) {
                rewardedListeners.get(s).onRewardedVideoAdRewarded(s);
            }
        }
    };
}
