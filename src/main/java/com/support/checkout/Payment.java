/*
 * Implements the host SDK's payment system on top of the in-app billing helper. init maps each
 * configured bill id to its product id, binds the billing service, then queries product details to
 * publish a JSON price list and mark the system ready. pay launches a purchase flow for one bill
 * and, on success, can verify the receipt with a remote URL before reporting success and consuming
 * one-time products. queryPurchase restores owned purchases, for one bill or for all, through the
 * same verification step. The maps filled in init link numeric bill ids, product ids and product
 * details for all later calls.
 */
package com.support.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.checkout.billing.IabHelper;
import com.support.checkout.billing.IabResult;
import com.support.checkout.billing.Inventory;
import com.support.checkout.billing.Purchase;
import com.support.checkout.billing.SkuDetails;
import com.support.google.SdkConfig;
import com.support.google.SdkConfig.PaymentConfig;
import com.support.google.analytics.Analytics;
import com.support.google.payment.PaymentListener;
import com.support.google.payment.PaymentSystem;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Payment implements PaymentSystem {

    /**
     * Set only after the first inventory query with details succeeds; isReady returns it.
     */
    private boolean checkoutReady;
    /**
     * Weakly held so this object does not keep the activity alive; pay fails once it has been
     * collected, until setActivity supplies another.
     */
    private WeakReference<Activity> activityRef;
    IabHelper billing;
    PaymentConfig config;
    /**
     * Stays the empty object until the detail query succeeds; getBillPrices returns whatever it
     * holds.
     */
    private String billPricesJson = "{}";
    /**
     * Product details by numeric bill id, filled only for products the detail query returned.
     */
    SparseArray<SkuDetails> purchasesById = new SparseArray<>();
    /**
     * Reverse lookup from product id to bill id, used when reporting results and when finding
     * details during verification.
     */
    HashMap<String, Integer> billIdsBySku = new HashMap<>();
    /**
     * Product ids split by type for billing queries; each bill goes into exactly one list
     * according to its inApp flag.
     */
    private ArrayList<String> inAppSkus = new ArrayList<>();
    private ArrayList<String> subsSkus = new ArrayList<>();

    @Override
    public void init(Activity activity, PaymentConfig config, final PaymentListener listener) {
        Log.w("AndroidSdk", "Checkout payment initialize start");
        // The listener receives every setup result, so a null one is refused before anything is
        // bound.
        if (listener == null)
            throw new RuntimeException("pay listener is empty");
        this.activityRef = new WeakReference<>(activity);
        this.config = config;
        // 初始化需要的skus
        for (Map.Entry<String, PaymentConfig.Bill> entry : this.config.bills.entrySet()) {
            PaymentConfig.Bill skuInfo = entry.getValue();
            // Bill keys must be decimal integers: key "3" maps its sku to bill id 3, while a
            // non-numeric key throws here and aborts init.
            billIdsBySku.put(skuInfo.sku, Integer.parseInt(entry.getKey()));
            if (skuInfo.inApp) {
                inAppSkus.add(skuInfo.sku);
            } else {
                subsSkus.add(skuInfo.sku);
            }
        }

        billing = new IabHelper(activity.getApplicationContext(), config.publicKey);
        billing.checkNotDisposed();
        billing.debugLog = SdkLog.debug();
        final IabHelper helper = this.billing;
        IabHelper.OnSetupFinishedListener setupListener = new IabHelper.OnSetupFinishedListener() {
            @Override
            public final void onSetupFinished(IabResult setupResult) {
                if (setupResult.isSuccess()) {
                    try {
                        // The first argument requests product details as well as owned purchases,
                        // which the price list below needs.
                        billing.queryInventoryAsync(true, inAppSkus, subsSkus, new IabHelper.OnQueryFinishedListener() {
                            @Override
                            public final void onQueryFinished(IabResult purchaseResult, Inventory result) {
                                if (purchaseResult.isSuccess()) {
                                    checkoutReady = true;
                                    // JSON is built by hand: each product found adds
                                    // "billId":{details} followed by a comma.
                                    StringBuffer skus = new StringBuffer("{");
                                    for (Map.Entry<String, PaymentConfig.Bill> entry : config.bills.entrySet()) {
                                        PaymentConfig.Bill skuInfo = entry.getValue();
                                        try {
                                            SkuDetails purchase = result.skuMap.get(skuInfo.sku);
                                            // Bills whose product is missing from the details
                                            // result are left out of both the price JSON and
                                            // purchasesById.
                                            if (purchase != null) {
                                                skus.append("\"");
                                                skus.append(entry.getKey());
                                                skus.append("\":");
                                                skus.append(toProductInfo(purchase).toJson());
                                                skus.append(",");
                                                purchasesById.put(Integer.parseInt(entry.getKey()), purchase);
                                            }
                                        } catch (Exception ignore) {
                                            ignore.printStackTrace();
                                        }
                                    }
                                    // Drops the trailing comma: with two products the buffer ends
                                    // in a comma at the last index, which is removed before the
                                    // closing brace; with none the buffer is just the opening
                                    // brace, lastIndexOf gives -1, and the result is {}.
                                    int length = skus.length() - 1;
                                    if (skus.lastIndexOf(",") == length) {
                                        skus.deleteCharAt(length);
                                    }
                                    billPricesJson = skus.append("}").toString();
                                    // Readiness is announced before the prices, so the listener
                                    // sees onPaymentSystemValid first.
                                    listener.onPaymentSystemValid();
                                    listener.onReceiveBillPrices(billPricesJson);
                                } else {
                                    listener.onPaymentSystemError(purchaseResult.response, purchaseResult.message);
                                }
                            }
                        });

                    } catch (Exception | Error ex) {
                        ex.printStackTrace();
                        // The exception's hash code is passed as the error code, together with its
                        // message.
                        listener.onPaymentSystemError(ex.hashCode(), ex.getMessage());
                    }
                } else {
                    Log.e("AndroidSdk", "Purchase system failed" + setupResult.response + ", message: " + setupResult.message);
                    listener.onPaymentSystemError(setupResult.response, setupResult.message);
                }
            }
        };
        helper.checkNotDisposed();
        // Setup may run only once per helper; a second attempt throws.
        if (helper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        } else {
            helper.logDebug("Starting in-app billing setup.");
            // The connection object receives the bind result and calls setupListener, which
            // continues with the inventory query above.
            helper.serviceConn = new IabHelper.BillingServiceConnection(helper, setupListener);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package restricts the bind to that package, and queryIntentServices
            // checks that a service resolves before binding.
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> intentServices = helper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (intentServices != null && !intentServices.isEmpty()) {
                helper.context.bindService(serviceIntent, helper.serviceConn, Context.BIND_AUTO_CREATE);
            } else {
                // When no billing service resolves, setup fails synchronously through the same
                // listener, so the caller gets onPaymentSystemError with this result.
                setupListener.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Forwards the purchase screen's result so the helper can finish the flow started in
            // pay; failures are logged to analytics, not thrown.
            billing.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
            Analytics.get().logEvent("payment-fails?",
                    "requestCode " + requestCode + " resultCode " + resultCode,
                    ex.getMessage(), 0);
        }
    }

    @Override
    public void dispose() {
        try {
            billing.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(final int billId, final PaymentListener listener) {
        try {
            // An unknown bill id gives null here; the analytics block swallows the resulting
            // exception, and the later inApp check throws into the outer catch, which reports
            // onPaymentFail.
            final PaymentConfig.Bill skuInfo = config.bills.get(String.valueOf(billId));
            try {
                SkuDetails productDetails = purchasesById.get(billId);
                if (productDetails != null) {
                    // Takes the number out of the formatted price: "$4.99" matches from the first
                    // digit and yields "4.99" for parseFloat.
                    String regEx = "(\\d+.*\\d*)";
                    String priceStr = productDetails.price;
                    Matcher m = Pattern.compile(regEx).matcher(priceStr);
                    if (m.find()) {
                        priceStr = m.group();
                    }
                    Analytics.get().logCheckout(productDetails.currencyCode, true, Float.parseFloat(priceStr), skuInfo.sku);
                } else {
                    // Without queried details, the configured price and USD are logged instead.
                    Analytics.get().logCheckout("USD", false, skuInfo.price, skuInfo.sku);
                }
            } catch (Exception | Error ignore) {
                ignore.printStackTrace();
            }

            Activity activity = activityRef.get();
            if (activity != null) {
                SdkLog.log("Payment#checkout launch... " + billId);
                IabHelper.OnPurchaseFinishedListener checkoutListener = new IabHelper.OnPurchaseFinishedListener() {
                    @Override
                    public final void onPurchaseFinished(IabResult result, final Purchase purchase) {
                        if (result.isSuccess()) {
                            // Verification decides the outcome: on success a one-time product is
                            // consumed so it can be bought again, then success is reported;
                            // subscriptions are never consumed.
                            Callback callback = new Callback() {
                                @Override
                                public final void onSuccess() {
                                    if (skuInfo.inApp) {
                                        try {
                                            billing.consume(purchase);
                                        } catch (Exception ignore) {
                                            ignore.printStackTrace();
                                        }
                                    }
                                    listener.onPaymentSuccess(billId);
                                }

                                @Override
                                public final void onFailure() {
                                    listener.onPaymentConfirmFail(billId);
                                }
                            };
                            // Confirmation can finish synchronously when no verify URL is set, so
                            // the listener may hear success before the analytics below run.
                            confirmPurchaseInfo(purchase, callback);
                            try {
                                if (SdkConfig.instance().purchaseListener != null) {
                                    SdkConfig.instance().purchaseListener.onPurchased();
                                }
                                // These analytics need details from init's query; if they are
                                // missing the exception is swallowed and only the logging is
                                // skipped.
                                SkuDetails productDetails = purchasesById.get(billId);
                                String regEx = "(\\d+.*\\d*)";
                                String priceStr = productDetails.price;
                                Matcher m = Pattern.compile(regEx).matcher(priceStr);
                                if (m.find()) {
                                    priceStr = m.group();
                                }
                                Analytics.get().logPurchase(skuInfo.sku, Float.parseFloat(priceStr), productDetails.currencyCode);
                                if ("subs".equals(purchase.itemType)) {
                                    Analytics.get().logSubscription(skuInfo.sku, purchase.orderId, productDetails.currencyCode, Float.parseFloat(priceStr));
                                }
                            } catch (Exception | Error ignore) {
                                ignore.printStackTrace();
                            }
                        } else if (result.response == IabHelper.IABHELPER_USER_CANCELLED) {
                            listener.onPaymentCanceled(billId);
                        } else {
                            // Response code 7 is handled as a completed purchase: the purchase
                            // listener fires, a one-time product is consumed, and success is
                            // reported without the verification step.
                            if (result.response == 7) {
                                if (SdkConfig.instance().purchaseListener != null) {
                                    SdkConfig.instance().purchaseListener.onPurchased();
                                }
                                if (skuInfo.inApp) {
                                    // Without a purchase object the owned purchase is looked up
                                    // through queryPurchase, which verifies, consumes and reports
                                    // for this bill.
                                    if (purchase == null) {
                                        queryPurchase(billId, listener);
                                        return;
                                    }
                                    try {
                                        billing.consume(purchase);
                                    } catch (Exception ignore) {
                                        ignore.printStackTrace();
                                    }
                                }
                                listener.onPaymentSuccess(billId);
                            } else {
                                listener.onPaymentFail(billId);
                            }
                        }
                    }
                };

                if (skuInfo.inApp) {
                    // Each product type uses its own request code, which returns through
                    // onActivityResult to the helper.
                    billing.launchPurchaseFlow(activity, skuInfo.sku, "inapp", 44975, checkoutListener, "");
                } else {
                    billing.launchPurchaseFlow(activity, skuInfo.sku, "subs", 44976, checkoutListener, "");
                }
            } else {
                // Turned into onPaymentFail by the catch below.
                throw new RuntimeException("activity is null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            SdkLog.log("Payment#checkout error: " + ex.getMessage() + " \n" + "bill: " + billId);
            if (listener != null)
                listener.onPaymentFail(billId);
        }
    }

    @Override
    public void queryPurchase(final int billId, final PaymentListener listener) {
        // A bill id of -1 restores every configured product instead of one bill.
        final boolean handleAll = billId == -1;
        try {
            final ArrayList<String> inAppSkus;
            final ArrayList<String> subsSkus;
            if (handleAll) {
                // 处理所有的订单
                inAppSkus = this.inAppSkus;
                subsSkus = this.subsSkus;
            } else {
                // 单个订单处理
                inAppSkus = new ArrayList<>();
                subsSkus = new ArrayList<>();
                PaymentConfig.Bill skuInfo = config.bills.get(String.valueOf(billId));
                if (skuInfo.inApp) {
                    inAppSkus.add(skuInfo.sku);
                } else {
                    subsSkus.add(skuInfo.sku);
                }
            }

            // Passing false queries owned purchases only, without product details.
            billing.queryInventoryAsync(false, inAppSkus, subsSkus, new IabHelper.OnQueryFinishedListener() {
                // Number of owned one-time purchases whose verification has not finished yet.
                private int pendingCount = 0;
                private ArrayList<Purchase> purchasesToConsume = new ArrayList<>();

                // consumes the collected purchases once every pending confirmation has finished
                final synchronized void finishOne() {
                    // Each verification, success or failure, calls this once; when the count
                    // reaches zero all purchases verified so far are consumed together.
                    // Synchronized, so concurrent calls cannot lose a decrement or a queued
                    // purchase.
                    if (--pendingCount <= 0) {
                        try {
                            billing.checkNotDisposed();
                            billing.checkSetupDone("consume");
                            billing.consumeAll(purchasesToConsume);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public final void onQueryFinished(IabResult purchaseResult, Inventory result) {
                    if (purchaseResult.isSuccess()) {
                        boolean billingHasBeenPurchased = false;
                        // Owned purchases are counted in a first pass before any verification
                        // starts; because confirmPurchaseInfo can call back at once, counting
                        // while verifying would let the first callback drop the count to zero and
                        // consume early.
                        for (String sku : inAppSkus) {
                            int itemBillId = billIdsBySku.get(sku);
                            if (result.hasPurchase(sku)) {
                                billingHasBeenPurchased = true;
                                pendingCount++;
                            } else {
                                // not purchased
                                if (!handleAll)
                                    listener.onPaymentFail(itemBillId);
                            }
                        }
                        for (String sku : inAppSkus) {
                            int itemBillId = billIdsBySku.get(sku);
                            if (result.hasPurchase(sku)) {
                                final Purchase purchase = result.getPurchase(sku);
                                Callback callback = new Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        // Only verified one-time purchases are queued for
                                        // consumption; rejected ones are counted down but kept.
                                        purchasesToConsume.add(purchase);
                                        finishOne();
                                        listener.onPaymentSuccess(itemBillId);
                                    }

                                    @Override
                                    public final void onFailure() {
                                        finishOne();
                                        listener.onPaymentConfirmFail(itemBillId);
                                    }
                                };
                                confirmPurchaseInfo(purchase, callback);
                            }
                        }

                        // Owned subscriptions are verified too, but nothing is consumed for them.
                        for (String sku : subsSkus) {
                            int itemBillId = billIdsBySku.get(sku);
                            if (result.hasPurchase(sku)) {
                                billingHasBeenPurchased = true;
                                Callback callback = new Callback() {
                                    @Override
                                    public final void onSuccess() {
                                        listener.onPaymentSuccess(itemBillId);
                                    }

                                    @Override
                                    public final void onFailure() {
                                        listener.onPaymentConfirmFail(itemBillId);
                                    }
                                };
                                confirmPurchaseInfo(result.getPurchase(sku), callback);
                            } else {
                                if (!handleAll)
                                    listener.onPaymentFail(itemBillId);
                            }
                        }
                        // When restoring all and nothing is owned, one failure with bill id -1 is
                        // reported.
                        if (handleAll && !billingHasBeenPurchased) {
                            listener.onPaymentFail(billId);
                        }
                    } else {
                        // A failed query reports the requested bill id, which is -1 for a full
                        // restore.
                        listener.onPaymentFail(billId);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while preparing the query, such as an unknown single bill id, ends in
            // onPaymentFail.
            listener.onPaymentFail(billId);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        // Replaces the activity that later pay calls launch from.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public String getBillPrices() {
        return billPricesJson;
    }

    @Override
    public boolean isReady() {
        return checkoutReady;
    }

    @Override
    public PaymentSystem.ProductInfo getProductInfo(int billId) {
        try {
            SkuDetails details = purchasesById.get(billId);
            if (details == null)
                return null;
            return toProductInfo(details);
        } catch (Exception | Error ignore) {
            return null;
        }
    }

    /**
     * Each getter reads productDetails at call time instead of copying its values.
     */
    private PaymentSystem.ProductInfo toProductInfo(final SkuDetails productDetails) {
        return new PaymentSystem.ProductInfo() {
            @Override
            public final String getId() {
                return productDetails.sku;
            }

            @Override
            public final String getType() {
                return productDetails.type;
            }

            @Override
            public final String getPrice() {
                return productDetails.price;
            }

            @Override
            public final long getPriceAmountMicros() {
                return productDetails.priceAmountMicros;
            }

            @Override
            public final String getCurrency() {
                return productDetails.currencyCode;
            }

            @Override
            public final String getTitle() {
                return productDetails.title.trim();
            }

            @Override
            public final String getDescription() {
                return productDetails.description.trim();
            }

            @Override
            public final String toJson() {
                // price_amount is the micros value divided by one million, so 990000 becomes 0.99.
                return "{" +
                        "\"id\":" + "\"" + productDetails.sku + "\", " +
                        "\"type\":" + "\"" + productDetails.type + "\", " +
                        "\"price\":" + "\"" + productDetails.price + "\", " +
                        "\"price_amount\":" + productDetails.priceAmountMicros / 1000000f + ", " +
                        "\"currency\":" + "\"" + productDetails.currencyCode + "\", " +
                        "\"title\":" + "\"" + getTitle() + "\", " +
                        "\"desc\":" + "\"" + getDescription() + "\"" +
                        "}";
            }
        };
    }

    private void confirmPurchaseInfo(final Purchase purchase, final Callback callback) {
        // With no verify URL every purchase counts as confirmed, and the callback runs before this
        // method returns.
        if (TextUtils.isEmpty(config.verifyUrl)) {
            callback.onSuccess();
            return;
        }
        try {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("uuid", SdkEnv.getUUID());
            try {
                // Any failure while building sku_json is caught here and replaced by the
                // exception's message.
                PaymentSystem.ProductInfo productInfo = getProductInfo(billIdsBySku.get(purchase.sku));
                parameters.put("sku_json", URLEncoder.encode(productInfo.toJson()));
            } catch (Exception ignore) {
                ignore.printStackTrace();
                parameters.put("sku_json", URLEncoder.encode(ignore.getLocalizedMessage()));
            }
            parameters.put("packageName", SdkEnv.env().packageName);
            parameters.put("jsonData", URLEncoder.encode(purchase.originalJson));
            parameters.put("signature", URLEncoder.encode(purchase.signature));
            // The server's reply goes to OnPostCallBack, which turns it into a call on the local
            // callback.
            SdkCache.cache().requestUrl(-1, config.verifyUrl, parameters
                    , false, new Payment.OnPostCallBack(callback));
        } catch (Exception e) {
            e.printStackTrace();
            // If building the request throws, strictVerify decides: strict mode rejects the
            // purchase, lenient mode accepts it.
            if (config.strictVerify) {
                callback.onFailure();
            } else {
                callback.onSuccess();
            }
        }
    }

    /**
     * Adapts the network callback to the local Callback: a reply of "200" confirms, "failed"
     * rejects, and any other number, such as "500", still confirms.
     */
    private static class OnPostCallBack implements com.support.checkout.Callback {

        private Callback callback;

        OnPostCallBack(Callback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(String data) {
            try {
                // "failed" is no number: it takes the not-200 branch instead of throwing
                int httpCode = TextUtils.equals(data, "failed") ? -1 : Integer.parseInt(data);
                if (httpCode == 200) {
                    callback.onSuccess();
                } else {
                    if (TextUtils.equals(data, "failed")) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess();
                    }
                }
            } catch (Exception e) {
                // A non-numeric reply other than "failed" throws in parseInt and is logged here,
                // and neither callback method runs.
                e.printStackTrace();
            }
        }

        @Override
        public final void onFailure(int code, String msg) {
            // A failed request always rejects, whatever strictVerify says.
            callback.onFailure();
        }
    }

    /**
     * Outcome of receipt verification, delivered by confirmPurchaseInfo directly or through
     * OnPostCallBack.
     */
    interface Callback {
        void onSuccess();

        void onFailure();
    }
}
