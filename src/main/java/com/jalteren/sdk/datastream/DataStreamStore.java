package com.jalteren.sdk.datastream;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.util.Pair;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages data store data for the data stream module.
 */
public class DataStreamStore implements Closeable
{
	public static final Logger LOG = LoggerFactory.getLogger(DataStreamStore.class);

	/**
	 * A bookkeeper for the database.
	 */
	public final DataStreamDbHelper helper;

	/**
	 * Creates a new {@link DataStreamStore} instance.
	 *
	 * @param appContext the {@link Context} to use to read settings and state.
	 */

	public DataStreamStore(final Context appContext)
	{
		// Each store takes one reference on the shared helper and close releases it, so every
		// store must be closed exactly once.
		this.helper = DataStreamDbHelper.getInstance(appContext);
		this.helper.setWriteAheadLoggingEnabled(true);
	}

	/**
	 * Teardown resources.
	 * <b>NOTE:</b> This MUST be called to prevent resource leaks.
	 */
	@Override
	public void close()
	{
		helper.releaseDatabase();
	}

	/**
	 * Gets a list of all entity types and the number of each in the data store
	 *
	 * @return A {@link java.util.List} of type counts.
	 */
	public List<Pair<Integer, Integer>> getTypeCounts()
	{
		final List<Pair<Integer, Integer>> counts = new ArrayList<>();

		// Returns one pair per stored type. An empty table yields an empty list.
		final String query = "SELECT r.type, COUNT(*) as type_count FROM DataStream as r GROUP BY r.type";
		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor dbCursor = db.rawQuery(query, null);
		if (dbCursor == null || dbCursor.getCount() == 0)
		{
			if(dbCursor != null) dbCursor.close();
			return counts;
		}

		try
		{
			dbCursor.moveToFirst();
			final int typeIndex = dbCursor.getColumnIndex("type");
			final int typeCountIndex = dbCursor.getColumnIndex("type_count");
			while (!dbCursor.isAfterLast())
			{
				final int type = dbCursor.getInt(typeIndex);
				final int typeCount = dbCursor.getInt(typeCountIndex);
				final Pair<Integer, Integer> pair = new Pair<>(type, typeCount);
				counts.add(pair);
				dbCursor.moveToNext();
			}
		}
		finally
		{
			dbCursor.close();
		}
		return counts;
	}


	/**
	 * A database helper for data store data for the data stream module.
	 */
	public static class DataStreamDbHelper extends SQLiteOpenHelper
	{
		private static final String DATABASE_NAME = "jalteren_data_stream";

		/**
		 * Shared by all stores. It is cleared when the last reference is released, so the next
		 * getInstance builds a fresh helper.
		 */
		public static DataStreamDbHelper instance;

		public static DbReferenceCounter referenceCounter;

		/**
		 * Creates a new {@link DataStreamDbHelper} instance.
		 *
		 * @param context the {@link Context} to use.
		 */
		public DataStreamDbHelper(final Context context)
		{
			// Schema version 1. Any other stored version is handled by dropping and recreating the
			// table, which discards all unsent items.
			super(context, DATABASE_NAME, null, 1);
		}

		/**
		 * The first call creates the helper and a counter that starts holding one reference, and
		 * each later call adds one. For example, three stores give a count of 3, and the third
		 * close drops it to 0 and closes the database.
		 */
		public static synchronized DataStreamDbHelper getInstance(final Context context)
		{
			if (instance == null)
			{
				instance = new DataStreamDbHelper(context);

				// Create and store the reference counter for this instance.
				referenceCounter = new DbReferenceCounter();
			}
			else
			{
				// Increment the reference count.
				referenceCounter.acquireReference();
			}
			return instance;
		}

		/**
		 * Used to decrement the reference count, the actual {@link SQLiteDatabase} will be closed if the reference count reaches zero.
		 */
		public synchronized void releaseDatabase()
		{
			// When the count reaches zero, SQLiteClosable calls onAllReferencesReleased, which
			// closes the database and clears the shared instance.
			synchronized (DataStreamDbHelper.class)
			{
				if (referenceCounter != null)
				{
					referenceCounter.releaseReference();
				}
				else
				{
					// No reference counter, close directly.
					super.close();
				}
			}
		}

		/**
		 * Closes the underlying database; used by {@link DbReferenceCounter#onAllReferencesReleased()}.
		 */
		public void closeInternal()
		{
			super.close();
		}

		/**
		 * Closes the database through {@link DbReferenceCounter#onAllReferencesReleased()} and clears the shared instance.
		 */
		@Override
		public synchronized void close()
		{
			// Closes at once, regardless of how many stores still hold references.
			if (referenceCounter != null)
			{
				referenceCounter.onAllReferencesReleased();
			}
			else
			{
				// No reference counter, close directly.
				super.close();
			}
		}

