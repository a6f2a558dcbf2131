/*
 * Keeps the SDK's process-wide state in static fields and drives its lifecycle. initialize checks
 * the location permissions and builds the authentication provider and each enabled component,
 * adding them to ConfigurationRegistry.entries, and sets sdkReady last; reset shuts those entries
 * down and clears the state. Readiness needs two flags, sdkReady and tokenReady, and whichever is
 * set second leads to notifyIfReady, which posts the callbacks to the main-thread handler.
 * initialize and reset both lock INSTANCE, so a second initialize on a ready SDK first resets it.
 */
package com.jalteren.sdk;

import com.google.android.gms.location.LocationRequest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.android.volley.Request;

import com.jalteren.sdk.activityrecognition.ActivityRecognitionController;
import com.jalteren.sdk.activityrecognition.ActivitySpotController;
import com.jalteren.sdk.authentication.AuthenticationException;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.datastream.DataStreamController;
import com.jalteren.sdk.geolocation.IOnGeolocationChangeListener;
import com.jalteren.sdk.geolocation.PlayServicesLocationSource;
import com.jalteren.sdk.mobilestats.MobileStatsController;
import com.jalteren.sdk.mobilestats.MobileStatsThread;
import com.jalteren.sdk.motion.MotionListener;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestExecutor;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.UserPreferences;
import com.jalteren.sdk.utils.WakelockPool;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JalterenCore {
    /**
     * Holds the application context rather than the caller's context; initialize sets it and reset
     * nulls it. The lint suppression covers keeping a Context in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    /**
     * initialize builds a new provider every time and reset sets it to null, so code that reads it
     * between a reset and the next initialize sees null.
     */
    public static AuthenticationProvider authProvider;
    public static Configuration configuration;
    public static DataStreamController dataStreamController;
    public static MobileStatsController mobileStatsController;
    public static Handler mainHandler;
    public static ActivityRecognitionController activityRecognitionController;
    public static MotionListener motionListener;
    public static ActivitySpotController activitySpotController;
    /**
     * Set when a refresh-token failure starts a sign-out. While it is non-null, later refresh
     * failures start no second sign-out; reset cancels the request and clears the field.
     */
    public static IJalterenRequest signOutRequest;

    /**
     * Queued ready callbacks. notifyIfReady runs each once and then empties the list, so a
     * listener registered after readiness is posted directly by addOnJalterenReadyListener
     * instead.
     */
    public final static CopyOnWriteArrayList<OnJalterenReadyListener> readyListeners;
    /**
     * Unlike readyListeners, these entries stay after being called: each later token that arrives
     * while the SDK is ready calls them again, until reset clears the list.
     */
    public static final CopyOnWriteArrayList<AuthenticationListener> authListeners;

    /**
     * initialize overwrites it from hasAccessToken, and the first onAuthenticated sets it; reset
     * leaves it as it is.
     */
    public static final AtomicBoolean tokenReady;
    public static final AtomicBoolean sdkReady;
    public static boolean recognitionSuppressed;

    public static final JalterenCore INSTANCE = new JalterenCore();
    public static final Logger LOGGER = LoggerFactory.getLogger(JalterenCore.class);
    /**
     * Read by ResourcesClearService.onTaskRemoved: when true, removing the app's task resets the
     * SDK and runs the clean callbacks.
     */
    public static boolean resetOnTaskRemoved = false;

    /**
     * The single listener that initialize registers with the AuthenticationProvider and reset
     * removes again.
     */
    public static final AuthenticationProvider.AuthenticationListener authenticationListener = new AuthenticationProvider.AuthenticationListener() {

        @Override
        public final void onAuthenticated(String string) {
            // The first token flips tokenReady and may complete readiness. Later tokens only reach
            // authListeners, through AuthenticatedNotifier, once the SDK is ready. A token that
            // arrives while tokenReady is true but sdkReady is false posts nothing here, because
            // notifyIfReady at the end of initialize calls authListeners.
            if (tokenReady.compareAndSet(false, true)) {
                JalterenCore.notifyIfReady();
            } else if (sdkReady.get()) {
                mainHandler.post(new AuthenticatedNotifier());
            }
        }

        @Override
        public final void onAuthenticationFailed(Error volleyError) {
        }

        @Override
        public final void onRefreshTokenFailed() {
            // Only the first refresh failure builds a sign-out request, which is stored so reset
            // can cancel it.
            if (signOutRequest == null) {
                UserManager userManager = new UserManager(authProvider, new RequestFactory());
                SignOutReauthListener signOutReauthListener = new SignOutReauthListener();

                IJalterenRequest iJalterenRequest;
                try {
                    iJalterenRequest = userManager.authProvider.signOut(signOutReauthListener);
                } catch (AuthenticationException ex) {
                    // A sign-out failure is rethrown as UserManagerException with the same error
                    // code.
                    throw new UserManager.UserManagerException(ex);
                }

                signOutRequest = iJalterenRequest;
            }
        }
    };


    static {
        // These objects are created once per class load. reset empties the lists and clears
        // sdkReady but never replaces the objects.
        readyListeners = new CopyOnWriteArrayList<>();
        authListeners = new CopyOnWriteArrayList<>();
        tokenReady = new AtomicBoolean(false);
        sdkReady = new AtomicBoolean(false);
        recognitionSuppressed = false;
    }

    /**
     * Returns false for null or for a listener that is already queued. When both flags are set, it
     * posts the callback at once and returns the result of post instead of queuing the listener.
     */
    public static boolean addOnJalterenReadyListener(final OnJalterenReadyListener onJalterenReadyListener) {
        if (onJalterenReadyListener == null) {
            return false;
        }
        if (sdkReady.get() && tokenReady.get()) {
            return mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onJalterenReadyListener.onJalterenReady();
                }
            });
        }
        return !readyListeners.contains(onJalterenReadyListener) && readyListeners.add(onJalterenReadyListener);
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Each call builds a new manager; nothing is cached.
     */
    public static TripLibraryManager getTripLibraryManager() {
        return new TripLibraryManager();
    }

    /**
     * On a ready SDK this first resets everything, so it also serves to reinitialize with a new
     * configuration. It throws SecurityException after any reset but before any new state is
     * assigned when either location permission is missing.
     */
    public static void initialize(Context context, Configuration configuration) {

        // reset keeps the handler, so it is created once and reused.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Cancels a stopRecognitionTask still pending on this handler, so a delayed stop cannot
        // halt the recognition this call starts.
        mainHandler.removeCallbacks(stopRecognitionTask);

        synchronized (INSTANCE) {
            if (sdkReady.get())
                reset();

            if (!Security.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                    || !Security.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                throw new SecurityException(
                        "Client must have ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permission to use the JALTEREN SDK");
            }

            appContext = context.getApplicationContext();
            JalterenCore.configuration = configuration;
            authProvider = new AuthenticationProvider(appContext);

            // WakelockPool and UserPreferences are guarded by null checks, so a later initialize
            // keeps the existing power manager, preferences and editor.
            if (WakelockPool.powerManager == null) {
                WakelockPool.powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                WakelockPool.enabled = Security.hasPermission(appContext, "android.permission.WAKE_LOCK");
            }
            if (UserPreferences.preferences == null) {
                UserPreferences.preferences = appContext.getSharedPreferences("jalteren_sdk", Context.MODE_PRIVATE);
                UserPreferences.editor = UserPreferences.preferences.edit();
            }

            // The executor singleton is configured with the new provider and registered, so reset
            // shuts it down.
            RequestExecutor.getInstance().configure(appContext, authProvider);
            RequestExecutor requestExecutor = RequestExecutor.getInstance();
            ConfigurationRegistry.entries.add(requestExecutor);
            tokenReady.set(authProvider.hasAccessToken());

            AuthenticationProvider authenticationProvider = authProvider;
            AuthenticationProvider.AuthenticationListener authenticationListener = JalterenCore.authenticationListener;

            if (authenticationProvider.hasAccessToken()) {
                String string = authenticationProvider.getAccessToken();
                authenticationListener.onAuthenticated(string);
            }
            // Later token events reach the SDK through this registration; reset removes it.
            authenticationProvider.listeners.add(authenticationListener);

            // Every initialize builds a new controller with the configured data-stream and stats
            // endpoints.
            dataStreamController = new DataStreamController(appContext,
                    configuration.sdkComponents.dataStreamEndpoint.get(),
                    configuration.sdkComponents.statsEndpoint.get(),
                    configuration.mobileStatsEnabled);
            // Start the stream thread only once and subscribe to settings changes.
            DataStreamController streamController = JalterenCore.dataStreamController;
            // A Thread can be started only once, hence the isAlive check. The scheduler runs only
            // if the stream config is enabled, and the weak reference keeps the config's listener
            // list from holding the controller alive.
            if (!streamController.thread.isAlive()) {
                streamController.thread.start();
                if (streamController.config.isEnabled()) {
                    streamController.scheduler.schedule();
                }
                streamController.config.listeners.add(new WeakReference<>(streamController));
            }
            DataStreamController dataStreamController = JalterenCore.dataStreamController;
            ConfigurationRegistry.entries.add(dataStreamController);

            // The geolocation singleton outlives resets, so tracking is started and the Play
            // Services source is installed only when they are absent. The controller is registered
            // for shutdown near the end.
            GeolocationController geolocationController = GeolocationController.getInstance();
            if (!geolocationController.trackingActive) {
                GeolocationController.getInstance().startLocationTracking();
            }
            if (GeolocationController.getInstance().locationSource == null) {
                GeolocationController
                        .getInstance()
                        .setLocationSource(new PlayServicesLocationSource(appContext, "JALTEREN_SDK"));
            }

            if (!recognitionSuppressed) {
                startActivityRecognition(appContext);
            }

            // Each optional feature below follows the same pattern. It builds or fetches the
            // component, connects it to geolocation or activity updates, and adds it to
            // ConfigurationRegistry.entries so reset shuts it down.
            if (configuration.mobileStatsEnabled) {
                SessionListener sessionListener =
                        new SessionListener(new RequestFactory(),
                                configuration.sdkComponents.sessionEndpoint.get());

                GeolocationController.getInstance().addOnGeolocationChangeListener(sessionListener);
                ConfigurationRegistry.entries.add(sessionListener);
            }

            if (configuration.analyticsEnabled) {
                PhsController phsController = PhsManager.getInstance();
                GeolocationController.getInstance();
                if (phsController != null) {
                    GeolocationController.getInstance()
                            .addOnGeolocationChangeListener((IOnGeolocationChangeListener) phsController);
                    PhsController phsController1 = PhsManager.getInstance();
                    ConfigurationRegistry.entries.add(phsController1);
                } else {
                    throw null;
                }
            }
            // The motion listener also subscribes to activity changes, but only if a recognition
            // controller exists. When activityRecognitionController is null, as after reset with
            // recognition suppressed, it gets geolocation updates only.
            if (configuration.cacheEnabled) {
                MotionListener motionListener = new MotionListener(appContext);

                JalterenCore.motionListener = motionListener;
                motionListener.start();
                GeolocationController.getInstance().addOnGeolocationChangeListener(JalterenCore.motionListener);
                MotionListener motionListener1 = JalterenCore.motionListener;
                ConfigurationRegistry.entries.add(motionListener1);

                if (activityRecognitionController != null) {
                    activityRecognitionController.addActivityChangeListener(JalterenCore.motionListener);
                }
            }

            // The mobile-stats controller reuses the data-stream controller. Its thread starts
            // only on devices with telephony hardware and only if it is not already alive, and the
            // controller is registered for shutdown in either case.
            if (configuration.networkingEnabled) {
                MobileStatsController mobileStatsController = new MobileStatsController(appContext, dataStreamController,
                        configuration.getMobileStatsConfig());
                JalterenCore.mobileStatsController = mobileStatsController;

                if (mobileStatsController.context.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                    if (!mobileStatsController.thread.isAlive()) {
                        MobileStatsThread mobileStatsThread = mobileStatsController.thread;
                        mobileStatsThread.controller = mobileStatsController;
                        mobileStatsThread.start();
                    }
                }

                MobileStatsController mobileStatsController1 = JalterenCore.mobileStatsController;
                ConfigurationRegistry.entries.add(mobileStatsController1);
            }

            // The spot controller reads geolocation from the shared singleton and gets activity
            // changes only when a recognition controller exists.
            if (configuration.spotTrackingEnabled) {
                ActivitySpotController activitySpotController = new ActivitySpotController(
                        appContext,
                        GeolocationController.getInstance(),
                        configuration);

                JalterenCore.activitySpotController = activitySpotController;
                ConfigurationRegistry.entries.add(activitySpotController);

                if (activityRecognitionController != null) {
                    activityRecognitionController.addActivityChangeListener(activitySpotController);
                }
            }

            GeolocationController geolocationController2 = GeolocationController.getInstance();
            ConfigurationRegistry.entries.add(geolocationController2);


            // IS_RUNNING keeps the service from being started again while it runs. An
            // IllegalStateException from startService is caught, so initialization still
            // completes.
            if (!ResourcesClearService.IS_RUNNING) {
                try {
                    Intent resourcesClearServiceIntent = new Intent(appContext, ResourcesClearService.class);
                    appContext.startService(resourcesClearServiceIntent);
                } catch (IllegalStateException e) {
                    e.getMessage();
                }
            }

            // sdkReady is set last, so isInitialized and addOnJalterenReadyListener report ready
            // only after every component above exists. notifyIfReady then fires if a token is
            // already known.
            sdkReady.set(true);
            notifyIfReady();
        }
    }

    /**
     * True from the end of initialize until the next reset; it does not reflect whether a token is
     * known.
     */
    public static boolean isInitialized() {
        return sdkReady.get();
    }

    /**
     * Posts nothing unless both flags are set, which is why both places that can set the second
     * flag call it. On the main thread it runs each queued ready listener once, empties the queue,
     * then calls every auth listener.
     */
    public static void notifyIfReady() {
        if (tokenReady.get() && sdkReady.get()) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    for (OnJalterenReadyListener onJalterenReadyListener : readyListeners) {
                        onJalterenReadyListener.onJalterenReady();
                    }
                    readyListeners.clear();

                    for (AuthenticationListener authenticationListener : authListeners) {
                        authenticationListener.onAuthenticated();
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless the SDK is ready. Pending posts are dropped first, then listeners and
     * the auth hook are removed, recognition is stopped and dropped, a pending sign-out is
     * cancelled, registered components are shut down and wake locks released. The shared
     * references are nulled and sdkReady cleared last.
     */
    public static void reset() {
        synchronized (INSTANCE) {
            if (sdkReady.get()) {
                if (mainHandler != null) {
                    // Removes every pending callback on the main handler, including queued ready
                    // notifications and a pending stopRecognitionTask.
                    mainHandler.removeCallbacksAndMessages(null);
                }
                readyListeners.clear();
                authListeners.clear();
                AuthenticationProvider authProvider1 = authProvider;
                AuthenticationProvider.AuthenticationListener authListener = authenticationListener;
                authProvider1.listeners.remove(authListener);

                recognitionSuppressed = false;
                if (activityRecognitionController != null) {
                    activityRecognitionController.removeActivityChangeListener(motionListener);
                    activityRecognitionController.removeActivityChangeListener(activitySpotController);
                    activityRecognitionController.stop();
                    activityRecognitionController = null;
                }
                if (signOutRequest != null) {
                    IJalterenRequest jalterenRequest = signOutRequest;
                    Request<?> jalterenRequest1;
                    try {
                        // A stored request that is not a Volley Request makes the cast throw
                        // ClassCastException. The catch turns that into
                        // IllegalMonitorStateException.
                        jalterenRequest1 = (Request<?>) jalterenRequest;
                    } catch (Throwable th) {
                        throw new IllegalMonitorStateException();
                    }
                    jalterenRequest1.cancel();

                    signOutRequest = null;
                }
                // Each component that initialize registered is shut down. The list is then
                // emptied, so a later reset does not shut the same components down again.
                for (Shutdownable shutdownable : ConfigurationRegistry.entries) {
                    shutdownable.shutdown();
                }
                ConfigurationRegistry.entries.clear();
                WakelockPool.releaseAll();
                motionListener = null;
                authProvider = null;
                configuration = null;
                appContext = null;
                sdkReady.set(false);
            }
        }
    }

    /**
     * Reuses an existing controller and creates one only when none exists, as after reset. It
     * locks the class object, not INSTANCE.
     */
    public static synchronized void startActivityRecognition(Context context) {
        if (activityRecognitionController == null) {
            activityRecognitionController = new ActivityRecognitionController(context);
        }
        activityRecognitionController.start();
    }

    /**
     * Stops the controller but keeps it, so a later start reuses it; only reset drops it.
     */
    public synchronized static void stopActivityRecognition() {
        if (activityRecognitionController != null) {
            activityRecognitionController.stop();
        }
    }

    /**
     * Stops recognition, clears geolocation shuttingDown and applies the no-power priority if it was
     * set. It then marks recognition suppressed for the next initialize.
     */
    public static Runnable stopRecognitionTask = new Runnable() {

        @Override
        public final void run() {
            JalterenCore.stopActivityRecognition();
            GeolocationController geolocationController = GeolocationController.getInstance();

            // Clearing shuttingDown means the no-power priority is applied once per shutdown
            // request, even if the task runs again.
            if (geolocationController.shuttingDown) {
                geolocationController.shuttingDown = false;
                geolocationController.setPriority(LocationRequest.PRIORITY_NO_POWER);
            }
            recognitionSuppressed = true;
        }
    };

    public interface AuthenticationListener {
        void onAuthenticated();
        void onReauthenticationRequired();
    }

    /**
     * Called once, on the main thread, when both the SDK and its token are ready.
     */
    public interface OnJalterenReadyListener {
        void onJalterenReady();
    }
}
