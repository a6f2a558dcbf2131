package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.database.Cursor;

import androidx.work.Data;

import com.jalteren.sdk.Error;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.TripLibraryManager;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.io.Closeable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the locations and terminals kept in the {@link LocationLog} to the Trip Library. The rows
 * sent are deleted once the server took them; a refused upload keeps them for the next run.
 */
public class TerminalDetectionSyncTask implements ISyncTask, Closeable
{

	public final LocationLog log;

	public TerminalDetectionSyncTask(final Context context)
	{
		log = new LocationLog(context);
	}

	@Override
	public void setExtras(final Data extras)
	{
	}

	@Override
	public long getMeteredSyncTimeoutMs()
	{
		return TimeUnit.HOURS.toMillis(1);
	}

	@Override
	public SyncResult sync()
	{
		// Options read the SDK's configuration and user, so the upload waits for the SDK.
		if (!JalterenCore.isInitialized())
		{
			return SyncResult.RESCHEDULE;
		}
		final LocationLog.LocationSnapshot snapshot = takeSnapshot();
		if (snapshot == null || snapshot.historicalLocations.isEmpty())
		{
			return SyncResult.SUCCESS;
		}
		final UploadListener listener = new UploadListener();
		JalterenCore.getTripLibraryManager().uploadLearnedLocations(
				new TripLibraryManager.TripLibraryUploadLearnedLocationsOptions(snapshot.historicalLocations, snapshot.terminals),
				listener);
		if (!listener.await())
		{
			return SyncResult.RESCHEDULE;
		}
		log.helper.getWritableDatabase().delete("Log", "_id BETWEEN ? AND ?",
				new String[]{String.valueOf(snapshot.startId), String.valueOf(snapshot.endId)});
		return SyncResult.SUCCESS;
	}

	/**
	 * Everything the log holds now, or null when it is empty.
	 */
	public LocationLog.LocationSnapshot takeSnapshot()
	{
		final long startId;
		final long endId;
		try (Cursor cursor = log.helper.getReadableDatabase().rawQuery("SELECT MIN(_id), MAX(_id) FROM Log", null))
		{
			if (!cursor.moveToFirst() || cursor.isNull(0))
			{
				return null;
			}
			startId = cursor.getLong(0);
			endId = cursor.getLong(1);
		}
		return new LocationLog.LocationSnapshot(startId, endId, log.queryLocations(startId, endId, false),
				log.queryLocations(startId, endId, true));
	}

	@Override
	public void close()
	{
		log.close();
	}

	/**
	 * Waits for the Trip Library's answer.
	 */
	public static class UploadListener implements TripLibraryManager.ITripLibraryUploadListener
	{
		public final CountDownLatch latch = new CountDownLatch(1);
		public volatile boolean uploaded;

		@Override
		public void onResult(final JsonRestEntityBase result)
		{
			uploaded = true;
			latch.countDown();
		}

		@Override
		public void onError(final Error error)
		{
			latch.countDown();
		}

		public boolean await()
		{
			try
			{
				latch.await(30, TimeUnit.SECONDS);
			}
			catch (final InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			return uploaded;
		}
	}
}
