/*
 * Uploads the manager's queued PHS samples in one POST request. reportWrongColor drains the
 * manager into a comma-separated bulk string and returns if that string is empty. Otherwise it
 * sends the string as a UTF-8 text body with action, vehicle id and user report id parameters. The
 * response and error listeners set in the constructor do nothing with the result.
 */
package com.jalteren.sdk.phs;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.AppConstants;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.response.PhsResponse;
import com.jalteren.sdk.transport.ApiEndpoints;
import com.jalteren.sdk.transport.Endpoint;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

/**
 * Uploads drained PHS samples.
 */
public class PhsReportSender implements PhsReporter {
    public final PhsController manager;
    public final RequestFactory requestFactory;
    public Configuration config;
    public Response.Listener<PhsResponse> responseListener;
    public Response.ErrorListener errorListener;

    public PhsReportSender(PhsController manager) {
        this.config = JalterenCore.configuration;
        this.requestFactory = new RequestFactory();
        this.responseListener = new Response.Listener<PhsResponse>() {
            @Override
            public void onResponse(PhsResponse response) {

            }
        };
        this.errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        this.manager = manager;
    }

    /**
     * Requires manager to be a PhsManager because of the cast below; PhsManager.onTick calls it
     * with a null userId while a report is pending.
     */
    public void reportWrongColor(final String userId) {

        // Pull queue and send to upload manager.
        String bulk = ((PhsManager) manager).drainQueryString();

        // Nothing to send when the queue is empty.
        if (TextUtils.isEmpty(bulk)) {
            return;
        }

        // The vehicle id is read from the configuration at send time, not taken from the samples,
        // although bulk records also carry each sample's own id.
        String vehicleId = config.getVehicleId();
        JalterenRequest.Builder builder = requestFactory.builderFactory.newBuilder(PhsResponse.class, responseListener, errorListener);
        Endpoint endpoint = ApiEndpoints.MOBILE_GATEWAY;
        builder.url = "https://na-api.mobile.example/MobileGateway/Mobile.ashx";
        builder.setParameter("action", "PHSWrongTrafficColorMode");
        builder.setBody(Request.Method.POST, "text/plain", bulk.getBytes(AppConstants.UTF8_CHARSET));
        builder.setParameter("vehicleId", vehicleId);
        builder.setParameter("userReportId", userId);
        ((JalterenRequest) builder.build()).execute();
    }

}
