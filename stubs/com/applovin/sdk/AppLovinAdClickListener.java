/* Stand-in for the AppLovin SDK (not to be had here): a listener. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
