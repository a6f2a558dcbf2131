package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.Endpoint;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

import java.util.Date;

import com.jalteren.sdk.utils.ModelUtils;

/**
 * Reports the start of a session, with the first position the SDK gets, to the session endpoint.
 */
public class SessionListener implements IOnGeolocationChangeListener, Shutdownable {

    public final RequestFactory requestFactory;
    public final Endpoint endpoint;
    public IJalterenRequest request;
    public boolean reported;

    public SessionListener(RequestFactory requestFactory, Endpoint endpoint) {
        this.requestFactory = requestFactory;
        this.endpoint = endpoint;
    }

    @Override
    public synchronized void onGeolocationChange(Location location) {
        if (reported) {
            return;
        }
        reported = true;
        JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactory.builderFactory.newBuilder(
                JsonRestEntityBase.class, response -> request = null, error -> request = null);
        builder.url = endpoint.url;
        builder.setParameter("vehicleId", JalterenCore.configuration.getVehicleId());
        builder.setParameter("start", ModelUtils.getStringFromDateUtc(new Date()));
        builder.setParameter("lat", String.valueOf(location.getLatitude()));
        builder.setParameter("lon", String.valueOf(location.getLongitude()));
        builder.method = com.android.volley.Request.Method.POST;
        builder.requiresAuthentication = true;
        request = builder.build();
        ((JalterenRequest<?>) request).execute();
    }

    @Override
    public synchronized void shutdown() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
