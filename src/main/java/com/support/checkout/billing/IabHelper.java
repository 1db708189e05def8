/*
 * A client of the in-app billing v3 service. BillingServiceConnection stores the bound service on
 * the helper, checks inapp and subscription support, and sets setupDone. Inventory queries,
 * purchases and consumption require setupDone and throw once dispose has run. queryInventoryAsync
 * works on a new thread and posts its result to the main looper. A purchase spans two calls:
 * launchPurchaseFlow saves the request code, listener and item type, and handleActivityResult
 * reads them back. Purchase data is kept only when verify accepts its signature against the base64
 * public key.
 */
package com.support.checkout.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * A client of Google Play's in-app billing service (v3). The caller binds the service with a
 * BillingServiceConnection; purchase data is accepted only when its signature matches the app's
 * public key.
 */
public class IabHelper {
    /**
     * Sent as the API version in every call to the service.
     */
    static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The helper's own codes are negative, so they stay apart from the store's v3 response codes,
     * which start at 0 for OK.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * The bundle key responseCode reads.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public Context context;
    public ServiceConnection serviceConn;
    public boolean setupDone;
    public boolean debugLog;
    /**
     * Set in onServiceConnected and cleared on disconnect and on dispose.
     */
    IInAppBillingService service;
    /**
     * Decides whether subscription purchases and details are queried, and whether a subscription
     * purchase may start.
     */
    boolean subscriptionsSupported;
    /**
     * Besides the checks, a posted query result reads this, so its listener is not called after
     * dispose.
     */
    boolean disposed;
    private final String publicKey;
    /**
     * These three describe the one pending purchase; a second launch replaces the first one's
     * listener and item type.
     */
    private int requestCode;
    private String purchaseItemType;
    private OnPurchaseFinishedListener purchaseListener;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnQueryFinishedListener {
        void onQueryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void logDebug(String msg) {
        if (debugLog) SdkLog.log("IabHelper", msg);
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    public void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /** Reads the owned items (and, when asked, the products' details) off the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> inAppSkus,
                                    final List<String> subsSkus, final OnQueryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // The service calls block, so the whole query runs on its own thread.
        new Thread(() -> {
            final Inventory inventory = new Inventory();
            IabResult result;
            try {
                // The steps run in order and stop at the first non-OK code. For example, with
                // subscriptions unsupported and querySkuDetails true, only inapp purchases and
                // inapp details are asked for, and the result carries the last code seen.
                int response = queryPurchases(ITEM_TYPE_INAPP, inventory);
                if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported)
                    response = queryPurchases(ITEM_TYPE_SUBS, inventory);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
                    response = querySkuDetails(ITEM_TYPE_INAPP, inAppSkus, inventory);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && subscriptionsSupported)
                    response = querySkuDetails(ITEM_TYPE_SUBS, subsSkus, inventory);
                result = new IabResult(response, "Inventory refresh: " + response);
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult finalResult = result;
            // The result is posted to the main thread; disposed is read again there because
            // dispose may have run while the thread worked.
            SdkEnv.post(() -> {
                if (!disposed) listener.onQueryFinished(finalResult, inventory);
            });
        }).start();
    }

    private int queryPurchases(String itemType, Inventory inventory) throws RemoteException, JSONException {
        // A null token asks for the first page; each answer may carry a token for the next page,
        // and the loop ends when the token is null or empty.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
            int response = responseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Missing lists count as a bad response; the signature list is read by the same index
            // as the data list.
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                // An unverified purchase is only logged and left out of the inventory; the query
                // still succeeds.
                if (!verify(data.get(i), signatures.get(i))) {
                    logDebug("Purchase signature verification failed, skipped: " + data.get(i));
                    continue;
                }
                Purchase purchase = new Purchase(itemType, data.get(i), signatures.get(i));
                // Purchases are keyed by sku, so a later entry for the same sku replaces an
                // earlier one.
                inventory.purchaseMap.put(purchase.sku, purchase);
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, List<String> skus, Inventory inventory) throws RemoteException, JSONException {
        // skus must not be null; an empty list skips the store call and counts as OK.
        if (skus.isEmpty()) return BILLING_RESPONSE_RESULT_OK;
        Bundle query = new Bundle();
        // The ids are copied into an ArrayList because the bundle stores an ArrayList of strings.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // With no details list, a non-OK code from the store is returned as is; an OK or absent
        // code still becomes a bad response.
        if (list == null) {
            int response = responseCode(details);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        for (String json : list) {
            SkuDetails sku = new SkuDetails(itemType, json);
            inventory.skuMap.put(sku.sku, sku);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Opens the store's purchase screen; handleActivityResult ends the flow. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // A subscription is refused before the store is called, and the listener is called right
        // away on the caller's thread.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = responseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The pending state is saved only after the store returns a buy intent, and before the
            // screen starts, so handleActivityResult can match the result.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            this.purchaseItemType = itemType;
            // The result reaches the activity's onActivityResult, which has to pass it to
            // handleActivityResult to end the flow.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** Ends the purchase flow with the purchase screen's result; false when the result isn't ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Foreign request codes are rejected before the disposed and setup checks, so results that
        // are not ours never throw here.
        if (requestCode != this.requestCode) return false;
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        OnPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared so each purchase is reported once; a second result with the same
        // code returns true and reports nothing.
        purchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        // A cancel is reported as user-cancelled; any other code that is not OK, or an OK with no
        // data, is an unknown response.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else {
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null || !verify(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    // The saved item type is used because the result intent carries none.
                    purchase = new Purchase(purchaseItemType, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        if (listener != null) listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void consume(Purchase purchase) throws RemoteException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Consumes by purchase token; any code other than OK becomes an IllegalStateException
        // naming the sku.
        int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
        if (response != BILLING_RESPONSE_RESULT_OK)
            throw new IllegalStateException("Error consuming sku " + purchase.sku + ": " + response);
        logDebug("Successfully consumed sku: " + purchase.sku);
    }

    public void consumeAll(List<Purchase> purchases) {
        // Each failure is only logged, so one purchase that cannot be consumed does not stop the
        // rest.
        for (Purchase purchase : purchases) {
            try {
                consume(purchase);
            } catch (Exception e) {
                SdkLog.log("IabHelper", e.getMessage());
            }
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // setupDone is cleared and the service unbound first; disposed then makes later calls
        // throw and stops a pending query's listener.
        setupDone = false;
        if (serviceConn != null) context.unbindService(serviceConn);
        disposed = true;
        context = null;
        serviceConn = null;
        service = null;
        purchaseListener = null;
    }

    /** The response code of a bundle: absent means OK; the store may send an Integer or a Long. */
    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // A missing code counts as OK; any Number is narrowed to int, so a Long 0 and an Integer 0
        // both give OK.
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /** Checks the store's SHA1withRSA signature of the purchase data against the app's public key. */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is decoded on every call; a malformed base64 key or signature throws
            // IllegalArgumentException, which is caught below and gives false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            SdkLog.log("IabHelper", "Signature check failed: " + e);
            return false;
        }
    }

