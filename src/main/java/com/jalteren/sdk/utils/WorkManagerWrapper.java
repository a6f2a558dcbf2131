/*
 * Schedules and cancels WorkManager periodic work by tag, but only once a lazy availability check
 * passes. Both public operations first call ensureInitialized, which obtains WorkManager when
 * Google Play services reports success. Until then workManager stays null and the operations do
 * nothing. Exceptions thrown by WorkManager are caught and dropped.
 */
package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.GoogleApiAvailability;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Wrapper which lazily initializes the work manager and only uses it when the availability check
 * passes.
 */
public class WorkManagerWrapper {

  @SuppressWarnings("unused")
  private static final Logger logger = LoggerFactory.getLogger(WorkManagerWrapper.class);

  public final Context context;
  public final Helper helper;
  public WorkManager workManager;

  @SuppressLint("VisibleForTests")
  public WorkManagerWrapper(final Context context) {
    this.context = context.getApplicationContext();
    this.helper = new Helper();
  }

  public static class Helper {}

  /**
   * Synchronized so that concurrent callers initialize at most once. A failed check leaves
   * workManager null, so the next call checks again.
   */
  public final synchronized void ensureInitialized() {
    if (workManager != null) {
      return;
    }

    final Context appContext = this.context;

    // A result of 0 is the library's success code.
    boolean libraryReadyForUse = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == 0;
    if (libraryReadyForUse) {
      workManager = WorkManager.getInstance(context);
    }
  }

  public void cancelTask(String tag) {
    ensureInitialized();
    if (workManager != null) {
      try {
        workManager.cancelAllWorkByTag(tag);
      } catch (Exception e) {
      }
    }
  }

  @SuppressLint("RestrictedApi")
  public void schedule(PeriodicWorkRequest request) {
    ensureInitialized();
    if (workManager != null) {
      try {
        // The first tag becomes the unique work name; an empty set throws inside the try and
        // nothing is scheduled.
        String name = request.getTags().iterator().next();
        // REPLACE cancels any existing work under this name and enqueues this request in its
        // place.
        workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.REPLACE, request);
        String msg = "Scheduled " + request.getTags();
      } catch (Exception e) {
      }
    }
  }

}
