package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jalteren.sdk.Shutdownable;

/**
 * Class responsible for terminal detection management
 */
public class TerminalDetectionManager implements Shutdownable
{

	private static final Logger LOG = LoggerFactory.getLogger(TerminalDetectionManager.class);

	public final Context context;

	public final TerminalSyncScheduler scheduler;

	public final TerminalDetectionThread thread;

	/**
	 * @param context context to initialize object
	 */
	public TerminalDetectionManager(final Context context)
	{
		final TerminalSyncScheduler syncScheduler = new TerminalSyncScheduler(context);
		final TerminalDetectionThread detectionThread = new TerminalDetectionThread(context);

		this.context = context;
		scheduler = syncScheduler;
		thread = detectionThread;
		detectionThread.start();
		syncScheduler.schedule();
	}

	/**
	 * Stops the terminal detection thread and cancels the scheduled sync task
	 */
	@Override
	public void shutdown()
	{

		// When the thread has already ended, only the sync task is handled.
		// The thread is stopped first, then the sync task is cancelled by the task class name and
		// cleared, so a later check sees nothing scheduled.
		if (thread.isAlive())
		{
			thread.quit();
		}

		final TerminalSyncScheduler syncScheduler = scheduler;

		if (syncScheduler.syncTask != null)
		{
			syncScheduler.workManager.cancelTask(TerminalDetectionSyncTask.class.getName());
			syncScheduler.syncTask = null;
		}

	}
}
