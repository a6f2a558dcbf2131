/*
 * Success callback for a Play services task that ignores the result; the geofence given to the
 * constructor is not kept.
 */
package com.jalteren.sdk.autotelligent.terminals;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.tasks.OnSuccessListener;

public class LogSuccessListener implements OnSuccessListener<Object>
{

	public LogSuccessListener(final Geofence client) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSuccess(final Object result)
	{
		// nothing to do on success
	}
}
