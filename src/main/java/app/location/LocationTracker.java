package app.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.melnerio.consumer.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the device location through Google Play services and passes the updates
 * to the main activity.
 */
public abstract class LocationTracker {
	
	/**
	 * Location monitoring receiver and event handler
	 */
	public static class LocationReceiver extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {

		/**
		 * Once connected, we make request for location updates
		 */
		@SuppressLint("MissingPermission")
		@Override
		public void onConnected(Bundle bundle) {
			logger.trace("Connected");
			//get current location
			OnSuccessListener<Location> currentLocationListener = location -> {
				// Runs once for the current location. A null location or no listener drops it
				// without updating lastLocation.
				if (listener == null || location == null) return;
				listener.onLocationChanged(location);
			};
			LocationServices.getFusedLocationProviderClient(activity).getLastLocation()
					.addOnSuccessListener(TaskExecutors.MAIN_THREAD, currentLocationListener); //pull current location
			FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
			// Updates arrive on the looper of the thread running this callback, so that thread
			// must have one.
			fusedLocationProviderClient.requestLocationUpdates(LocationTracker.locationRequest, callback, Looper.myLooper());
		}

		@Override
		public void onLocationResult(LocationResult result) {
			List<Location> list = result.getLocations();
			// An empty batch returns early and keeps the previous lastLocation.
			if (list.isEmpty()) return;
			Location loc = list.get(list.size() - 1); //get the most recent location
			logger.trace("Current location " + loc + ", provider = " + loc.getProvider());
			// This is stored before the listener check, so getLastLocation has a value even when
			// no receiver is set.
			lastLocation = loc;
			if (listener == null) return;
			listener.onLocationChanged(loc);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			logger.trace("Connection failed");
			// Clearing the flag lets a later start call build a fresh request and client and try
			// again.
			started = false;
		}

		@Override
		public void onConnectionSuspended(int i) {
			logger.trace("Connection suspended");
		}
	}

	/** Receiver of location updates */
	public interface LocationListener {
		void onLocationChanged(Location location);
	}

	/** Logger */
	public static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

	/** Last received location */
	public static Location lastLocation;
	
	/** Client for receiving location updates */
	public static GoogleApiClient locationClient;
	
	/** Location update policy */
	public static LocationRequest locationRequest;
	
	/** Local instance of location receiver to distribute updates */
	public static LocationReceiver callback = new LocationReceiver();
	
	/** Whether update events are already activated */
	public static boolean started = false;
	
	/** The activity the tracker was started with */
	public static Activity activity;
	
	/**
	 * Receiver of location updates; it is expected to be the main activity's handler
	 */
	public static LocationListener listener; 
	
	/**
	 * Makes mandatory preparational steps and obtains location update events
	 */
	public static void start(Activity activity, boolean mocked) {
		// Repeated calls are ignored until stop or a failed connection clears started.
		if (started) return;
		logger.trace("On Start");
		LocationTracker.activity = activity;
		
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(25000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setSmallestDisplacement(1);
		
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
		builder.addConnectionCallbacks(callback);
		builder.addOnConnectionFailedListener(callback);
		builder.addApi(LocationServices.API);
		locationClient = builder.build(); 

		// With mocked set, the settings prompt is skipped, but the connection below still needs
		// the GPS provider to be enabled.
		if (!mocked && !((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>();
			if (locationRequest != null) requests.add(locationRequest);
			requestLocationSettings(requests, true);
		}

		// Started becomes true here only when the GPS provider is enabled at this moment. Otherwise it
		// stays false until the settings check succeeds, and a start call before then repeats the
		// whole setup.
		if (((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationClient.connect(); //requests connection, results will be received asynchronously
			started = true;
		}
	}
	
	/**
	 * Checks the location settings and asks the user to change them when a resolution is available
	 */
	private static void requestLocationSettings(ArrayList<LocationRequest> requestLocationRequests, boolean registerAtServer) {
		LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
				.addAllLocationRequests(requestLocationRequests).setAlwaysShow(registerAtServer).build();
		LocationServices.getSettingsClient(activity).checkLocationSettings(locationSettingsRequest)
				.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task ->
				{
					try {
						LocationSettingsResponse result = task.getResult(ApiException.class);
						logger.trace(result.getLocationSettingsStates().toString());
						locationClient.connect(); //requests connection, results will be received asynchronously
						started = true;
					} catch (ApiException exc) {
						// Only these two status codes are handled. Any other failure ends here
						// with no connection and no prompt.
						switch (exc.getStatusCode()) {
							case LocationSettingsStatusCodes.SUCCESS:
								locationClient.connect(); //requests connection, results will be received asynchronously
								break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								try {
									ResolvableApiException resolvableApiException = (ResolvableApiException) exc;
									PendingIntent resolution = resolvableApiException.getResolution();
									if (resolution != null) {
										// The user's answer comes back to the activity's
										// onActivityResult with request code 200.
										activity.startIntentSenderForResult(resolution.getIntentSender(), 200, null, 0, 0, 0);
									}
								} catch (IntentSender.SendIntentException ignore) {
								}
								break;
						}
					}
		});
	}

	/**
	 * Removes the subscription on location updates instead of completely disconnecting the client
	 */
	public static void removeUpdates() {
		// LocationClient is assigned only in start, so start must have run first. The client stays
		// connected so that resume can subscribe again.
		if (!locationClient.isConnected()) return;
		LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(callback);
	}
	
	/**
	 * Used to resume connection and resume event from location updates
	 */
	@SuppressLint("MissingPermission")
	public static void resume() {
		logger.trace("Resume called");
		// This re-subscribes with the request and receiver built in start. It does nothing before
		// start or after stop.
		if (!started || !locationClient.isConnected()) return;
		logger.trace("Connection resumed");
		LocationServices.getFusedLocationProviderClient(activity).requestLocationUpdates(locationRequest, callback, Looper.myLooper());
	}
	
	/**
	 * Stops tracker completely by disconnecting the client
	 */
	public static void stop() {
		if (!started) return;
		logger.trace("On Stop");
		LocationServices.getFusedLocationProviderClient(activity).removeLocationUpdates(callback);
		locationClient.disconnect();
		// Clearing the flag lets the next start rebuild the request and client.
		started = false;
		activity = null;
	}

	public static Location getLastLocation() {
		logger.trace("Location = " + lastLocation);
		return lastLocation;
	}
	
}
