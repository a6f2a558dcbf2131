package com.jalteren.sdk;

/**
 * Receives the answer of an SDK call, or its error.
 */
public interface IDataResponseListener<T> {
    void onResult(T result);

    void onError(Error error);
}
