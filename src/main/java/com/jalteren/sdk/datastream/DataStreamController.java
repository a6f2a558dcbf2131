/*
 * Hands data stream items to a worker thread's handler and drives the upload scheduler from
 * configuration changes. offer forwards an item only while the shared config is enabled and the
 * thread is alive and has a handler. A configuration change that carries an enabled
 * DataStreamConfig makes the scheduler schedule work. shutdown detaches this listener from the
 * config section, cancels the scheduler's periodic, one-time and upload tasks, then quits the
 * thread if it is still running.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.ConfigEntry;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.config.SdkConfigSection;
import com.jalteren.sdk.config.SdkConfigurationChangedListener;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataStreamController implements Shutdownable, IDataStreamController, SdkConfigurationChangedListener
{
	private static final Logger LOG = LoggerFactory.getLogger(DataStreamController.class);

	public final DataStreamConfig config;

	public final DataStreamThread thread;

	public final DataStreamScheduler scheduler;

	public DataStreamController(final Context context, 
								final DataStreamConfig config, 
								final ConfigEntry generator, 
								final boolean isUploaded)
	{
		 this.thread = new DataStreamThread(context);
		 this.scheduler = new DataStreamScheduler(context, config, generator, isUploaded);
		 this.config = config;
	}

	@Override
	public void offer(final DataStreamItem<?> dataStreamItem)
	{
		// If the SDK Module is not enabled then do nothing.
		if (config.isEnabled() == false)
		{
			return;
		}

		// If the thread is not running then do nothing.
		if (!thread.isAlive())
		{
			return;
		}

		// The handler is read once into a local so the null check and the send use the same
		// reference; a thread that is alive but has no handler yet silently drops the item.
		final Handler handler = thread.handler;
		if (handler != null)
		{
			// Queue to the thread to persist to storage.
			Message.obtain(handler, 1, dataStreamItem).sendToTarget();
		}
	}

    @Override
	public void onSdkConfigurationChanged(final SdkConfigSection sdkConfigSection)
	{
		// Other config sections are ignored, and only the incoming section's enabled flag decides,
		// not that of the config held by this controller.
		if (!(sdkConfigSection instanceof DataStreamConfig))
		{
			return;
		}
		
		final DataStreamConfig dataStreamConfig = (DataStreamConfig) sdkConfigSection;
		if (!dataStreamConfig.isEnabled())
		{
			return;
		}
		
		scheduler.schedule();
	}

	@Override
	public void shutdown()
	{
		// Unregister this listener and drop cleared references.
		final SdkConfigSection section = config;
		// Each reference is removed if it has been cleared or if it points at this controller;
		// other live listeners stay registered.
		for (final WeakReference<SdkConfigurationChangedListener> reference : section.listeners)
		{
			final SdkConfigurationChangedListener listener = reference.get();
			if (listener == null)
			{
				section.listeners.remove(reference);
				continue;
			}
			if (listener.equals(this))
			{
				section.listeners.remove(reference);
			}
		}

		scheduler.workManager.cancelTask(DataStreamScheduler.periodicSyncTag);
		scheduler.workManager.cancelTask(DataStreamScheduler.oneTimeSyncTag);
		scheduler.workManager.cancelTask(DataStreamScheduler.uploadTag);

		// If the thread is not running then do nothing.
		if (!thread.isAlive())
		{
			return;
		}

		// Stop the worker thread.
		thread.quit();
	}
}
