package com.support.checkout;

/**
 * The answer of a network request: the body, or an HTTP error code (-1 when the server can't be
 * reached) and its message.
 */
public interface Callback {
    void onSuccess(String data);

    /**
     * When the request comes through SdkCache this runs on the main thread; -1 means no HTTP
     * response arrived.
     */
    void onFailure(int code, String message);
}
