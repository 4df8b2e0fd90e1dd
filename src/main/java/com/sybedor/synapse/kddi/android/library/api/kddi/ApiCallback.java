package com.sybedor.synapse.kddi.android.library.api.kddi;

/**
 * Result of an API call: the received value, or an HTTP status (-101 offline) and a detail.
 */
public interface ApiCallback<T> {
    void onReceive(T result);

    void onError(int errorCode, String detail);
}
