package com.jalteren.sdk.autotelligent.terminals;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.jalteren.sdk.utils.ContextUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locations monitor class.
 */
public class LocationMonitor implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{

	/**
	 * This interface should be implemented by those who require location updates
	 */
	public interface GeolocationCallback
	{

	}

	public static final Logger LOG = LoggerFactory.getLogger(LocationMonitor.class);

	/**
	 * The desired interval for location updates. This is not guaranteed and the location update might come faster.
	 */
	public static final int UPDATE_INTERVAL_MILLIS = (int) TimeUnit.MINUTES.toMillis(1);

	/**
	 * The exact interval for location updates
	 */
	public static final int FAST_INTERVAL_MILLIS = (int) TimeUnit.MINUTES.toMillis(3);

	/**
	 * The maximum wait time
	 */
	public static final int MAX_WAIT_MILLIS = (int) TimeUnit.MINUTES.toMillis(6);

	/**
	 * List of registered callbacks
	 */
	public final CopyOnWriteArrayList<Geofence> listeners = new CopyOnWriteArrayList<>();

	/**
	 * List of provider names
	 */
	public final CopyOnWriteArrayList<String> providerNames = new CopyOnWriteArrayList<>();

	/**
	 * Google Play Service Location API client
	 */
	public final GoogleApiClient apiClient;

	/**
	 * Context instance
	 */
	public final Context context;

	/**
	 * {@link LocationRequest} instance
	 */
	public final LocationRequest locationRequest;

	/**
	 * PendingIntent instance to use for location updates
	 */
	public PendingIntent pendingIntent;

	/**
	 * Callback given the last known geofence location once updates are requested
	 */
	public GeolocationCallback listener;

	public final AtomicBoolean requesting = new AtomicBoolean(false);

	/**
	 * Created along with the monitor. stop always unregisters it, even when the client is not
	 * connected.
	 */
	public BroadcastReceiver receiver = new LocationReceiver();

	/**
	 * Creates new instance of {@link LocationMonitor} object
	 *
	 * @param context context to use
	 */
	public LocationMonitor(final Context context)
	{
		this.context = context;

		final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
		builder.addConnectionCallbacks(this);
		builder.addOnConnectionFailedListener(this);
		builder.addApi(LocationServices.API);
		apiClient = builder.build();

		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		locationRequest.setInterval(UPDATE_INTERVAL_MILLIS);
		locationRequest.setFastestInterval(Math.min(FAST_INTERVAL_MILLIS, UPDATE_INTERVAL_MILLIS));
		locationRequest.setMaxWaitTime(MAX_WAIT_MILLIS);
	}

	/**
	 * Stops location monitoring and disconnects the API client
	 */
	public synchronized void stop()
	{
		ContextUtils.unregisterReceiverSafely(context, receiver);

		// Only the receiver is removed when the client is disconnected. Location updates are not
		// removed and the client is not disconnected.
		if (!apiClient.isConnected()) // no need to stop if not connected
		{
			return;
		}

		PendingResultUtil.toVoidTask(LocationServices.FusedLocationApi.removeLocationUpdates(LocationServices.getFusedLocationProviderClient(context).asGoogleApiClient(), pendingIntent));
		apiClient.disconnect();
	}

	/**
	 * Starts location monitoring. Will add registered listeners to monitoring process
	 */
	public final synchronized void start()
	{
		// Nothing happens before the client connects. onConnected calls this method again, and
		// only then is requesting set to true.
		if (!apiClient.isConnected())
		{
			return;
		}

		PendingResultUtil.toVoidTask(LocationServices.FusedLocationApi.requestLocationUpdates(LocationServices.getFusedLocationProviderClient(context).asGoogleApiClient(), locationRequest, pendingIntent));

		final GeolocationCallback callback = listener;

		if (callback != null)
		{
			// The listener must be a TerminalDetectionThread, or this cast throws
			// ClassCastException.
			TerminalDetectionThread scheduler = (TerminalDetectionThread) callback;
			final Location lastLocation = scheduler.lastGeofenceStore.getLastLocation();
			// The last geofence location is replayed straight away, so the scheduler has a
			// position before the first update arrives.
			if (lastLocation != null)
			{
				scheduler.onNewLocation(lastLocation);
			}
		}

		requesting.set(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnected(final Bundle bundle)
	{
		start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnectionSuspended(final int i)
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConnectionFailed(final ConnectionResult connectionResult)
	{

	}
}
