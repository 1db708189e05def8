/*
 * Contract for a store billing backend. It is set up with init, then pays or queries bills by id
 * and reports each outcome to the PaymentListener. The host activity must pass the purchase
 * screen's result to onActivityResult for a purchase to finish, and call dispose when done.
 */
package com.support.google.payment;

import android.app.Activity;
import android.content.Intent;

import com.support.google.SdkConfig.PaymentConfig;

public interface PaymentSystem {

    void init(Activity activity, PaymentConfig config, PaymentListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void dispose();

    void pay(int billId, PaymentListener listener);

    /** reports whether the bill is owned; billId -1 reports every owned bill */
    void queryPurchase(int billId, PaymentListener listener);

    void setActivity(Activity activity);

    String getBillPrices();

    boolean isReady();

    ProductInfo getProductInfo(int billId);

    interface ProductInfo {
        String getId();

        String getType();

        String getPrice();

        long getPriceAmountMicros();

        String getCurrency();

        String getTitle();

        String getDescription();

        String toJson();
    }
}