		@Override
		public synchronized void onCreate(final SQLiteDatabase sqLiteDatabase)
		{
			// Table, indexes and trigger are created in one transaction, so a failure leaves none
			// of them.
			sqLiteDatabase.beginTransactionNonExclusive();
			try
			{
				// AUTOINCREMENT keeps _id increasing and never reused, which the page ranges and
				// the zero sentinel in getPages rely on. entity_size is what getPages sums.
				String query =
						"CREATE TABLE DataStream (" +
								"'_id'" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
								"'ts'" + " INTEGER NOT NULL, " +
								"'type'" + " INTEGER NOT NULL," +
								"'entity'" + " TEXT NOT NULL," +
								"'entity_size'" + " INTEGER NOT NULL" +
								");";

				sqLiteDatabase.execSQL(query);

				query = "CREATE INDEX 'idx_id' ON 'DataStream' ('_id' ASC)";

				sqLiteDatabase.execSQL(query);

				query = "CREATE INDEX 'idx_type' ON 'DataStream' ('type' ASC)";

				sqLiteDatabase.execSQL(query);

				// After every insert, rows whose ts is at least one day old are deleted, so items
				// not uploaded within a day are lost. ts is in milliseconds, hence the division by
				// 1000 for unixepoch.
				query = "CREATE TRIGGER IF NOT EXISTS 'trimold' " +
						"AFTER INSERT ON DataStream " +
						"BEGIN " +
						"DELETE FROM DataStream " +
						"WHERE _id IN  " +
						"(SELECT " +
						"  r2._id " +
						"  FROM DataStream r2 " +
						"  LEFT JOIN ( " +
						"   SELECT " +
						"    r1._id, " +
						"    julianday('now') - julianday(datetime(r1.ts/1000, 'unixepoch')) AS tdiff " +
						"    FROM DataStream AS r1 " +
						"  ) AS s1 " +
						"  ON s1._id = r2._id" +
						"  WHERE s1.tdiff >= 1" + // delete anything older than 1 day
						"); END";

				sqLiteDatabase.execSQL(query);

				sqLiteDatabase.setTransactionSuccessful();
			}
			finally
			{
				sqLiteDatabase.endTransaction();
			}
		}

		@Override
		public synchronized void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			dropAndRecreate(db);
		}

		@Override
		public synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
		{
			dropAndRecreate(db);
		}

		public final void dropAndRecreate(final SQLiteDatabase db)
		{
			db.beginTransaction();
			try
			{
				// The onCreate transaction nests inside this one, so the drop and the recreate
				// commit together.
				db.execSQL("DROP TRIGGER IF EXISTS 'trimold'");
				db.execSQL("DROP TABLE IF EXISTS " + Tables.STREAM);
				onCreate(db);
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}

		//region inner classes

		/**
		 * Holds the logic for reference counting and closing resources.
		 */
		public static class DbReferenceCounter extends SQLiteClosable
		{
			@Override
			public void onAllReferencesReleased()
			{
				if (instance != null)
				{
					instance.closeInternal();
					instance = null;
				}

				referenceCounter = null;
			}
		}
		//endregion
	}

	/**
	 * Defines the {@link String}s used by the {@link DataStreamStore}.
	 */
	private static final class Tables
	{
		/**
		 * The data stream table.
		 */
		public static final String STREAM = "DataStream";
	}

	/**
	 * Contain batch index values for which data items to upload.
	 * Lowest item to highest item, inclusive
	 */
	public static class Page
	{
		/**
		 * A page is only an inclusive _id range. Entities are read and deleted by range later, so
		 * rows trimmed in between drop out of it.
		 */
		public final DataStreamStore store;

		public final long startIndex;
		public final long endIndex;

		/**
		 * @param store
		 * 		The parent store, used to perform the actual querying
		 * @param startIndex
		 * 		Lowest item to batch (inclusive). Assumes that the data store does not have duplicate or conflicting IDs.
		 * @param endIndex
		 * 		Highest item to batch (inclusive). Assumes that the data store does not have duplicate or conflicting IDs.
		 */
		public Page(DataStreamStore store, long startIndex, long endIndex)
		{
			this.store = store;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}

		/**
		 * Get all entities in this index batch.
		 * @return all entities.
		 */
		public List<String> getEntities()
		{
			return store.getEntities(startIndex, endIndex);
		}

		/**
		 * Delete all items from [startIndex, endIndex].
		 */
		public void deleteRange()
		{
			store.deleteRange(startIndex, endIndex);
		}

		@Override
		public String toString()
		{
			return "Page{" +
					"startIndex=" + startIndex +
					", endIndex=" + endIndex +
					'}';
		}
	}


