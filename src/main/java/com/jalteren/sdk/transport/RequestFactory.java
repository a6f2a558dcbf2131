package com.jalteren.sdk.transport;

import com.android.volley.Response;

/**
 * Hands out request builders.
 */
public class RequestFactory {

    public final BuilderFactory builderFactory = new BuilderFactory();

    public static class BuilderFactory {

        public <T> JalterenRequest.Builder<T> newBuilder(Class<T> responseClass,
                Response.Listener<T> listener, Response.ErrorListener errorListener) {
            return new JalterenRequest.Builder<>(responseClass, listener, errorListener);
        }
    }
}
