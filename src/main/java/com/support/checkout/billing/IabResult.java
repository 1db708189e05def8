package com.support.checkout.billing;

/**
 * The outcome of a billing operation: a v3 response code (0 is OK) or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
    /**
     * 0 is OK; other codes come from the store, or are IabHelper's negative codes.
     */
    public final int response;
    public final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Only 0 counts as success.
     */
    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + response + " " + message;
    }
}
