/*
 * Failure callback that discards the exception; the arrival list given to the constructor is not
 * kept.
 */
package com.jalteren.sdk.autotelligent.terminals;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.List;

public class SyncFailureListener implements OnFailureListener
{

	public SyncFailureListener(final List<?> terminalArrivals) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailure(final Exception e)
	{
		// failures are ignored
	}
}
