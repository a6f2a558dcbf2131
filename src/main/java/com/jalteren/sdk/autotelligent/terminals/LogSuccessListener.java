package com.jalteren.sdk.autotelligent.terminals;

public class LogSuccessListener implements g.i.a.b.t.g_2
{

	/**
	 * The client argument is ignored, and results are dropped.
	 */
	public LogSuccessListener(final g.i.a.b.m.d_2 client) { }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSuccess(final Object result)
	{
		// nothing to do on success
	}
}
