/*
 * Contract for a sync job: sync() returns a SyncResult, and each of its values carries the
 * matching ListenableWorker result (success, failure, retry). setExtras passes input Data, and
 * getMeteredSyncTimeoutMs gives a timeout in milliseconds.
 */
package com.jalteren.sdk;

import androidx.work.Data;
import androidx.work.ListenableWorker;

public interface ISyncTask {
    enum SyncResult {
        SUCCESS(new ListenableWorker.Result.Success()),
        FAILURE(new ListenableWorker.Result.Failure()),
        RESCHEDULE(new ListenableWorker.Result.Retry());

        public final ListenableWorker.Result listenableResult;

        SyncResult(final ListenableWorker.Result listenableResult) {
            this.listenableResult = listenableResult;
        }
    }

    SyncResult sync();

    void setExtras(Data extras);

    long getMeteredSyncTimeoutMs();
}
