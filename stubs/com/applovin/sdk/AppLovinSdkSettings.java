/* Stand-in for the AppLovin SDK (not to be had here): the SDK's settings; the library sets none. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
