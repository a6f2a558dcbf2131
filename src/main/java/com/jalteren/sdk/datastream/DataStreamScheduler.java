package com.jalteren.sdk.datastream;

import static c.d0.g_2.REPLACE;

import android.content.Context;

import androidx.work.Worker;

import c.d0.c_2;
import c.d0.e_2;
import c.d0.m_2;
import c.d0.n;
import c.d0.p;
import c.d0.u;
import c.d0.x.g_2;
import c.d0.x.l_2;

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

  public static final String periodicSyncTag = "" + DataStreamSyncTask.class.getName();
  public static final String oneTimeSyncTag = "" + DataStreamSyncTask.class.getName();
  public static final String uploadTag = "" + DataStreamSyncTask.class.getName();

  private static final Logger LOGGER = LoggerFactory.getLogger(DataStreamScheduler.class);

  public final WorkManagerWrapper workManager;
  public final Class<? extends Worker> workerClass = SyncTaskService.class;
  public final DataStreamConfig config;
  public final ConfigEntry configValues;

  public p periodicRequest;
  public n oneTimeRequest;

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
    final long intervalSeconds = TimeUnit.MILLISECONDS.toSeconds(config.getSyncInterval());

    p.a builder = null;
    builder = (p.a) new p.a(workerClass, intervalSeconds, TimeUnit.SECONDS)
        .a(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));
    final c_2.a periodicConstraints = new c_2.a();
    periodicConstraints.a = true;
    periodicConstraints.c_4 = m_2.CONNECTED;
    builder.c_4.j = new c_2(periodicConstraints);
    periodicRequest = (p) ((p.a) builder.a(periodicSyncTag)).a();

    // One-time sync, enqueued as unique work replacing a pending one
    n.a oneTimeBuilder = (n.a) new n.a(workerClass)
        .a(SyncTaskService.getExtrasBundle(DataStreamSyncTask.class));
    final c_2.a oneTimeConstraints = new c_2.a();
    oneTimeConstraints.a = false;
    oneTimeConstraints.c_4 = m_2.NOT_REQUIRED;
    oneTimeBuilder.c_4.j = new c_2(oneTimeConstraints);
    oneTimeRequest = (n) ((n.a) oneTimeBuilder.a(oneTimeSyncTag)).a();

    if (config.getSyncInterval() > config.minSyncInterval) {
      workManager.initialize();
      final u manager = workManager.manager;
      if (manager != null) {
        try {
          final String name = (String) oneTimeRequest.c_4.iterator().next();
          final List list = Collections.singletonList(oneTimeRequest);
          new g_2((l_2) manager, name, REPLACE, list, null).a();
          final String scheduledMessage = "Scheduled " + oneTimeRequest.c_4;
        } catch (Exception ignored) {
        }
      }
    }

    // Regular periodic sync task
    workManager.schedule(periodicRequest);

    // Upload when network is available, using a separate periodic task
    if (uploadEnabled) {
      e_2.a extraBuilder = new e_2.a();
      final e_2 originalExtras = SyncTaskService.getExtrasBundle(DataStreamSyncTask.class);
      extraBuilder.a(originalExtras.a);
      extraBuilder.a("phs_trigger", Boolean.TRUE);
      final e_2 extraBundle = extraBuilder.a();

      p.a uploadBuilder = new p.a(
          workerClass,
          configValues.getEntry("UploadInterval").getValue().asLong(3600000L),
          TimeUnit.SECONDS
      );
      uploadBuilder.c_4.e = extraBundle;

      final c_2.a uploadConstraints = new c_2.a();
      uploadConstraints.a = false;
      uploadConstraints.c_4 = m_2.CONNECTED;
      uploadBuilder.c_4.j = new c_2(uploadConstraints);
      final p uploadRequest = (p) ((p.a) uploadBuilder.a(uploadTag)).a();

      workManager.schedule(uploadRequest);

    }

  }

  @Override
  public void shutdown() {
    workManager.cancelTask(oneTimeSyncTag);
    workManager.cancelTask(periodicSyncTag);
    workManager.cancelTask(uploadTag);
  }
}
