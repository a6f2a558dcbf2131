/*
 * Error callback for the park_event request; it ignores every error it receives.
 */
package com.jalteren.sdk.activityrecognition;

import com.android.volley.VolleyError;

import com.android.volley.Response;

public class ParkEventErrorListener implements Response.ErrorListener
{
    @Override
    public void onErrorResponse(VolleyError error)
    {
    }
}
