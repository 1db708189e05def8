/*
 * An Ad that is shown on demand and reports through an AdShowListener.
 */
package com.support.google.ads;

public abstract class InterstitialAd extends Ad {
    public abstract void showAd(AdShowListener listener);
}
