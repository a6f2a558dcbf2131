package com.jalteren.sdk.activityrecognition;

import com.android.volley.VolleyError;

import g.b.b.k_2;

/**
 * Error listener for park_event; failures are not passed on to callers.
 */
public class ParkEventErrorListener implements k_2.a
{
    @Override
    public void onErrorResponse(VolleyError error)
    {
    }
}
