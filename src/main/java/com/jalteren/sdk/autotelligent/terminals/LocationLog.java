package com.jalteren.sdk.autotelligent.terminals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.jalteren.sdk.utils.ModelUtils;

public class LocationLog implements Closeable
{

	/**
	 * Immutable view of the log rows between startId and endId, with ordinary locations and
	 * terminals kept in separate lists.
	 */
	public static class LocationSnapshot
	{
		/**
		 * First id of location included in the snapshot
		 */
		public final long startId;

		/**
		 * Last id of location included in the snapshot
		 */
		public final long endId;

		/**
		 * List of historical locations
		 */
		public final List<Location> historicalLocations;

		/**
		 * List of captured terminals
		 */
		public final List<Location> terminals;

		/**
		 * Creates new instance of {@link LocationSnapshot} object
		 *
		 * @param startId             first id
		 * @param endId               last id
		 * @param historicalLocations list of historical locations
		 * @param terminals           list of terminals
		 */
		public LocationSnapshot(
				final long startId,
				final long endId,
				final List<Location> historicalLocations,
				final List<Location> terminals)
		{
			this.startId = startId;
			this.endId = endId;
			this.historicalLocations = ModelUtils.asReadOnlyList(historicalLocations);
			this.terminals = ModelUtils.asReadOnlyList(terminals);
		}

		@Override
		public String toString()
		{
			return "Snapshot => {"
					+ "startId = " + startId
					+ ", endId = " + endId
					+ ", historicalLocations = " + historicalLocations.size() + " items"
					+ ", terminals = " + terminals.size() + " items"
					+ '}';
		}
	}

	public static final Logger LOG = LoggerFactory.getLogger(LocationLog.class);

	public final LocationDbHelper helper;

	public LocationLog(final Context context)
	{
		helper = LocationDbHelper.getInstance(context);
		// WAL lets reads run while a write is in progress, which the non-exclusive write
		// transactions below depend on.
		helper.setWriteAheadLoggingEnabled(true);
	}

	/**
	 * Inserts a new location based on the provided details
	 *
	 * @param location   location object to insert
	 * @param isTerminal flag indicating whether the location is terminal
	 */
	public final void insertLocation(final Location location, final boolean isTerminal)
	{
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransactionNonExclusive();

		try
		{
			final SQLiteStatement statement = db.compileStatement(
					"INSERT INTO Log(" +
							"'lat', " +
							"'lng', " +
							"'ts', " +
							"'is_terminal'" +
							") " +
							"VALUES(?, ?, ?, ?)");

			try
			{
				statement.bindDouble(1, location.getLatitude()); // lat
				statement.bindDouble(2, location.getLongitude()); // lng
				statement.bindLong(3, location.getTime()); // ts
				statement.bindLong(4, isTerminal ? 1 : 0); // is_terminal

				statement.executeInsert();
			}
			finally
			{
				statement.close();
			}

			// This may briefly commit and reopen the transaction so other threads waiting on the
			// database can get in.
			db.yieldIfContendedSafely();
			db.setTransactionSuccessful();
		}
		catch (Exception ignore)
		{
			// skip any errors
		}
		finally
		{
			db.endTransaction();
		}
	}

	@Override
	public void close()
	{
		helper.release();
	}

	/**
	 * Both ids are inclusive because of BETWEEN, so startId 5 and endId 7 return up to three rows.
	 * Returns null, not an empty list, when nothing matches.
	 */
	public final List<Location> queryLocations(final long startId, final long endId, final boolean isTerminal)
	{
		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor cursor = db.rawQuery(
				"SELECT "
						+ "l.lat, "
						+ "l.lng, "
						+ "l.ts "
						+ "FROM Log AS l "
						+ "WHERE (l._id BETWEEN ? AND ?) "
						+ "AND l.is_terminal = ?",
				new String[]{
						String.valueOf(startId),
						String.valueOf(endId),
						isTerminal ? "1" : "0"
				});

		if (cursor != null && cursor.getCount() != 0)
		{
			try
			{
				final int latIndex = cursor.getColumnIndex("lat");
				final int lngIndex = cursor.getColumnIndex("lng");
				final int tsIndex = cursor.getColumnIndex("ts");

				final List<Location> locations = new ArrayList<Location>(cursor.getCount());

				while (cursor.moveToNext())
				{
					final double lat = cursor.getDouble(latIndex);
					final double lng = cursor.getDouble(lngIndex);
					final long ts = cursor.getLong(tsIndex);

					// Rebuilt locations carry only latitude, longitude and time; every other
					// Location field keeps its default.
					final Location location = new Location("sdk");
					location.setLatitude(lat);
					location.setLongitude(lng);
					location.setTime(ts);

					locations.add(location);
				}

				return locations;
			}
			finally
			{
				cursor.close();
			}
		}

		if (cursor != null)
		{
			cursor.close();
		}

		return null;
	}

	/**
	 * Simple SQLite database OpenHelper for log
	 */
	public static class LocationDbHelper extends SQLiteOpenHelper
	{

		public static LocationDbHelper instance;

		public static ReferenceCounter referenceHolder;

		/**
		 * Gets an instance of the {@link LocationDbHelper} to be used for DB operations
		 *
		 * @param context context to be used for SQLite operations
		 * @return {@link LocationDbHelper} instance
		 */
		public static synchronized LocationDbHelper getInstance(final Context context)
		{
			if (instance == null)
			{
				instance = new LocationDbHelper(context);
				referenceHolder = new ReferenceCounter();
			}
			else
			{
				referenceHolder.acquireReference();
			}

			return instance;
		}

		/**
		 * Drops one reference. Once none are left, the database closes and both statics are reset,
		 * so the next getInstance starts fresh.
		 */
		public synchronized void release()
		{
			synchronized (LocationDbHelper.class)
			{
				if (referenceHolder != null)
				{
					referenceHolder.releaseReference();
				}
				else
				{
					super.close();
				}
			}
		}

		@Override
		public synchronized void close()
		{
			synchronized (LocationDbHelper.class)
			{
				if (referenceHolder != null)
				{
					referenceHolder.onAllReferencesReleased();
				}
				else
				{
					super.close();
				}
			}
		}

		/**
		 * Creates new instance of {@link LocationDbHelper} object
		 *
		 * @param context context to be used
		 */
		public LocationDbHelper(final Context context)
		{
			// "1" is used for the database version
			super(context, "jalteren_sdk_terminals_cache", null, 1);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public synchronized void onCreate(final SQLiteDatabase db)
		{
			db.beginTransactionNonExclusive();

			try
			{
				db.execSQL("CREATE TABLE Log (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, lat DOUBLE NOT NULL, lng DOUBLE NOT NULL, ts INTEGER NOT NULL, is_terminal BOOLEAN NOT NULL);");

				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public synchronized void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			db.beginTransaction();

			try
			{
				db.execSQL("DROP TABLE IF EXISTS Log");

				onCreate(db);

				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			db.beginTransaction();

			try
			{
				db.execSQL("DROP TABLE IF EXISTS Log");

				onCreate(db);

				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}

		public void closeDatabase()
		{
			super.close();
		}

		/**
		 * Helper class to keep references to the database
		 */
		public static class ReferenceCounter extends SQLiteClosable
		{
			@Override
			public void onAllReferencesReleased()
			{
				// Clearing instance here makes the next getInstance create a new helper instead of
				// returning a closed one.
				if (instance != null)
				{
					instance.closeDatabase();
					instance = null;
				}

				referenceHolder = null;
			}
		}
	}
}
