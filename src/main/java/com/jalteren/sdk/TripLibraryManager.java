package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.autotelligent.terminals.SyncRequest;
import com.jalteren.sdk.autotelligent.terminals.TerminalArrival;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.ApiEndpoints;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.RouteCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager that provides abilities for Trip Library functionality.
 */
public class TripLibraryManager {

    public static final Logger LOGGER = LoggerFactory.getLogger(TripLibraryManager.class);
    public final RequestFactory requestFactory;

    /**
     * Each call to JalterenCore.getTripLibraryManager returns a new manager with its own
     * RequestFactory.
     */
    public TripLibraryManager() {
        this.requestFactory = new RequestFactory();
    }

    /**
     * Sends the learned locations and terminals of the options to the Trip Library for the
     * signed-in user; the listener gets the server's answer or its error.
     */
    @SuppressWarnings("unchecked")
    public IJalterenRequest uploadLearnedLocations(TripLibraryUploadLearnedLocationsOptions options,
            ITripLibraryUploadListener listener) {
        if (!JalterenCore.isInitialized()) {
            throw new TripLibraryManagerException(16001);
        }
        if (options == null || options.locations == null || options.locations.isEmpty()) {
            throw new TripLibraryManagerException(16000);
        }
        JalterenRequest.Builder<JsonRestEntityBase> builder = requestFactory.builderFactory.newBuilder(JsonRestEntityBase.class,
                new TripLibraryManager$UploadResponseListener(listener), new TripLibraryManager$UploadErrorListener(listener));
        builder.url = ApiEndpoints.TRIP_LIBRARY.url;
        builder.setBody(options.buildPayload());
        builder.method = com.android.volley.Request.Method.POST;
        builder.requiresAuthentication = true;
        builder.shouldCache = false;
        IJalterenRequest request = builder.build();
        ((JalterenRequest<?>) request).execute();
        return request;
    }

    /**
     * Exception that is thrown by Trip Library manager, if some error occurred
     * during action.
     */
    public static final class TripLibraryManagerException extends JalterenException {

        static {
            MESSAGES.put(16000, "Trip data is null or empty.");

            MESSAGES.put(
                    16001,
                    "JALTEREN SDK has not been initialized yet. Register for ready callback or wait for JalterenCore.isReady()."
            );
        }

        public TripLibraryManagerException(int errorCode) {
            super(errorCode);
        }

        public TripLibraryManagerException(String detailMessage, int errorCode) {
            super(detailMessage, errorCode);
        }

    }

    /**
     * Options for uploading learned locations to the Trip Library.
     */
    public static final class TripLibraryUploadLearnedLocationsOptions {

        public SyncRequest payload;
        public final Configuration config;
        public final AuthenticationProvider authProvider;
        public final List<Location> locations;
        public final List<Location> terminalLocations;
        public final RouteCodec routeCodec;

        /**
         * @param locations
         *         locations that was collected
         * @param terminalLocations
         *         terminal locations
         */
        public TripLibraryUploadLearnedLocationsOptions(List<Location> locations, List<Location> terminalLocations) {
            // Configuration and auth provider are captured now. Build these options after
            // JalterenCore.initialize, because buildPayload dereferences both.
            this.config = JalterenCore.getConfiguration();
            this.authProvider = JalterenCore.authProvider;
            this.locations = locations;
            this.terminalLocations = terminalLocations;
            this.routeCodec = new RouteCodec();
        }

        /**
         * Builds the sync request based on given options.
         *
         * @return sync request
         */
        public SyncRequest buildPayload() {
            // The payload is built once and cached. Later changes to the location lists are not
            // reflected, and toString also triggers the build.
            if (payload == null) {
                // Delta-encode latitude and longitude (in microdegrees) and time of consecutive locations.
                StringBuffer encoded = new StringBuffer();
                // Starting from zero makes the first point absolute. For example, latitudes
                // 47.600000 and 47.600150 encode as 47600000 and then 150, and the first time
                // delta is the full getTime value.
                long previousLatitude = 0L;
                long previousLongitude = 0L;
                long previousTime = 0L;
                for (Location location : locations) {
                    long latitude = Math.round(location.getLatitude() * 1E06);
                    long longitude = Math.round(location.getLongitude() * 1E06);
                    long time = location.getTime();
                    routeCodec.encodeNumber(latitude - previousLatitude, encoded);
                    routeCodec.encodeNumber(longitude - previousLongitude, encoded);
                    routeCodec.encodeNumber(time - previousTime, encoded);
                    previousLatitude = latitude;
                    previousLongitude = longitude;
                    previousTime = time;
                }
                String trip = encoded.toString();

                ArrayList<TerminalArrival> arrivals;

                // A null terminal list becomes a null arrivals list. An empty one becomes an empty
                // list.
                if (terminalLocations == null) {
                    arrivals = null;
                } else {
                    arrivals = new ArrayList<TerminalArrival>();

                    if (!terminalLocations.isEmpty()) {
                        for (Location terminalLocation : terminalLocations) {
                            arrivals.add(new TerminalArrival(terminalLocation));
                        }
                    }
                }

                String appId = config.appId;
                String vehicleId = config.getVehicleId();
                String userId = authProvider.getUserId();

                // The trip goes as a single encoded string. The version and platform fields are
                // fixed literals.
                payload = new SyncRequest("1.0.0", Collections.singletonList(trip), arrivals, vehicleId, userId, appId, "Android", "9.5");
            }

            return payload;
        }

        /**
         * Builds and caches the payload as a side effect.
         */
        @Override
        public String toString() {
            return new StringBuilder("TripLibraryUploadLearnedLocationsOptions => { payload = ")
                    .append(buildPayload())
                    .append(" }")
                    .toString();
        }

    }

    /**
     * Listener that provides callbacks for Trip Library upload operation.
     */
    public interface ITripLibraryUploadListener extends IDataResponseListener<JsonRestEntityBase> {
    }

}