    /**
     * The connection to the billing service that Payment makes for its helper: once connected it
     * asks whether billing is supported and reports the setup's result.
     */
    public static class BillingServiceConnection implements ServiceConnection {
        private final IabHelper helper;
        private final IabHelper.OnSetupFinishedListener listener;

        public BillingServiceConnection(IabHelper helper, IabHelper.OnSetupFinishedListener listener) {
            this.helper = helper;
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after dispose is ignored, so setupDone stays false.
            if (helper.disposed) return;
            helper.logDebug("Billing service connected.");
            helper.service = IInAppBillingService.Stub.asInterface(binder);
            String packageName = helper.context.getPackageName();
            try {
                // If inapp billing is unsupported, that code is reported and setupDone stays
                // false; unsupported subscriptions only clear subscriptionsSupported.
                int response = helper.service.isBillingSupported(IabHelper.API_VERSION, packageName, IabHelper.ITEM_TYPE_INAPP);
                if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                    return;
                }
                response = helper.service.isBillingSupported(IabHelper.API_VERSION, packageName, IabHelper.ITEM_TYPE_SUBS);
                helper.subscriptionsSupported = response == IabHelper.BILLING_RESPONSE_RESULT_OK;
                helper.setupDone = true;
            } catch (RemoteException e) {
                listener.onSetupFinished(new IabResult(IabHelper.IABHELPER_REMOTE_EXCEPTION,
                        "RemoteException while setting up in-app billing."));
                return;
            }
            // Reached only when setup completed; a failure has already reported its own result and
            // returned.
            listener.onSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            helper.logDebug("Billing service disconnected.");
            // setupDone stays true, but the service is gone until the connection delivers a new
            // binder.
            helper.service = null;
        }
    }
}
