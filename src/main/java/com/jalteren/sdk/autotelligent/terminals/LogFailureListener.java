/*
 * Failure callback for a Play services task that discards the exception; the geofence given to the
 * constructor is not kept.
 */
package com.jalteren.sdk.autotelligent.terminals;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.tasks.OnFailureListener;

public class LogFailureListener implements OnFailureListener
{

	public LogFailureListener(final Geofence client) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailure(final Exception e)
	{
		// failures are ignored
	}
}
