package com.support.google.payment;

/**
 * What a payment system reports to the app; bill ids are the keys of PaymentConfig.bills.
 */
public interface PaymentListener {
    void onPaymentSystemValid();

    void onPaymentSystemError(int code, String message);

    /** the products' details as JSON, by bill id */
    void onReceiveBillPrices(String pricesJson);

    void onPaymentSuccess(int billId);

    /**
     * Also used with billId -1 when queryPurchase(-1) finds nothing owned.
     */
    void onPaymentFail(int billId);

    void onPaymentCanceled(int billId);

    /** the purchase was made but the verify server refused it */
    void onPaymentConfirmFail(int billId);
}
