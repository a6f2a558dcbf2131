package com.jalteren.sdk.autotelligent.terminals;

import java.util.List;

public class SyncSuccessListener implements g.i.a.b.t.g_2
{

	/**
	 * The arrivals argument is ignored, and results are dropped.
	 */
	public SyncSuccessListener(final List<?> terminalArrivals) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSuccess(final Object result)
	{
		// nothing to do on success
	}
}
