package com.jalteren.sdk.autotelligent.terminals;

import java.util.List;

public class SyncFailureListener implements g.i.a.b.t.f_2
{

	/**
	 * The arrivals argument is ignored, and failures are dropped.
	 */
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
