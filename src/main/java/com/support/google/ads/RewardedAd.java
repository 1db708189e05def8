package com.support.google.ads;

/**
 * An interstitial that rewards the user through AdShowListener.onAdReward.
 */
public abstract class RewardedAd extends InterstitialAd {
}
