/* Stand-in for the AppLovin SDK (not to be had here): a loaded ad. */
package com.applovin.sdk;

public class AppLovinAd {
}
