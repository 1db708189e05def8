package com.support.checkout.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The connection to the billing service that Payment makes for its helper: once connected it
 * asks whether billing is supported and reports the setup's result.
 */
public class IabHelper$1 implements ServiceConnection {
    private final IabHelper helper;
    private final IabHelper.OnSetupFinishedListener listener;

    public IabHelper$1(IabHelper helper, IabHelper.OnSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (helper.disposed) return;
        helper.logDebug("Billing service connected.");
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = helper.context.getPackageName();
        try {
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
        listener.onSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        helper.logDebug("Billing service disconnected.");
        helper.service = null;
    }
}
