/* Stand-in for the AppLovin SDK (not to be had here): the ad sizes. */
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL, BANNER
}
