/*
 * Parses one product's JSON from the store into typed fields; only productId is required, and
 * getString throws JSONException without it.
 */
package com.support.checkout.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, from one entry of the store's DETAILS_LIST.
 */
public class SkuDetails {
    public final String sku;
    public final String type;
    public final String price;
    public final long priceAmountMicros;
    public final String currencyCode;
    public final String title;
    public final String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.sku = o.getString("productId");
        // Without a "type" field, the item type the query was made with is used.
        this.type = o.optString("type", itemType);
        this.price = o.optString("price");
        // Amounts are in micros, so 990000 is 0.99; an absent field gives 0.
        this.priceAmountMicros = o.optLong("price_amount_micros");
        this.currencyCode = o.optString("price_currency_code");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }
}
