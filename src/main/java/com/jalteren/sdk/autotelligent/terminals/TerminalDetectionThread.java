package com.jalteren.sdk.autotelligent.terminals;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;

import java.util.concurrent.TimeUnit;

/**
 * Keeps the locations that the {@link LocationMonitor}'s updates bring in the {@link LocationLog},
 * and marks a terminal where the vehicle stood still: a location that stays within
 * {@link #STOP_RADIUS_METERS} of where it stopped for {@link #STOP_MILLIS} is logged once as one.
 */
public class TerminalDetectionThread extends HandlerThread implements LocationMonitor.GeolocationCallback, IOnGeolocationChangeListener
{

	public static final float STOP_RADIUS_METERS = 100f;

	public static final long STOP_MILLIS = TimeUnit.MINUTES.toMillis(5);

	public final Context context;

	public final LastGeofenceStore lastGeofenceStore;

	public final LocationLog log;

	public final LocationMonitor monitor;

	public Handler handler;

	/**
	 * Where the vehicle has stood since, and whether that stop is logged already.
	 */
	public Location stop;

	public boolean stopLogged;

	public TerminalDetectionThread(final Context context)
	{
		super("TerminalDetection");
		this.context = context.getApplicationContext();
		lastGeofenceStore = new LastGeofenceStore(context);
		log = new LocationLog(context);
		monitor = new LocationMonitor(context);
		monitor.listener = this;
		monitor.pendingIntent = PendingIntent.getBroadcast(context, 125, new Intent(context, LocationReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		final GeolocationRelay relay = GeolocationRelay.getInstance(this.context);
		relay.setListener(this);
		relay.setTerminalListener(this::onNewLocation);
	}

	@Override
	protected void onLooperPrepared()
	{
		monitor.apiClient.connect();
	}

	private synchronized Handler handler()
	{
		if (handler == null)
		{
			handler = new Handler(getLooper());
		}
		return handler;
	}

	/**
	 * Every location is kept as history.
	 */
	@Override
	public void onGeolocationChange(final Location location)
	{
		handler().post(() -> log.insertLocation(location, false));
	}

	/**
	 * The latest location of each update decides the stop.
	 */
	public void onNewLocation(final Location location)
	{
		handler().post(() -> {
			if (stop == null || stop.distanceTo(location) > STOP_RADIUS_METERS)
			{
				stop = location;
				stopLogged = false;
			}
			else if (!stopLogged && location.getTime() - stop.getTime() >= STOP_MILLIS)
			{
				stopLogged = true;
				log.insertLocation(stop, true);
			}
		});
	}

	@Override
	public boolean quit()
	{
		final GeolocationRelay relay = GeolocationRelay.getInstance(context);
		relay.setListener(null);
		relay.setTerminalListener(null);
		monitor.stop();
		final boolean quit = super.quit();
		log.close();
		return quit;
	}
}
