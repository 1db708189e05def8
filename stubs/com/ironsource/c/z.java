/* Stand-in for the IronSource SDK (not to be had here), under the obfuscated names that com.support.ironsource calls:
 * the SDK's singleton. A load reports ready, or failed when the app key is empty; a show reports
 * opened then closed (rewarded too, for video); a rewarded instance loads by itself once asked
 * about after init. */
package com.ironsource.c;

import android.app.Activity;

import com.ironsource.c.d.b;
import com.ironsource.c.d.c;
import com.ironsource.c.f.g;
import com.ironsource.c.f.h;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class z {
    private static final z instance = new z();
    /** the current activity */
    public Activity i_2;
    /** the log, which hands its lines to the listener in f.c */
    public final c f = new c();
    public final c e_3 = f;
    /** the lifecycle managers */
    public ai b_3 = new ai();
    public ai c_3 = new ai();
    public ai d_3 = new ai();
    public m n = new m();
    public o o_2 = new o();
    public m p = new m();
    public o q = new o();
    final Map<x.a_2, String> appKeys = new HashMap<>();
    g interstitialListener;
    h rewardedListener;
    private final Set<String> interstitialReady = ConcurrentHashMap.newKeySet();
    private final Set<String> rewardedReady = ConcurrentHashMap.newKeySet();

    public static z a() {
        return instance;
    }

    /** loads an interstitial */
    public void f(String instanceId) {
        String appKey = appKeys.get(x.a_2.INTERSTITIAL);
        if (appKey == null || appKey.isEmpty()) {
            interstitialListener.onInterstitialAdLoadFailed(instanceId, new b(508, "init failed: app key is empty"));
        } else {
            interstitialReady.add(instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        }
    }

    /** shows an interstitial */
    public void g(String instanceId) {
        interstitialReady.remove(instanceId);
        interstitialListener.onInterstitialAdOpened(instanceId);
        interstitialListener.onInterstitialAdClosed(instanceId);
    }

    /** whether an interstitial is ready */
    public boolean h(String instanceId) {
        return interstitialReady.contains(instanceId);
    }

    /** shows a rewarded video */
    public void d(String instanceId) {
        rewardedReady.remove(instanceId);
        rewardedListener.onRewardedVideoAdOpened(instanceId);
        rewardedListener.onRewardedVideoAdRewarded(instanceId);
        rewardedListener.onRewardedVideoAdClosed(instanceId);
    }

    /** whether a rewarded video is available; once rewarded video is initialized, asking loads one */
    public boolean e(String instanceId) {
        boolean available = rewardedReady.contains(instanceId);
        String appKey = appKeys.get(x.a_2.REWARDED_VIDEO);
        if (!available && appKey != null) {
            if (appKey.isEmpty()) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, new b(508, "init failed: app key is empty"));
            } else {
                rewardedReady.add(instanceId);
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        }
        return available;
    }
}
