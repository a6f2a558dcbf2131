/*
 * Pairs an integer error code with a message looked up in the shared MESSAGES table. Subclasses
 * add their own codes to the same table in static initializers, so a code's message can be found
 * only after its owning class has loaded. A code without a message gets a formatted fallback.
 */
package com.jalteren.sdk;

import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;

import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * This exception is thrown when SDK error occurs.
 */
public class JalterenException extends RuntimeException {

    public static final long serialVersionUID = 1L;

    public static final SparseArray<String> MESSAGES;

    public final int errorCode;

    static {
        LoggerFactory.getLogger(JalterenException.class);
        MESSAGES = new SparseArray<String>();
        MESSAGES.put(1000, "SDK is not initialized.");
        MESSAGES.put(1002, "Callback / listener parameter is required.");
        MESSAGES.put(1001, "Options parameter is required.");
        MESSAGES.put(1003, "Parameter is null or empty.");
        MESSAGES.put(1004, "Invalid geopoint value.");
        MESSAGES.put(1005, "This API is not currently supported.");
        MESSAGES.put(1006, "Received invalid response.");

        MESSAGES.put(12000, "RequestExecutor is not initialised!");
    }

    public static String messageFor(int code) {
        // An absent or empty entry gives the fallback. For example, code 42 with no entry yields
        // "Unknown error code: 42." with the number formatted in the default locale.
        String message = MESSAGES.get(code, null);

        return TextUtils.isEmpty(message) ? String.format(Locale.getDefault(), "Unknown error code: %d.", code) : message;
    }

    /**
     * Wraps the same lookup in a VolleyError, so request error paths can report SDK codes.
     */
    public static VolleyError getVolleyError(int code) {
        return new VolleyError(messageFor(code));
    }

    public JalterenException(int errorCode) {
        super(messageFor(errorCode));
        this.errorCode = errorCode;
    }

    /**
     * The given message replaces the table lookup; the code is still stored.
     */
    public JalterenException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

}
