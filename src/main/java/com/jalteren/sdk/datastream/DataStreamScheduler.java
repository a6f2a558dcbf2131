/*
 * Builds and enqueues the WorkManager requests that drive data stream syncing, and cancels them on
 * shutdown. schedule() creates three kinds of request: a periodic sync that needs charging and a
 * connected network, and a one-time sync with no constraints. The one-time sync is enqueued as
 * unique work only when the sync interval exceeds the minimum. When uploadEnabled is set, a
 * further periodic request needs only a network and carries an extra phs_trigger flag.
 */
package com.jalteren.sdk.datastream;

import static androidx.work.ExistingWorkPolicy.REPLACE;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.config.ConfigEntry;
import com.jalteren.sdk.config.DataStreamConfig;
import com.jalteren.sdk.transport.SyncTaskService;
import com.jalteren.sdk.utils.WorkManagerWrapper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataStreamScheduler implements Shutdownable {

  /**
   * All three tags are built from the same class name, so they hold equal strings and do not tell
   * the requests apart.
   */
  public static final String periodicSyncTag = "" + DataStreamSyncTask.class.getName();
  public static final String oneTimeSyncTag = "" + DataStreamSyncTask.class.getName();
  public static final String uploadTag = "" + DataStreamSyncTask.class.getName();

  private static final Logger LOGGER = LoggerFactory.getLogger(DataStreamScheduler.class);

  public final WorkManagerWrapper workManager;
  /**
   * Every request runs this worker; the task it performs comes from the input data built by
   * SyncTaskService.getExtrasBundle.
   */
  public final Class<? extends Worker> workerClass = SyncTaskService.class;
  public final DataStreamConfig config;
  public final ConfigEntry configValues;

  public PeriodicWorkRequest periodicRequest;
  public OneTimeWorkRequest oneTimeRequest;

  // Whether a separate periodic upload task is scheduled
  public boolean uploadEnabled;

  public DataStreamScheduler(final Context context, final DataStreamConfig config,
      ConfigEntry configValues, final boolean uploadEnabled) {
    workManager = new WorkManagerWrapper(context);
    this.config = config;
    this.configValues = configValues;
    this.uploadEnabled = uploadEnabled;
  }

  public void schedule() {
    // The config holds milliseconds and toSeconds truncates, so 90500 ms becomes 90 s.
    final long intervalSeconds = TimeUnit.MILLISECONDS.toSeconds(config.getSyncInterval());

    PeriodicWorkRequest.Builder builder = null;
    builder = new PeriodicWorkRequest.Builder(workerClass, intervalSeconds, TimeUnit.SECONDS)
        .setInputData(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));
    final Constraints.Builder periodicConstraints = new Constraints.Builder();
    periodicConstraints.setRequiresCharging(true);
    periodicConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
    builder.setConstraints(periodicConstraints.build());
    periodicRequest = builder.addTag(periodicSyncTag).build();

    // One-time sync, enqueued as unique work replacing a pending one
    OneTimeWorkRequest.Builder oneTimeBuilder = new OneTimeWorkRequest.Builder(workerClass)
        .setInputData(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));
    final Constraints.Builder oneTimeConstraints = new Constraints.Builder();
    oneTimeConstraints.setRequiresCharging(false);
    oneTimeConstraints.setRequiredNetworkType(NetworkType.NOT_REQUIRED);
    oneTimeBuilder.setConstraints(oneTimeConstraints.build());
    oneTimeRequest = oneTimeBuilder.addTag(oneTimeSyncTag).build();

    // Strictly greater: an interval equal to minSyncInterval skips the immediate one-time sync but
    // still schedules the periodic one.
    if (config.getSyncInterval() > config.minSyncInterval) {
      workManager.ensureInitialized();
      final WorkManager manager = workManager.workManager;
      // Skips the enqueue if the wrapper holds no WorkManager after initialization.
      if (manager != null) {
        try {
          // The unique work name is the first tag the request yields. With REPLACE, a pending
          // one-time sync under that name is replaced rather than queued twice. Any exception is
          // swallowed, leaving only the periodic request.
          final String name = oneTimeRequest.getTags().iterator().next();
          final List<OneTimeWorkRequest> list = Collections.singletonList(oneTimeRequest);
          manager.enqueueUniqueWork(name, REPLACE, list);
          final String scheduledMessage = "Scheduled " + oneTimeRequest.getTags();
        } catch (Exception ignored) {
        }
      }
    }

    // Regular periodic sync task
    workManager.schedule(periodicRequest);

    // Upload when network is available, using a separate periodic task
    if (uploadEnabled) {
      // Copies the standard extras and adds phs_trigger, so this input differs from the periodic
      // sync's only by that flag.
      Data.Builder extraBuilder = new Data.Builder();
      final Data originalExtras = SyncTaskService.getExtrasBundle(DataStreamSyncTask.class);
      extraBuilder.putAll(originalExtras.getKeyValueMap());
      extraBuilder.putBoolean("phs_trigger", Boolean.TRUE);
      final Data extraBundle = extraBuilder.build();

      // The interval is read in milliseconds from the UploadInterval setting and falls back to
      // 3600000 ms, one hour.
      PeriodicWorkRequest.Builder uploadBuilder = new PeriodicWorkRequest.Builder(
          workerClass,
          configValues.getSetting("UploadInterval").asLong().getOrDefault(3600000L),
          TimeUnit.MILLISECONDS
      );
      uploadBuilder.setInputData(extraBundle);

      final Constraints.Builder uploadConstraints = new Constraints.Builder();
      uploadConstraints.setRequiresCharging(false);
      uploadConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
      uploadBuilder.setConstraints(uploadConstraints.build());
      final PeriodicWorkRequest uploadRequest = uploadBuilder.addTag(uploadTag).build();

      workManager.schedule(uploadRequest);

    }

  }

  @Override
  public void shutdown() {
    // Cancels by tag; the three tags are equal, so each call targets the same work.
    workManager.cancelTask(oneTimeSyncTag);
    workManager.cancelTask(periodicSyncTag);
    workManager.cancelTask(uploadTag);
  }
}
