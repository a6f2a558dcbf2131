package com.melnerio.consumer.tools;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.impl.WorkManagerImpl;

import com.jalteren.sdk.autotelligent.terminals.GeolocationRelay;
import com.jalteren.sdk.datastream.DataStreamStore;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.autotelligent.terminals.LocationLog;

import butterknife.internal.DebouncingOnClickListener;

import com.melnerio.consumer.MapHelper;
import com.melnerio.consumer.MapSearchProvider;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.beans.Notification;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.utils.DeviceActivityManager;
import com.melnerio.consumer.beans.parkable.Parkable;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import app.location.LocationTracker;
import app.parkings.ConfigPrefs;
import app.parkings.NotificationStore;
import app.parkings.ParkingPrefs;
import app.parkings.ParkingStore;
import app.parkings.SearchSuggestionStore;
import app.support.MeteredAreaOverlay;

import com.google.android.gms.common.ConnectionResult;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app as a phone starts it: the manifest's content providers (Facebook's, WorkManager's, the
 * search provider...) are created before the Application's onCreate; Robolectric's host leaves that out.
 * Each test is a new process: WorkManager's process-wide instance, the local broadcasts' receivers, the lifecycle dispatcher's
 * once-per-process flag, ButterKnife's click debounce (re-enabled by a main-looper message that
 * the test before took away with its looper), the preferences opened once (ParkingPrefs, ParkingStore, NotificationStore, ConfigPrefs, SearchSuggestionStore),
 * the map's shared state (its screen, whether the assignments map is open, whether a drive was recognized, requests outstanding, markers shown, metered areas, the last
 * location, the search's suggestions and nearby places still loading, the banners queued)
 * the SDK's stores, its probe-sample manager and location relay, the job services' queues, and the phone's Play services (up to date, unless a test says otherwise) start over; the phone has its Android id.
 */
public class PhoneApplication extends MelnerioApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        WorkManagerImpl.setDelegate(null);
        PlayServicesHost.status = ConnectionResult.SUCCESS;
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9e81a04b7d36");
        ParkingPrefs.prefs = null;
        ParkingPrefs.parkingPriceMax = 0; // kept, but not read back at a start
        ParkingPrefs.assignmentMapOpen = false;
        DeviceActivityManager.activityRecognized = false;
        ParkingStore.prefs = null;
        NotificationStore.prefs = null;
        ConfigPrefs.prefs = null;
        SearchSuggestionStore.prefs = null;
        Region.requestsOutstanding = false;
        Region.networkUnavailable = false;
        Region.networkUnavailableMessageLast = null;
        Parkable.visibleMarkers.clear();
        MainActivity.activeInstance = null;
        LocationTracker.lastLocation = null;
        if (MapSearchProvider.instance != null && MapSearchProvider.instance.nearByPlacesTask != null) {
            MapSearchProvider.instance.nearByPlacesTask.cancel(true);
        }
        MapSearchProvider.suggestions.clear();
        Notification.hashtable.clear();
        MeteredAreaOverlay.meteredAreas.clear();
        MeteredAreaOverlay.drawnPolygons.clear();
        MeteredAreaOverlay.visibleBounds = null;
        LocationLog.LocationDbHelper.instance = null;
        DataStreamStore.DataStreamDbHelper.instance = null;
        PhsManager.instance = null;
        GeolocationRelay.instance = null;
        try {
            Field dispatcherStarted = Class.forName("androidx.lifecycle.LifecycleDispatcher").getDeclaredField("sInitialized");
            dispatcherStarted.setAccessible(true);
            ((AtomicBoolean) dispatcherStarted.get(null)).set(false);
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicksEnabled.setAccessible(true);
            clicksEnabled.set(null, true);
            Field jobQueues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            jobQueues.setAccessible(true);
            ((Map<?, ?>) jobQueues.get(null)).clear();
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * The test's process ends: the map screen's search in flight is cancelled, and what a fetch still
     * running announces afterwards reaches no receiver (the next test's setup would run it).
     */
    @Override
    public void afterTest(Method method) {
        if (MapHelper.mainActivity != null && MapHelper.mainActivity.mapHelper != null && MapHelper.mainActivity.mapHelper.searchTask != null) {
            MapHelper.mainActivity.mapHelper.searchTask.cancel(true);
        }
        try {
            Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
            receivers.setAccessible(true);
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
            for (Object receiver : ((Map<?, ?>) receivers.get(broadcasts)).keySet().toArray()) {
                broadcasts.unregisterReceiver((BroadcastReceiver) receiver);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
