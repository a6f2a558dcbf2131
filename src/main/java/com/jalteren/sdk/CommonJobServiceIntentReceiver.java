package com.jalteren.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Receives a broadcast made by {@link #wrapIntent} and hands the wrapped service intent, with the
 * extras the broadcast brought, to its JobIntentService as work.
 */
public class CommonJobServiceIntentReceiver extends BroadcastReceiver {

    public static final String EXTRA_SERVICE_INTENT = "com.jalteren.sdk.extra.SERVICE_INTENT";
    public static final String EXTRA_JOB_ID = "com.jalteren.sdk.extra.JOB_ID";

    public static Intent wrapIntent(Context context, Intent serviceIntent, int jobId) {
        return new Intent(context, CommonJobServiceIntentReceiver.class)
                .putExtra(EXTRA_SERVICE_INTENT, serviceIntent)
                .putExtra(EXTRA_JOB_ID, jobId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent work = intent.getParcelableExtra(EXTRA_SERVICE_INTENT);
        if (work == null || work.getComponent() == null) {
            return;
        }
        int jobId = intent.getIntExtra(EXTRA_JOB_ID, 0);
        work.putExtras(intent);
        work.removeExtra(EXTRA_SERVICE_INTENT);
        work.removeExtra(EXTRA_JOB_ID);
        JobIntentService.enqueueWork(context, work.getComponent(), jobId, work);
    }
}
