package com.jalteren.sdk.transport;

import com.android.volley.DefaultRetryPolicy;

/**
 * Retry rule for one-shot uploads: a longer timeout and no second try, so the server never gets
 * the same upload twice.
 */
public class RetryPolicy extends DefaultRetryPolicy {

    public RetryPolicy() {
        super(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
