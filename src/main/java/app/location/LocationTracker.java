package app.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.melnerio.consumer.activity.MainActivity;

import g.i.a.b.g.j.d_2;
import g.i.a.b.g.j.e_2;
import g.i.a.b.m.c_2;
import g.i.a.b.m.h_2;
import g.i.a.b.m.j_2;
import g.i.a.b.m.k_2;
import g.i.a.b.t.g_2;
import g.i.a.b.t.j0;
import g.i.a.b.t.l_2;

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
	public static class LocationReceiver extends h_2 implements e_2.b_2, e_2.c_2 {

		/**
		 * Once connected, we make request for location updates
		 */
		@SuppressLint("MissingPermission")
		@Override
		public void onConnected(Bundle bundle) {
			logger.trace("Connected");
			//get current location
			g_2<Location> currentLocationListener = location -> {
				// Runs once for the current location. A null location or no listener drops it
				// without updating lastLocation. The listener must implement
				// MainActivity.LocationUpdateHandler, or the cast throws.
				if (listener == null || location == null) return;
				((MainActivity.LocationUpdateHandler) listener).onLocationUpdate(location);
			};
			((j0) j_2.a(activity).doRead(new g.i.a.b.m.g0())).a(l_2.a, currentLocationListener); //pull current location
			c_2 fusedLocationProviderClient = new c_2(activity);
			// Updates arrive on the looper of the thread running this callback, so that thread
			// must have one.
			fusedLocationProviderClient.a(LocationTracker.locationRequest, callback, Looper.myLooper());
		}

		@Override
		public void onLocationResult(LocationResult result) {
			List<Location> list = result.a_4;
			// An empty batch returns early and keeps the previous lastLocation.
			if (list.isEmpty()) return;
			Location loc = list.get(list.size() - 1); //get the most recent location
			logger.trace("Current location " + loc + ", provider = " + loc.getProvider());
			// This is stored before the listener check, so getLastLocation has a value even when
			// no receiver is set.
			lastLocation = loc;
			if (listener == null) return;
			((MainActivity.LocationUpdateHandler) listener).onLocationUpdate(loc);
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

	/** Marker type for receivers of location updates */
	public interface LocationListener {
	}

	/** Logger */
	public static final Logger logger = LoggerFactory.getLogger(MainActivity.class);

	/** Last received location */
	public static Location lastLocation;
	
	/** Client for receiving location updates */
	public static e_2 locationClient;
	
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
		locationRequest.c(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.h(25000);
		locationRequest.g(5000);
		locationRequest.g_4 = 1;
		
		e_2.a builder = new e_2.a(activity);
		builder.a((e_2.b_2) callback);
		builder.a((e_2.c_2) callback);
		builder.a(j_2.c_4);
		locationClient = builder.a(); 

		// With mocked set, the settings prompt is skipped, but the connection below still needs
		// the GPS provider to be enabled.
		if (!mocked && !((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			ArrayList<LocationRequest> requests = new ArrayList<LocationRequest>();
			if (locationRequest != null) requests.add(locationRequest);
			requestLocationSettings(requests, true);
		}

		// Started becomes true only when the GPS provider is enabled at this moment. Otherwise it
		// stays false, and a later start call repeats the whole setup.
		if (((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationClient.a(); //requests connection, results will be received asynchronously
			started = true;
		}
	}
	
	/**
	 * Checks the location settings and asks the user to change them when a resolution is available
	 */
	private static void requestLocationSettings(ArrayList<LocationRequest> requestLocationRequests, boolean registerAtServer) {
		d_2 dClient = j_2.b(activity);
		LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest(requestLocationRequests, registerAtServer, false, null);
		((j0) g.i.a.b.g.n.q.a(j_2.f.checkLocationSettings(dClient.asGoogleApiClient(), locationSettingsRequest), new k_2()))
				.a(l_2.a, (g.i.a.b.t.e_2<k_2>) task ->
				{
					try {
						k_2 result = task.a(ApiException.class);
						LocationSettingsResult r = result.a;
						logger.trace(r.b.toString());
					} catch (ApiException exc) {
						// Only these two status codes are handled. Any other failure ends here
						// with no connection and no prompt.
						switch (exc.a_4.b) {
							case 0:
								locationClient.a(); //requests connection, results will be received asynchronously
								break;
							case 6:
								try {
									ResolvableApiException resolvableApiException = (ResolvableApiException) exc;
									Status status = resolvableApiException.a_4;
									if (status.d != null) {
										// The user's answer comes back to the activity's
										// onActivityResult with request code 200.
										activity.startIntentSenderForResult(status.d.getIntentSender(), 200, null, 0, 0, 0);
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
		if (!locationClient.d()) return;
		j_2.a(activity).a(callback);
	}
	
	/**
	 * Used to resume connection and resume event from location updates
	 */
	@SuppressLint("MissingPermission")
	public static void resume() {
		logger.trace("Resume called");
		// This re-subscribes with the request and receiver built in start. It does nothing before
		// start or after stop.
		if (!started || !locationClient.d()) return;
		logger.trace("Connection resumed");
		j_2.a(activity).a(locationRequest, callback, Looper.myLooper());
	}
	
	/**
	 * Stops tracker completely by disconnecting the client
	 */
	public static void stop() {
		if (!started) return;
		logger.trace("On Stop");
		locationClient.b();
		// Clearing the flag lets the next start rebuild the request and client.
		started = false;
	}

	public static Location getLastLocation() {
		logger.trace("Location = " + lastLocation);
		return lastLocation;
	}
	
}
