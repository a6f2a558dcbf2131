/*
 * Runs a background looper thread that owns the data stream store and serializes access to it
 * through a Handler. A message with what 1 carries a DataStreamItem, which is turned into JSON and
 * inserted into the DataStream table. A message with what 2 gets a reply on msg.replyTo with
 * per-type counts wrapped in DataStreamStats. The handler exists only once the looper is prepared,
 * so callers must wait for that before sending.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.util.Pair;

import com.jalteren.sdk.AppConstants;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.datastream.items.LogDataStreamItem;

import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataStreamThread extends HandlerThread {

  private static final Logger LOGGER = LoggerFactory.getLogger(DataStreamThread.class);

  // Inner components

  public final DataStreamStore database;
  public Handler handler;

  public DataStreamThread(Context context) {
    super("DataStream");

    database = new DataStreamStore(context);
  }

  @Override
  public boolean quit() {
    // quitSafely lets messages already due be handled before the looper stops; the database is
    // released right after the call returns.
    final boolean quit = super.quitSafely();
    database.helper.releaseDatabase();
    return quit;
  }

  @Override
  public void onLooperPrepared() {
    super.onLooperPrepared();

    handler = new Handler(getLooper()) {

      @Override
      public void handleMessage(final Message msg) {
        switch (msg.what) {
          // Add data stream event
          case 1: {
            DataStreamItem value = (DataStreamItem) msg.obj;

            DataStreamThread.this.addToStore(value);
            break;
          }
          // Get data stream stats
          case 2: {
            // The sender must supply a replyTo Messenger; a failed send is ignored and the caller
            // gets no reply.
            final Messenger replyTo = msg.replyTo;
            List<Pair<Integer, Integer>> outStats = DataStreamThread.this.database.getTypeCounts();
            DataStreamStats response = new DataStreamStats(outStats);
            final Message msgResponse = Message.obtain();
            msgResponse.obj = response;
            try {
              replyTo.send(msgResponse);
            } catch (RemoteException ignored) {
            }
            break;
          }
        }
      }
    };
  }

  /**
   * 1. write item to database
   * 2. read the per-type counts
   * 3. compute the time until the next sync
   * 
   * @param item the item to insert
   */
  private void addToStore(DataStreamItem item) {
    String json = null;
    Exception error = null;
    int type = item.type;

    // generate JSON representation
    try {
      final GsonBuilder builder = new GsonBuilder();
      // The item is registered as Gson's adapter for its own class, so it must implement one of
      // Gson's adapter interfaces. If it does not, or serialization throws, the fallback below
      // runs.
      builder.registerTypeAdapter(item.getClass(), item);
      json = builder.create().toJson(item);
    } catch (Exception ex) {
      error = ex;
    }

    // The fallback replaces the item with a type 6 log item whose text is the error message, a
    // space and the original item's string. If that also fails, the item is dropped.
    if (error != null) {
      String message = error.getMessage();
      final String itemToString = item.toString();
      message += (" " + itemToString);
      try {
        item = new LogDataStreamItem(message);
        type = item.type;

        final GsonBuilder gsonBuilderSafe = new GsonBuilder();
        gsonBuilderSafe.registerTypeAdapter(item.getClass(), item);

        json = gsonBuilderSafe.create().toJson(item);
      } catch (Exception ignored) {
        item = null;
        json = null;
      }
    }

    if (item == null) {
      return;
    }

    final long time = item.timestamp.getTime();
    // ADD To DATABASE
    final int entitySize = json.getBytes(AppConstants.UTF8_CHARSET).length;
    final SQLiteDatabase db = database.helper.getWritableDatabase();
    // An insert failure is swallowed; endTransaction then rolls back, because
    // setTransactionSuccessful was never reached.
    db.beginTransactionNonExclusive();
    try {
      final SQLiteStatement statement = db.compileStatement(
          "INSERT INTO DataStream ('ts','type','entity','entity_size') VALUES (?, ?, ?, ?)");
      statement.bindLong(1, time);
      statement.bindLong(2, type);
      statement.bindString(3, json);
      statement.bindLong(4, entitySize);
      statement.executeInsert();
      db.yieldIfContendedSafely();
      db.setTransactionSuccessful();
    } catch (Exception ignored) {
    } finally {
      db.endTransaction();
    }

    // Get Stats
    final List<Pair<Integer, Integer>> stats = database.getTypeCounts();
    final int size = stats.size();
    for (int i = 0; i < size; i++) {
      final Pair<Integer, Integer> type2Count = stats.get(i);

      if (type2Count.first != 2) {
        type2Count.first.intValue();
      }
    }

    final long syncInterval = JalterenCore.configuration.sdkComponents.dataStreamEndpoint.get().getSyncInterval();
    // The last sync time
    final long lastSyncInMs = DataStreamSyncTask.lastSyncTimeMs;
    // The next scheduled sync
    final long lastSyncScheduleInMs = lastSyncInMs + syncInterval;
    // offset in milliseconds until the next scheduled sync
    final long delayToAdd = lastSyncScheduleInMs - new Date().getTime();
    // we convert the delay to minutes
    final long nextSyncInMinutes = TimeUnit.MINUTES
        .convert(delayToAdd, TimeUnit.MILLISECONDS);
  }

}
