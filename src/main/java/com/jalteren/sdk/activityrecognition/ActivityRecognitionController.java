/*
 * Turns Play services activity-recognition reports into integer activity codes for registered
 * listeners. start() builds and connects a GoogleApiClient and registers activityReceiver on the
 * local broadcast manager. Once the client connects, requestActivityUpdates registers a broadcast
 * PendingIntent that routes reports through ActivityRecognitionService, which rebroadcasts them
 * locally. activityReceiver drops repeats and maps detected types to code 1, code 16, or code 32
 * delayed through DelayedActivityNotifier on the shared handler. stop() removes the registration,
 * disconnects, drops listeners and clears pending delayed notifications; start() and stop() are
 * synchronized on the instance.
 */
package com.jalteren.sdk.activityrecognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.jalteren.sdk.CommonJobServiceIntentReceiver;
import com.jalteren.sdk.stats.providers.ActivityInfoProvider;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.WakelockPool;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionController
{
    public static final Logger logger = LoggerFactory.getLogger(ActivityRecognitionController.class);

    /**
     * These three flags are computed once in the constructor and never rechecked; start() does
     * nothing unless all three are true.
     */
    public final boolean hasPermission;
    public final boolean hasActivityService;
    public final boolean hasPlayServices;
    public final IntentFilter intentFilter;
    public final LocalBroadcastManager localBroadcastManager;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that built the
     * controller; the delayed code 32 and clearPendingCallbacks both go through it.
     */
    public final Handler handler;

    /**
     * Set by start() and reset to null by stop(); stop() treats null as not started.
     */
    public GoogleApiClient googleApiClient;

    public ActivityInfoProvider.ActivityInfoCapture activityInfoCapture;
    /**
     * Most recent accepted report, compared against each new one to drop repeats; stop() resets
     * it.
     */
    public DetectedActivity lastActivity;
    /**
     * Registration currently held with Play services, or null if none; requestActivityUpdates
     * removes a held one before registering again.
     */
    public PendingIntent activityPendingIntent;

    public final Context appContext;
    /**
     * Listeners are held weakly, so a listener referenced only here can be collected and is then
     * skipped; the copy-on-write list lets removal happen while another loop iterates.
     */
    public final CopyOnWriteArrayList<WeakReference<ActivityChangeListener>> activityChangeListeners = new CopyOnWriteArrayList<WeakReference<ActivityChangeListener>>();

    public final BroadcastReceiver activityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A pooled wake lock keeps the device awake while the report is handled; its id is
            // released at the end of onReceive.
            int wakeLockId = WakelockPool.obtain("activityDetectionReceiver:lock");

            Bundle extras = intent.getExtras();
            // The key is the same string as ActivityRecognitionService.EXTRA_BROADCAST; a null
            // parcel skips both branches below.
            DetectedActivity activity = (DetectedActivity) extras.getParcelable("activity_recognition_broadcast_extra");

            // A repeat of the previous type is dropped only if the previous report's confidence met the
            // threshold (60). A low-scoring previous report lets the same type through again.
            if (lastActivity != null && activity != null && lastActivity.getType() == activity.getType() && lastActivity.getConfidence() >= ActivityRecognitionService.MINIMUM_CONFIDENCE_THRESHOLD)
            {
                // we got the same activity with high confidence
            }
            else if (activity != null)
            {
                // Stored for every report that is not dropped, even one below the threshold.
                // Example: type 3 at 40 then type 3 at 80, the first sets lastActivity with
                // confidence 40, so the second is not dropped and schedules code 32.
                lastActivity = activity;

                // Type 0 needs no confidence check: any such report cancels a pending delayed
                // notification and sends code 1 at once.
                if (activity.getType() == 0)
                {
                    clearPendingCallbacks();
                    notifyActivityChanged(1);
                }
                else if (activity.getType() == 3 && activity.getConfidence() >= ActivityRecognitionService.MINIMUM_CONFIDENCE_THRESHOLD)
                {
                    // Type 3 at 60 or more schedules code 32 after 2 * 60 * 1000 = 120000 ms; a
                    // later type 0, or type 2, 7 or 8 at 60 or more, or stop(), clears it before
                    // it runs.
                    handler.postDelayed(new DelayedActivityNotifier(ActivityRecognitionController.this), 2 * 60 * 1000);
                }
                else if ((activity.getType() == 2 || activity.getType() == 8 || activity.getType() == 7) && activity.getConfidence() >= ActivityRecognitionService.MINIMUM_CONFIDENCE_THRESHOLD)
                {
                    // Types 2, 7 and 8 at 60 or more cancel any pending delayed code 32 before
                    // sending code 16.
                    clearPendingCallbacks();
                    notifyActivityChanged(16);
                }
            }

            WakelockPool.release(wakeLockId);
        }
    };

    public final void clearPendingCallbacks()
    {
        // A null token removes every callback and message on this handler, which in this class
        // means every pending DelayedActivityNotifier.
        handler.removeCallbacksAndMessages(null);
    }

    public final GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks()
    {
        @Override
        public void onConnected(Bundle bundle)
        {
            // Registration waits for this callback because requestActivityUpdates returns without
            // acting while the client is not connected.
            requestActivityUpdates();
        }

        @Override
        public void onConnectionSuspended(int cause)
        {
            // Reconnects only when the client is neither connected nor connecting, so a client in
            // one of those states is left alone.
            if (!googleApiClient.isConnected() && !googleApiClient.isConnecting())
            {
                googleApiClient.reconnect();
            }
        }
    };

    public final GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new ConnectionFailureListener();

    public ActivityRecognitionController(Context context)
    {
        // Only the application context is kept, so the controller holds no reference to the
        // context object the caller passed.
        appContext = context.getApplicationContext();
        hasPermission = Security.hasPermission(context, "android.permission.ACTIVITY_RECOGNITION");
        // True when the package manager resolves at least one service for an explicit intent to
        // ActivityRecognitionService, queried with flag 65536.
        hasActivityService = appContext.getPackageManager().queryIntentServices(new Intent(appContext, ActivityRecognitionService.class), 65536).size() > 0;
        // Only a status of 0 counts as available; any other status leaves start() inert.
        hasPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == 0;
        intentFilter = new IntentFilter(ActivityRecognitionService.ACTION_BROADCAST);
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        handler = new Handler();
    }

    public void addActivityChangeListener(ActivityChangeListener listener)
    {
        // Null is ignored; adding the same listener twice stores two references and it is notified
        // twice per code.
        if (listener == null) return;
        activityChangeListeners.add(new WeakReference<ActivityChangeListener>(listener));
    }

    public void requestActivityUpdates()
    {
        // Does nothing until the client is connected. onConnected calls this again once the
        // connection is up.
        if (googleApiClient != null && googleApiClient.isConnected())
        {
            Intent originalActivityRecognizeIntent = new Intent(appContext, ActivityRecognitionService.class);
            // The wrapped intent is built on every connected call but is used only on the
            // registration path below, when no PendingIntent is held.
            Intent activityRecognizeIntent = CommonJobServiceIntentReceiver.wrapIntent(appContext, originalActivityRecognizeIntent, 123);

            // When a registration is held, this call only removes it; the success listener clears
            // the field and calls this method again, which then takes the registration path. If
            // removal never succeeds, no new registration is made.
            if (activityPendingIntent != null)
            {
                // remove the old registration first, then register again once it is gone
                try
                {
                    try
                    {
                        // The recognition client comes from ActivityRecognition.getClient;
                        // googleApiClient only gates the call and is reconnected on
                        // IllegalStateException.
                        GoogleApi<?> recognitionClient = ActivityRecognition.getClient(appContext);

                        Task<Void> activityUpdatesResult = PendingResultUtil.toVoidTask(ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(recognitionClient.asGoogleApiClient(), activityPendingIntent));
                        // The listener runs on the main thread, so the re-entry into
                        // requestActivityUpdates happens there.
                        activityUpdatesResult.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess(Void result)
                            {
                                activityPendingIntent = null;
                                requestActivityUpdates();
                            }
                        });
                    }
                    catch (IllegalStateException ex)
                    {
                        // Reconnecting leads to onConnected, which calls this method again with
                        // the old PendingIntent still set, so removal is retried first.
                        googleApiClient.reconnect();
                    }
                }
                catch (Throwable e)
                {
                    // ignored
                }
                // Returning here keeps the new registration from being made until the old one is
                // confirmed removed.
                return;
            }

            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and
            // refreshes its extras; from API 31 a mutability flag is required, and FLAG_MUTABLE
            // lets Play services add the result extras.
            activityPendingIntent = PendingIntent.getBroadcast(appContext, 0, activityRecognizeIntent,
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

            try
            {
                GoogleApi<?> recognitionClient = ActivityRecognition.getClient(appContext);

                // The interval is 1000 * 60 * 60 * 24 = 86400000 ms, that is 24 hours.
                PendingResultUtil.toVoidTask(ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(recognitionClient.asGoogleApiClient(), 1000 * 60 * 60 * 24, activityPendingIntent));
            }
            catch (IllegalStateException ex)
            {
                // The new PendingIntent stays set, so the onConnected that follows the reconnect
                // goes through the removal path first.
                googleApiClient.reconnect();
            }
        }
    }

    public void removeActivityChangeListener(ActivityChangeListener listener)
    {
        if (listener == null)
            return;

        // Iteration walks a snapshot, so removing inside the loop is allowed; references whose
        // listener was already collected stay in the list.
        for (WeakReference<ActivityChangeListener> listenerRef : activityChangeListeners)
        {
            if (listenerRef != null && listenerRef.get() != null && listenerRef.get().equals(listener))
                activityChangeListeners.remove(listenerRef);
        }
    }

    public synchronized void start()
    {
        // Returning here leaves googleApiClient null, so a later stop() is also a no-op.
        if (!hasPermission || !hasActivityService || !hasPlayServices)
            return;

        // A second start() while the client is connected or connecting returns early. This avoids building
        // a second client and registering the receiver twice.
        if (googleApiClient != null && (googleApiClient.isConnected() || googleApiClient.isConnecting()))
        {
            return;
        }

        GoogleApiClient.Builder configBuilder = new GoogleApiClient.Builder(appContext);
        configBuilder.addApi(ActivityRecognition.API);
        configBuilder.addConnectionCallbacks(connectionCallbacks);
        configBuilder.addOnConnectionFailedListener(connectionFailedListener);

        // Each pass past the checks above builds a fresh client and replaces the field; a previous
        // client is not reused.
        googleApiClient = configBuilder.build();
        googleApiClient.connect();

        // Reports reach activityReceiver only after this registration; stop() removes it.
        localBroadcastManager.registerReceiver(activityReceiver, intentFilter);
    }

    public synchronized void stop()
    {
        // A stop() without a client returns here, before the receiver is unregistered.
        if (googleApiClient == null)
        {
            return;
        }

        if (activityPendingIntent != null)
        {
            try
            {
                GoogleApi<?> recognitionClient = ActivityRecognition.getClient(appContext);

                // The removal result is not awaited; the field below is cleared either way.
                PendingResultUtil.toVoidTask(ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(recognitionClient.asGoogleApiClient(), activityPendingIntent));
            }
            catch (IllegalStateException ex)
            {
                // ignored
            }

            activityPendingIntent = null;
        }

        googleApiClient.disconnect();
        googleApiClient = null;
        // After these steps a later start() needs listeners added again, has no scheduled code 32
        // left, and lets its first report through because lastActivity is null.
        activityChangeListeners.clear();
        localBroadcastManager.unregisterReceiver(activityReceiver);
        clearPendingCallbacks();
        lastActivity = null;
    }

    public void notifyActivityChanged(int newActivity)
    {
        // Runs on whichever thread delivered the report or ran the handler callback; collected
        // listeners are skipped but not removed.
        for (WeakReference<ActivityChangeListener> listenerRef : activityChangeListeners)
        {
            ActivityChangeListener listener = listenerRef.get();
            if (listener == null)
                continue;

            listener.onActivityChanged(newActivity);
        }
    }

    /**
     * Receives the integer codes 1, 16 and 32 that this controller emits.
     */
    public interface ActivityChangeListener
    {
        public void onActivityChanged(int activityCapture);
    }
}
