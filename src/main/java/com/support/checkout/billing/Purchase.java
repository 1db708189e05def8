/*
 * Parses one signed purchase's JSON into its order id, sku and token, and keeps the raw JSON and
 * the signature next to them.
 */
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it (INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE).
 */
public class Purchase {
    public final String itemType;
    public final String orderId;
    public final String sku;
    public final String token;
    public final String originalJson;
    public final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.orderId = o.optString("orderId");
        // productId is required and throws JSONException when absent, while the optString fields
        // become empty strings.
        this.sku = o.getString("productId");
        this.token = o.optString("purchaseToken");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }
}
