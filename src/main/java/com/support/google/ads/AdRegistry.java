package com.support.google.ads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ads an app keeps by placement; InterstitialFetcher reads and removes them from its own thread.
 */
public class AdRegistry {
    public static final Map<String, Ad> ads = new ConcurrentHashMap<>();

    /**
     * Gives null for a placement never put or already removed.
     */
    public static Ad get(String placement) {
        return ads.get(placement);
    }
}
