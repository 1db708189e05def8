/*
 * Singleton that writes each purchase, subscription and ad event as one SdkLog line under the tag
 * Analytics, with the fields joined by spaces.
 */
package com.support.google.analytics;

import com.android.common.SdkLog;

/**
 * The library's events; no analytics service is linked, so each one is a line in the log.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics get() {
        return instance;
    }

    public void logCheckout(String currency, boolean priced, float price, String sku) {
        // A priced value of false marks a price taken from config. For example, coins, 0.99 and
        // USD give "checkout coins 0.99 USD (config price)".
        SdkLog.log("Analytics", "checkout " + sku + " " + price + " " + currency + (priced ? "" : " (config price)"));
    }

    public void logPurchase(String sku, float price, String currency) {
        SdkLog.log("Analytics", "purchase " + sku + " " + price + " " + currency);
    }

    public void logSubscription(String sku, String orderId, String currency, float price) {
        SdkLog.log("Analytics", "subscription " + sku + " " + orderId + " " + price + " " + currency);
    }

    public void logEvent(String category, String action, String label, long value) {
        SdkLog.log("Analytics", category + " " + action + " " + label + " " + value);
    }
}
