package com.support.google.ads;

/**
 * A new AdConfig has autoRefresh false, Java's default.
 */
public class AdConfig {
    /** reload the ads that are not ready each time a pool is asked for one */
    public boolean autoRefresh;
}
