/*
 * Holds the library's settings: ad requests as lists of per-network parameters, and payment
 * settings as bills keyed by id.
 */
package com.support.google;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings for the library: what it requests from the ad networks and what it sells.
 */
public class SdkConfig {
    /**
     * Created eagerly, so instance() returns the same shared object on every call.
     */
    private static final SdkConfig instance = new SdkConfig();
    public PurchaseListener purchaseListener;

    public static SdkConfig instance() {
        return instance;
    }

    public interface PurchaseListener {
        void onPurchased();
    }

    public static class AdRequest {
        public List<AdRequestParams> params = new ArrayList<>();

        public static class AdRequestParams {
            public String provider;
            public String unitId;
            public String appKey;
            public String zoneId;
            public JSONObject extras;
        }
    }

    /**
     * adCount is kept apart from the number of params entries.
     */
    public static class AdRequestSettings extends AdRequest {
        public int adCount;
    }

    public static class PaymentConfig {
        /** bill id to bill */
        public Map<String, Bill> bills = new HashMap<>();
        public String publicKey;
        public String verifyUrl;
        /**
         * A flag kept beside publicKey and verifyUrl in the payment settings.
         */
        public boolean strictVerify;

        public static class Bill {
            public String sku;
            public boolean inApp;
            public float price;
        }
    }
}
