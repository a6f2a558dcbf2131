/*
 * Converts a Volley error into a message, an optional server error code and one of three coarse
 * types for API callbacks; toString renders the type, then the code when set, then the message.
 */
package com.jalteren.sdk;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalteren.sdk.transport.ServerResponseError;

/**
 * Wraps a Volley error reported to API callbacks.
 *
 */
public class Error {

    /**
     * Error types
     */
    public enum Type {
        NETWORK_ERROR,
        SDK_ERROR,
        SERVER_ERROR
    }

    /**
     * The most detailed error description
     */
    public String message = "";

    /**
     * Server error code; Integer.MIN_VALUE when not set
     */
    public int errorCode = Integer.MIN_VALUE;

    /**
     * Error type
     */
    public Type type = Type.SDK_ERROR;

    public Error(VolleyError volleyError) {
        message = volleyError.getLocalizedMessage();

        // Branches are tested in order and the first match wins; only ServerResponseError supplies
        // errorCode, and its own message replaces the localized one.
        if (volleyError instanceof ServerResponseError) {
            ServerResponseError sre = (ServerResponseError) volleyError;
            errorCode = sre.errorCode;
            type = Type.SERVER_ERROR;
            message = sre.message;
        } else if (volleyError instanceof NetworkError || volleyError instanceof TimeoutError) {
            type = Type.NETWORK_ERROR;
        } else if (volleyError instanceof ServerError) {
            type = Type.SERVER_ERROR;
        } else {
            type = Type.SDK_ERROR;
        }

        // Example: a TimeoutError with no message becomes NETWORK_ERROR with the message
        // TimeoutError.
        if (message == null) {
            message = volleyError.getClass().getSimpleName();
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type);
        sb.append(": ");
        // Example: SERVER_ERROR: 404: Not found when a code is set, or NETWORK_ERROR: TimeoutError
        // when it is not.
        if (errorCode != Integer.MIN_VALUE) {
            sb.append(errorCode);
            sb.append(": ");
        }
        sb.append(message);
        return sb.toString();
    }

}
