/*
 * Reads a geofence point saved as two float preferences in a private preferences file and rebuilds
 * it as a Location.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to read the last geofence location from the preferences
 */
public class LastGeofenceStore
{

	private static final Logger LOG = LoggerFactory.getLogger(LastGeofenceStore.class);

	private static final String NAME = "com.jalteren.sdk.autotelligent.terminals.local";

	private static final String KEY_GEOFENCE_LATITUDE = "last_geofence_latitude";

	private static final String KEY_GEOFENCE_LONGITUDE = "last_geofence_longitude";

	public SharedPreferences prefs;

	public SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	public LastGeofenceStore(final Context context)
	{
		this.prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The editor is created once and kept, which is why the lint check for an uncommitted edit
		// is suppressed.
		this.editor = prefs.edit();
	}

	/**
	 * Reads saved location from the preferences
	 *
	 * @return {@link Location} object if latitude and longitude available, null otherwise
	 */
	public Location getLastLocation()
	{
		// NaN is the default so that a missing key can be told from a stored 0.0 coordinate. If
		// either key is absent, the method returns null.
		final float lastLatitude = prefs.getFloat(KEY_GEOFENCE_LATITUDE, Float.NaN);
		final float lastLongitude = prefs.getFloat(KEY_GEOFENCE_LONGITUDE, Float.NaN);

		if (Float.isNaN(lastLatitude) || Float.isNaN(lastLongitude))
		{
			return null;
		}

		// The coordinates come back from float storage, so only about seven significant digits
		// survive. The rebuilt Location carries no time.
		final Location location = new Location("terminals");
		location.setLatitude(lastLatitude);
		location.setLongitude(lastLongitude);

		return location;
	}
}
