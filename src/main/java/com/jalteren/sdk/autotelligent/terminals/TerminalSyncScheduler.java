/*
 * Builds and queues a periodic work request that runs SyncTaskService every hour. Its input data
 * names TerminalDetectionSyncTask, and it is tagged with that class name, the same name
 * TerminalDetectionManager passes to cancelTask.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;

import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;

import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminalSyncScheduler
{

	private static final Logger LOG = LoggerFactory.getLogger(TerminalSyncScheduler.class);

	/**
	 * Sync interval of 1 hour
	 */
	public static final long SYNC_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(1);

	public final WorkManagerWrapper workManager;

	/**
	 * Holds the last request built. Calling schedule again replaces it and passes another request
	 * to the wrapper.
	 */
	public PeriodicWorkRequest syncTask;

	public final Class<? extends Worker> syncTaskClass = SyncTaskService.class;

	public TerminalSyncScheduler(final Context context) { this.workManager = new WorkManagerWrapper(context); }

	/**
	 * Schedules the hourly upload of the terminals cache.
	 */
	public void schedule()
	{
		// The interval is 3600 seconds, above the 15-minute minimum that WorkManager enforces for
		// periodic work.
		syncTask = new PeriodicWorkRequest.Builder(syncTaskClass, SYNC_INTERVAL_SECONDS, TimeUnit.SECONDS)
				.setInputData(SyncTaskService.getExtrasBundle(TerminalDetectionSyncTask.class))
				.addTag(TerminalDetectionSyncTask.class.getName())
				.build();
		workManager.schedule(syncTask);
	}
}
