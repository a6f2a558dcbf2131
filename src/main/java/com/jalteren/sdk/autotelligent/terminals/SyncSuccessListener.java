/*
 * Success callback that ignores the result; the arrival list given to the constructor is not kept.
 */
package com.jalteren.sdk.autotelligent.terminals;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;

public class SyncSuccessListener implements OnSuccessListener<Object>
{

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
