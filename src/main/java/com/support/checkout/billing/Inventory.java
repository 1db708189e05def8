package com.support.checkout.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the purchases that the store reported, by sku.
 */
public class Inventory {
    public final Map<String, SkuDetails> skuMap = new HashMap<>();
    /**
     * Filled only within the billing package; it holds one purchase per sku.
     */
    final Map<String, Purchase> purchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        // null when the store reported no purchase for the sku.
        return purchaseMap.get(sku);
    }
}
