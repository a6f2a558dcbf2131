/*
 * Listens for the controller's activity codes and reports a parking event when the code flips
 * between 1 and 16 while a last location is known and the NotifyParkingEvents setting is on,
 * default true. Each flip builds a ParkingPossibleSpot with one vehicle report holding one
 * measurement, posts it to the park_event path with the current access token, and sends a local
 * parking_spot_detected broadcast. The request is kept so shutdown() can cancel it. Every code,
 * including 32, becomes the stored previous state.
 */
package com.jalteren.sdk.activityrecognition;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.ParkingPossibleSpot;
import com.jalteren.sdk.model.VehicleState;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.transport.RetryPolicy;
import com.jalteren.sdk.utils.ModelUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySpotController implements ActivityRecognitionController.ActivityChangeListener, Shutdownable
{
    public static final Logger logger = LoggerFactory.getLogger(ActivitySpotController.class);

    public final GeolocationController geolocationController;
    public final RequestFactory requestFactory;
    public final Configuration configuration;
    public IJalterenRequest currentRequest;
    /**
     * Starts at 0, so the first code never completes a flip. Example: the sequence 1, 32, 16
     * reports nothing, because 32 replaces the stored 1.
     */
    public int lastActivityState = 0;
    public Context context;

    public ActivitySpotController(Context context,
                                  final GeolocationController geolocationController,
                                  final Configuration configuration)
    {
        requestFactory = new RequestFactory();
        this.geolocationController = geolocationController;
        this.configuration = configuration;
        this.context = context;
    }

    @Override
    public void onActivityChanged(int activity)
    {
        // Read at the moment of the change; a null location skips the report, but the state is
        // still updated at the end.
        Location lastKnownLocation = geolocationController.lastLocation;

        boolean isCreateParkEvent = configuration.sdkComponents.configSource.get().getSetting("NotifyParkingEvents").asBoolean().getOrDefault(true);

        if (isCreateParkEvent && lastKnownLocation != null && ((lastActivityState == 1 && activity == 16) || (lastActivityState == 16 && activity == 1)))
        {
            ArrayList<VehicleState.Report> reports = new ArrayList<>();

            // latitude and longitude are swapped
            Location hackLocation = new Location(lastKnownLocation.getProvider());
            hackLocation.setLongitude(lastKnownLocation.getLatitude());
            hackLocation.setLatitude(lastKnownLocation.getLongitude());
            final VehicleState.Report r1 = new VehicleState.Report(configuration.getVehicleId());
            reports.add(r1);

            ParkingPossibleSpot parkingSpot = new ParkingPossibleSpot();
            parkingSpot.requestId = UUID.randomUUID().toString();
            parkingSpot.arrivalDtUtc = ModelUtils.getStringFromDateUtc(new Date());
            parkingSpot.vehicleState = new VehicleState(reports);
            VehicleState.Measurement measurement = null;

            // 1 then 16 marks parkedIn and 16 then 1 marks parkedOut; the outer condition admits
            // only these two pairs, so one branch always sets measurement.
            if (lastActivityState == 1 && activity == 16)
            {
                parkingSpot.parkedIn = 1;
                parkingSpot.parkedOut = 0;
                measurement = new VehicleState.Measurement(hackLocation, new Date(), new VehicleState.ParkedIn());
            }
            else if (lastActivityState == 16 && activity == 1)
            {
                parkingSpot.parkedOut = 1;
                parkingSpot.parkedIn = 0;
                measurement = new VehicleState.Measurement(hackLocation, new Date(), new VehicleState.ParkedOut());
            }

            // A list is created only when the new report has none.
            if (r1.measurements == null)
                r1.measurements = new ArrayList<>();

            r1.measurements.add(measurement);

            JalterenRequest.Builder builder = requestFactory.builderFactory.newBuilder(JsonRestEntityBase.class, new ParkEventResponseListener(), new ParkEventErrorListener());
            builder.path = "park_event";
            builder.baseUrl = "https://api.spots.example";
            builder.setParameter("token", JalterenCore.authProvider.getAccessToken());
            builder.setBody(parkingSpot);
            // Method code 1 with no caching, default headers or default parameters, so the token
            // is the only query parameter.
            builder.method = 1;
            builder.shouldCache = false;
            builder.addDefaultHeaders = false;
            builder.addDefaultParameters = false;
            builder.retryPolicy = new RetryPolicy();
            JalterenRequest request = (JalterenRequest) builder.build();
            request.execute();
            // Only the latest request is kept; an earlier one still in flight is replaced in the
            // field without being cancelled.
            currentRequest = request;

            // notify that a new parking spot was found
            Intent intent = new Intent("com.jalteren.sdk.parking_spot_detected");
            // The broadcast carries no extras and is sent right after the request starts, without
            // waiting for its result.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        // Updated on every call, including calls that send no report.
        this.lastActivityState = activity;
    }

    @Override
    public void shutdown()
    {
        // Cancels only the most recent request, through a cast to a Volley Request; nulling the
        // field makes a second shutdown() a no-op.
        if (currentRequest != null)
        {
            ((Request<?>) currentRequest).cancel();
            currentRequest = null;
        }
    }
}
