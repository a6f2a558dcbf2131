package com.jalteren.sdk.transport;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * An error the server reported in the body of its answer: its status id and user message.
 */
public class ServerResponseError extends VolleyError {

    public final int errorCode;
    public final String message;

    public ServerResponseError(NetworkResponse response, int errorCode, String message) {
        super(response);
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