	/**
	 * Splits the stored items, in ID order, into pages of about maxBytes each.
	 * @param maxBytes The maximum amount of data per page.
	 * @return The pages; empty if there is nothing to upload or maxBytes is not positive.
	 */
	public ArrayList<Page> getPages(final long maxBytes)
	{
		// A non-positive limit returns no pages.
		if (maxBytes <= 0)
		{
			return new ArrayList<>();
		}

		final ArrayList<Page> pages = new ArrayList<>();

		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor dbCursor = db.query("DataStream", new String[]{"_id", "entity_size"}, null, null, null, null, null);
		if (dbCursor == null || dbCursor.getCount() == 0)
		{
			if(dbCursor != null) dbCursor.close();
			return pages;
		}

		try
		{
			dbCursor.moveToFirst();

			final int idIndex = dbCursor.getColumnIndex("_id");
			final int entitySizeIndex = dbCursor.getColumnIndex("entity_size");

			// Has zero, unless during a batch
			long startRangeId = 0;
			long lastId = 0;
			long totalBytes = 0;

			// Example with maxBytes 100 and ids 1, 2, 3 of 40 bytes each. Ids 1 and 2 total 80,
			// and id 3 pushes the total to 120, so [1, 2] is emitted. Id 3 then starts a new
			// range, emitted as [3, 3] after the loop.
			while (!dbCursor.isAfterLast())
			{
				final long itemId = dbCursor.getLong(idIndex);
				final long itemSize = dbCursor.getLong(entitySizeIndex);

				// Set the start after each batch
				if (startRangeId == 0)
				{
					// Relies on real ids being positive, so 0 means no range is open.
					startRangeId = itemId;
				}

				// If we've exceeded the byte size limit then flush the range
				totalBytes += itemSize;
				// An item larger than maxBytes still becomes a single-item page. The lastId check
				// skips the empty range, and the item is flushed with the next overflow or at the
				// end.
				if (totalBytes > maxBytes)
				{
					// Only write a range if we have a valid range.
					if (lastId >= startRangeId)
					{
						// Create the range.
						pages.add(new Page(this, startRangeId, lastId));
					}

					// Reset
					startRangeId = itemId;
					totalBytes = itemSize;
				}

				dbCursor.moveToNext();

				// Track the last ID since the start of the batch
				lastId = itemId;
			}

			// Before returning, push one last Page of any remaining items
			if (startRangeId > 0)
			{
				pages.add(new Page(this, startRangeId, lastId));
			}
		}
		finally
		{
			dbCursor.close();
		}

		return pages;
	}


	/**
	 * Checks to see if an item of type exists in the data store.
	 * @param type the entity type
	 * @return true if entity type is in data store, else false
	 */
	boolean hasType(final int type)
	{
		// Only existence matters, so any matching row returns true.
		final String query = "SELECT r.type FROM DataStream as r WHERE r.type = ? ";
		final String[] args = new String[]{String.valueOf(type)};

		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor dbCursor = db.rawQuery(query, args);
		if (dbCursor == null || dbCursor.getCount() == 0)
		{
			if(dbCursor != null) dbCursor.close();
			return false;
		}
		dbCursor.close();
		return true;
	}

	/**
	 * Deletes all entries in the data store according to the specified range.
	 *
	 * @param startIndex The lowest ID in the batch, inclusive
	 * @param endIndex   The highest ID in the batch, inclusive
	 */
	void deleteRange(final long startIndex, final long endIndex)
	{
		final SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransactionNonExclusive();
		// Both bounds are longs formatted with Locale.US, so the SQL gets plain ASCII digits.
		final String deleteQuery = String.format(Locale.US, "DELETE FROM DataStream WHERE _id IN (SELECT _id FROM DataStream WHERE _id BETWEEN %1$d AND %2$d)", startIndex, endIndex);
		try
		{
			db.execSQL(deleteQuery);
			// May commit and restart the transaction to let other threads in. A delete already run
			// stays committed.
			db.yieldIfContendedSafely();
			db.setTransactionSuccessful();
		}
		catch (final Exception e)
		{
			// On failure the transaction ends without being marked successful, so it rolls back
			// and the rows stay. The caller is not told.
			return;
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Gets the entities whose row IDs lie in the specified range.
	 *
	 * @param start The lowest ID, inclusive
	 * @param end   The highest ID, inclusive
	 * @return the entities in ID order.
	 */
	List<String> getEntities(final long start, final long end)
	{
		final ArrayList<String> output = new ArrayList<>();

		// Returns an empty list when no rows lie in the range, including when the age trigger has
		// trimmed them all.
		final String query = "SELECT r.entity FROM DataStream as r WHERE r._id BETWEEN ? AND ?";
		final String whereStart = String.valueOf(start);
		final String whereEnd = String.valueOf(end);
		final String[] args = new String[]{whereStart, whereEnd};

		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor dbCursor = db.rawQuery(query, args);
		if (dbCursor == null || dbCursor.getCount() == 0)
		{
			if(dbCursor != null) dbCursor.close();
			return output;
		}

		try
		{
			dbCursor.moveToFirst();
			final int entityIndex = dbCursor.getColumnIndex("entity");
			while (!dbCursor.isAfterLast())
			{
				final String entity = dbCursor.getString(entityIndex);
				output.add(entity);
				dbCursor.moveToNext();
			}
		}
		finally
		{
			dbCursor.close();
		}

		return output;
	}
}
