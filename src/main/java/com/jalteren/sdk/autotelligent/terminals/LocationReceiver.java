/*
 * Hands every received broadcast intent, unchanged, to TerminalDetectionLocationUpdateService as
 * JobIntentService work under job id 125.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class LocationReceiver extends BroadcastReceiver
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		JobIntentService.enqueueWork(context, TerminalDetectionLocationUpdateService.class, 125, intent);
	}
}
