/*
 * Stand-in for the Play Store behind the billing service. It sells the products it is given,
 * signs purchase data with its own key pair (publicKey() is what the app's PaymentConfig.publicKey
 * gets) and answers unpaid: a purchase is owned only when its owner's own call, finishPurchase,
 * completes the purchase screen. consumePurchase removes an owned purchase.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInStore extends IInAppBillingService.Stub {
    private final Context context;
    private final KeyPair keys;
    /** sku to its details, with "type" */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** sku to { type, purchase data, signature, token } */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    /** sku, type and payload of the purchase screen last opened */
    private String[] pending;
    private int orders;

    public StandInStore(Context context) throws GeneralSecurityException {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keys = generator.generateKeyPair();
    }

    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public void addProduct(String sku, String type, String price, long priceMicros, String currency,
                           String title, String description) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                .put("title", title).put("description", description));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject product = products.get(sku);
            if (product != null && type.equals(product.optString("type"))) details.add(product.toString());
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        JSONObject product = products.get(sku);
        if (product == null || !type.equals(product.optString("type"))) return response(4);
        if (owned.containsKey(sku)) return response(7);
        pending = new String[]{sku, type, developerPayload};
        Bundle answer = response(0);
        // The intent opens no purchase screen. The purchase finishes only when finishPurchase is
        // called, where Play's own screen finishes it after the user pays.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (!type.equals(entry.getValue()[0])) continue;
            skus.add(entry.getKey());
            data.add(entry.getValue()[1]);
            signatures.add(entry.getValue()[2]);
        }
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next()[3].equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    /**
     * Completes the purchase screen last opened: the item is owned from now on, and the returned
     * data is what the screen hands to the app's onActivityResult.
     */
    public Intent finishPurchase() throws GeneralSecurityException, JSONException {
        String sku = pending[0];
        String data = new JSONObject().put("orderId", "order." + ++orders).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", pending[2]).put("purchaseToken", "token." + orders).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(sku, new String[]{pending[1], data, signature, "token." + orders});
        pending = null;
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
