package com.jalteren.sdk.transport;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalteren.sdk.ISyncTask;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the sync task named in the work's input. On a metered network a task syncs at most once
 * within its metered timeout.
 */
public class SyncTaskService extends Worker {

    public static final String EXTRA_TASK_CLASS = "sync_task_class";

    /**
     * Time of the last metered sync, by task class.
     */
    public static final Map<String, Long> lastMeteredSyncMs = new ConcurrentHashMap<>();

    public SyncTaskService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static Data getExtrasBundle(Class<? extends ISyncTask> taskClass) {
        return new Data.Builder().putString(EXTRA_TASK_CLASS, taskClass.getName()).build();
    }

    @NonNull
    @Override
    public Result doWork() {
        String taskClass = getInputData().getString(EXTRA_TASK_CLASS);
        ISyncTask task;
        try {
            task = (ISyncTask) Class.forName(taskClass).getConstructor(Context.class)
                    .newInstance(getApplicationContext());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return Result.failure();
        }
        try {
            task.setExtras(getInputData());
            ConnectivityManager connectivity =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null && connectivity.isActiveNetworkMetered()) {
                long now = System.currentTimeMillis();
                Long last = lastMeteredSyncMs.get(taskClass);
                if (last != null && now - last < task.getMeteredSyncTimeoutMs()) {
                    return Result.success();
                }
                lastMeteredSyncMs.put(taskClass, now);
            }
            return task.sync().listenableResult;
        } finally {
            if (task instanceof Closeable) {
                try {
                    ((Closeable) task).close();
                } catch (IOException ignored) {
                    // nothing left to release
                }
            }
        }
    }
}
