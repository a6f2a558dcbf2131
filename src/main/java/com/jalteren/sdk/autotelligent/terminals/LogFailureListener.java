package com.jalteren.sdk.autotelligent.terminals;

public class LogFailureListener implements g.i.a.b.t.f_2
{

	/**
	 * The client argument is ignored, and failures are dropped.
	 */
	public LogFailureListener(final g.i.a.b.m.d_2 client) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailure(final Exception e)
	{
		// failures are ignored
	}
}
