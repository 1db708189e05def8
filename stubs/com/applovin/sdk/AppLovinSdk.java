/* Stand-in for the AppLovin SDK (not to be had here): one SDK instance per key; getInstance(context) gives the one
 * last asked for by key. Its ads load only after initializeSdk and with a key. */
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();
    private static AppLovinSdk current;
    final String key;
    boolean initialized;
    private final AppLovinAdService adService = new AppLovinAdService(this);

    private AppLovinSdk(String key) {
        this.key = key;
    }

    public static synchronized AppLovinSdk getInstance(String key, AppLovinSdkSettings settings, Context context) {
        current = instances.computeIfAbsent(key, AppLovinSdk::new);
        return current;
    }

    /**
     * Null until a keyed getInstance, unlike AppLovin, which reads its key from the manifest.
     */
    public static synchronized AppLovinSdk getInstance(Context context) {
        return current;
    }

    public void initializeSdk() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
