package com.jalteren.sdk.utils;

import android.content.Intent;

import androidx.core.app.BaseJobService;

/**
 * Base class for job services which process a Job item (Intent).
 */
public abstract class WakefulJobService extends BaseJobService {

  /**
   * Implemented by subclasses to process the intent for the service.
   * @param intent The intent.
   */
  public abstract void processIntent(Intent intent);

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
  }

  /**
   * Final so subclasses cannot skip the null check.
   */
  @Override
  public final void onHandleWork(Intent intent) {
    // Null intents are dropped, so processIntent never receives null.
    if (intent == null) {
      return;
    }

    processIntent(intent);
  }

}
