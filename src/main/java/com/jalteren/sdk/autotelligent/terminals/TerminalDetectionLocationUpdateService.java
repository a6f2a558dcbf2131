/*
 * Background job that unpacks fused-location results from the queued intent and forwards them
 * through the shared GeolocationRelay. The newest fix goes to the terminal listener first. Then
 * every location in the batch, including that newest one, goes to the general listener in order.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.jalteren.sdk.utils.WakefulJobService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Location request service to be called from Android OS system
 */

public class TerminalDetectionLocationUpdateService extends WakefulJobService
{

	private static final Logger LOG = LoggerFactory.getLogger(TerminalDetectionLocationUpdateService.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processIntent(final Intent intent)
	{
		final GeolocationRelay relay = GeolocationRelay.getInstance(getApplicationContext());

		// Intents that carry no location result are ignored.
		if (LocationResult.hasResult(intent))
		{
			final LocationResult result = LocationResult.extractResult(intent);

			if (result != null)
			{
				final Location currentLocation = result.getLastLocation();

				if (currentLocation != null)
				{
					relay.dispatchToTerminalListener(currentLocation);
				}

				for (final Location location : result.getLocations())
				{
					relay.notifyListener(location);
				}
			}
		}
	}
}
