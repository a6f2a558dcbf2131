package com.jalteren.sdk.activityrecognition;

import com.jalteren.sdk.model.JsonRestEntityBase;

import g.b.b.k_2;

/**
 * Response listener for park_event requests; the returned body is not inspected.
 */
public class ParkEventResponseListener implements k_2.b_2<JsonRestEntityBase>
{
    @Override
    public void onResponse(JsonRestEntityBase response)
    {
    }
}
