/*
 * Success callback for the park_event request; the parsed JsonRestEntityBase response is received
 * and ignored.
 */
package com.jalteren.sdk.activityrecognition;

import com.jalteren.sdk.model.JsonRestEntityBase;

import com.android.volley.Response;

public class ParkEventResponseListener implements Response.Listener<JsonRestEntityBase>
{
    @Override
    public void onResponse(JsonRestEntityBase response)
    {
    }
}
