/*
 * Runs the map screen: it hosts a Google map, takes its camera, marker, shape, click and touch
 * callbacks, and passes the work of loading and drawing parking data to a region manager chosen
 * from the active layer. A SelectedParkableManager tracks which parkable is selected. onCreate
 * wires views, local broadcast receivers and helpers, but the map arrives later through
 * onMapReady, so methods that touch googleMap check it or run only after that. Most user choices
 * live in static ParkingPrefs fields, which handlers change and then save. onStart/onResume start
 * location tracking, sensors and receivers, onPause/onStop undo them and store the last camera,
 * and child screens report back through onActivityResult request codes 1 to 5.
 */
package com.melnerio.consumer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.AlarmClock;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.OnClick;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.melnerio.abm.R;
import com.melnerio.consumer.MapHelper;
import com.melnerio.consumer.MapSearchProvider;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.CarMarker;
import com.melnerio.consumer.beans.FlaggedModeFilter;
import com.melnerio.consumer.beans.GetAddressThread;
import com.melnerio.consumer.beans.Notification;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.SelectedParkableManager;
import com.melnerio.consumer.beans.TimeBucket;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityRegionManager;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.meter.MeterRegion;
import com.melnerio.consumer.beans.meter.MeterRegionManager;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.MapFragmentWithTouch;
import com.melnerio.consumer.fragment.MenuFragment;
import com.melnerio.consumer.fragment.ParkingListFragment;
import com.melnerio.consumer.fragment.MelnerioChooser;
import com.melnerio.consumer.fragment.SpaceDetailsFragment;
import com.melnerio.consumer.permission.Rationale;
import com.melnerio.consumer.ui.MelnerioSearchView;
import com.melnerio.consumer.ui.MelnerioSeekBar;
import com.melnerio.consumer.ui.RelativeCollapseView;
import com.melnerio.consumer.ui.RobotoTextView;
import com.melnerio.consumer.ui.ShadowTextView;
import com.melnerio.consumer.ui.TimeBucketView;
import com.melnerio.consumer.utils.DeviceActivityManager;

import app.databinding.SearchBarBinding;
import app.location.AnalyticsTracker;
import app.location.BucketFilterManager;
import app.location.ConnectivityUtils;
import app.location.LocationTracker;
import app.location.MainActivityHelper;
import app.location.MeterFinder;
import app.location.ToastUtils;
import app.orientation.AzimuthCallback;
import app.orientation.OrientationListener;
import app.parkings.ParkingPrefs;
import app.permission.LocationPermissions;
import app.startup.ActivityInitializer;
import app.support.AppConfig;
import app.support.TaskQueue;
import app.support.rateme.RateMeManager;
import app.ui.fragments.PermissionRequestFragment;
import app.ui.listeners.RecountReceiver;
import app.ui.listeners.ParkingSpotReceiver;
import app.ui.listeners.VisibilityReceiver;

import com.google.android.gms.maps.model.Marker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends MapActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener, LifecycleObserver,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLongClickListener,
        MelnerioSeekBar.OnPositionChangeListener, OnMapReadyCallback, GoogleMap.OnPolylineClickListener,
        GoogleMap.OnPolygonClickListener,
        MapFragmentWithTouch.TouchListener, AzimuthCallback, MeterFinder.MeterListener {
    /**
     * Most steps of this class log through it at trace level.
     */
    public final Logger logger = LoggerFactory.getLogger(MainActivity.class);
    /**
     * Set in onCreate and cleared in onDestroy. NotificationReceiver and onResume pass it on, and
     * the search branch of onNewIntent runs only while it is non-null.
     */
    public static MainActivity activeInstance;
    /**
     * Shared empty task handed to the TaskQueue that onMapReady creates.
     */
    public static Runnable noOpRunnable = new Runnable() {
        @Override
        public void run() {
            //Do nothing
        }
    };
    /**
     * Looked up by fragment id in onCreate. dispatchTouchEvent hides it on a press outside it, and
     * it is passed on when opening directions to the saved car.
     */
    public MelnerioChooser chooser;
    /**
     * Both are reassigned from the freshly inflated action bar each time setupToolbar runs.
     * closeSearch makes them visible again.
     */
    public ImageButton menuButton, listViewButton;
    // The toolbar has no timer button in this layout, so the menu finds none to deselect.
    public ImageButton timerButton;
    public MelnerioSearchView searchView;
    public ParkingListFragment parkingListFragment;
    /**
     * True from a long press in detailed mode until add-lot is cancelled or the snapshot flow
     * finishes. While it is set, onMapLongClick ignores further long presses.
     */
    public boolean addingLot;
    /**
     * Also installed as the menu fragment's dismiss action in onCreate.
     */
    public MainActivityHelper.CarLocator parkingStateHelper;
    public MainActivityHelper.DrawerListener drawerListener;
    public MenuFragment menuFragment;
    public OrientationListener orientationTracker;
    public PowerManager.WakeLock wakeLock;
    /**
     * None means the camera does not follow the device. The first location-button press gives
     * Fixed, and later presses give NonFixed, which also turns on heading sensors. Any map touch
     * puts it back to None.
     */
    public LocationMode locationMode = LocationMode.None;

    /**
     * Set by onStop when the window had no focus, and cleared by onMoveToForeground together with
     * windowFocused.
     */
    public boolean stoppedInBackground;
    /**
     * True between onResume and onPause. NotificationReceiver and onMapClick do nothing while it
     * is false.
     */
    public boolean resumed;
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;

    @BindView(R.id.rate_box)
    public LinearLayout rateBox;

    @BindView(R.id.location_btn)
    public ImageView locationBtn;
    @BindView(R.id.rate_box_time_text)
    public ShadowTextView rateBoxTimeText;
    @BindView(R.id.rate_box_title_text)
    public ShadowTextView rateBoxTitleText;
    @BindView(R.id.add_lot_marker)
    public RelativeLayout addLotMarker;

    /**
     * Installed as LocationTracker.listener by moveToCarLocation and by onActivityResult for
     * request 4. removeLocationWatcher clears that slot, which stops the camera from following.
     */
    public CarLocationListener locationListener = new CarLocationListener();
    @BindView(R.id.add_lot_panel)
    public RelativeLayout addLotPanel;
    @BindView(R.id.map_container)
    public RelativeLayout mapContainer;

    /**
     * This and timeBucketReceiver are registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver modeReceiver;
    public BroadcastReceiver timeBucketReceiver;
    /**
     * Parsed from string resources in onCreate. onMapReady uses it only when neither a saved
     * camera nor a current location is available.
     */
    public LatLng defaultLocation;
    /**
     * Its listener is this activity, so onMeterFound/onMeterLost land here. CarLocationListener
     * feeds it location points, and onDestroy quits its search thread.
     */
    public MeterFinder parkingTracker;

    @BindView(R.id.bottom_top_relative_collapse_view)
    public RelativeCollapseView bottomControlView;
    //thread resolving an address from a LatLng
    public GetAddressThread addressThread;
    /**
     * Sent as FIRST_RUN to the details screen and updated from its result.
     */
    public boolean firstRun;
    public boolean windowFocused;

    @BindView(R.id.records_top_text)
    public RelativeLayout topPanelWrapper;

    /**
     * One instance reused. It unregisters itself on its first layout pass.
     */
    public LayoutListener layoutListener = new LayoutListener();

    @BindView(R.id.layers_slider)
    public MelnerioSeekBar layersSlider;
    @BindView(R.id.slider_labels_holder)
    public RelativeLayout sliderLabelsHolder;

    @BindView(R.id.notification_panel)
    public LinearLayout notificationPanel;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.suggestions_list)
    public ListView suggestionsList;

    @BindView(R.id.time_bucket_view)
    public TimeBucketView timeBucketView;

    @BindView(R.id.flaggin_mode)
    public Switch flagginModeSwitch;

    @BindView(R.id.filters_count_circle)
    public RobotoTextView filtersCountCircle;

    public ImageView searchIcon;

    /**
     * Empty means no address has been resolved for the add-lot point. onAddLotBtnClick geocodes
     * first in that case, and both cancel and snapshot completion reset it to empty.
     */
    public String formattedAddress = "";

    @BindView(R.id.mapHelper)
    public MapHelper mapHelper;

    public SelectedParkableManager selectedParkableManager;

    @BindView(R.id.rate_box_progress)
    public ProgressBar rateBoxProgress;
    public User user;
    /**
     * Toggled by onMapClick, which hides or shows the bottom panel and action bar together.
     */
    public boolean controlsHidden;
    /**
     * Created once, in the first onMapReady, with the shared no-op task.
     */
    public TaskQueue cameraDispatcher;
    /**
     * Unlike the other receivers, this one and its filter are registered in onResume and
     * unregistered in onPause.
     */
    public BroadcastReceiver parkingSpotReceiver;
    public IntentFilter parkingSpotFilter;
    public AnalyticsTracker analytics;
    /**
     * The three receivers below are registered with localBroadcastManager in onCreate and released
     * in onDestroy.
     */
    public SettingsChangedReceiver settingsChangedReceiver;
    public NotificationReceiver notificationReceiver;
    public ParkingUpdateReceiver parkingUpdateReceiver;
    /**
     * Application-wide analytics tracker. Handlers send it plain string maps mirroring what they
     * send to Mixpanel.
     */
    public Tracker eventLogger;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * False for the first onStart, when it is passed to LocationTracker.start, and true for every
     * later start.
     */
    public boolean wasStarted;

    public SensorManager sensorManager;
    public CarMarker carMarker;

    /**
     * Hides the old manager's regions before replacing it, so shapes from the previous layer don't
     * stay on the map. A facility manager is chosen when facilityLayer is set, and a meter manager
     * otherwise, including when no layer flag is set. Called from onCreate and after a layer
     * change in onPositionChanged.
     */
    public void refreshRegionManager() {
        if (regionManager != null)
            regionManager.invalidateAndHide();
        if (ParkingPrefs.facilityLayer) {
            regionManager = new FacilityRegionManager(this);
        } else {
            regionManager = new MeterRegionManager(this);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        logger.trace("Creating new MelneRio map activity");
        super.onCreate(bundle);
        // Registered with the process lifecycle, so onMoveToForeground fires when the whole app
        // comes to the foreground, not just this activity.
        activeInstance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        SensorManager manager = sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        orientationTracker = new OrientationListener(manager, this);
        // Double.valueOf throws NumberFormatException if either resource is not a number.
        defaultLocation = new LatLng(Double.valueOf(getString(R.string.default_lat)),
                Double.valueOf(getString(R.string.default_lon)));
        // (0,0) is the value onMapReady treats as "no position known".
        mapCenter = new LatLng(0.0, 0.0);
        // The layout must be set before the fragments looked up by id below (chooser, menu, map)
        // can be found.
        setContentView(R.layout.map_layout_wrapper);
        parkingStateHelper = MainActivityHelper.createCarLocator(this);
        drawerListener = new MainActivityHelper.DrawerListener(this);
        carMarker = new CarMarker(this);
        eventLogger = ((MelnerioApplication) getApplication()).getTracker();
        parkingListFragment = new ParkingListFragment();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        chooser = (MelnerioChooser) getSupportFragmentManager().findFragmentById(R.id.intent_chooser);
        setupToolbar();
        ToastUtils.setStatusBarColor(this, R.color.menu_status_panel, true);
        ActivityInitializer.initialize(this, false);
        // -1 is opaque white in ARGB, so the indeterminate spinner is tinted white.
        rateBoxProgress.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        IntentFilter settingsFilter = new IntentFilter("com.melnerio.consumer.settings_changed");
        SettingsChangedReceiver settingsReceiver = settingsChangedReceiver = new SettingsChangedReceiver();
        localBroadcastManager.registerReceiver(settingsReceiver, settingsFilter);
        NotificationReceiver notifReceiver = notificationReceiver = new NotificationReceiver();
        localBroadcastManager.registerReceiver(notifReceiver, new IntentFilter("NOTIFICATION_IN_QUEUE"));
        IntentFilter parkingUpdatedFilter = new IntentFilter("com.melnerio.consumer.parking_updated");
        ParkingUpdateReceiver updateReceiver = parkingUpdateReceiver = new ParkingUpdateReceiver();
        localBroadcastManager.registerReceiver(updateReceiver, parkingUpdatedFilter);
        DrawerLayout drawerLayout = this.drawerLayout;
        Drawable drawable = ContextCompat.getDrawable(drawerLayout.getContext(), R.drawable.map_menu_shadow);
        drawerLayout.setDrawerShadow(drawable, Gravity.LEFT);
        menuFragment = (MenuFragment) supportFragmentManager.findFragmentById(R.id.map_menu_fragment);
        // Dismissing from the menu hands control to the car locator.
        menuFragment.dismissAction = parkingStateHelper;
        DrawerLayout layout = this.drawerLayout;
        MainActivityHelper.DrawerListener listener = drawerListener;
        if (listener != null) {
            layout.addDrawerListener(listener);
        }
        layersSlider.setOnPositionChangeListener(this);
        bottomControlView.setListener(new LotInfoPanelListener(this));
        ParkingPrefs.initialize(this);
        analytics = new AnalyticsTracker();
        // Requests the map asynchronously. googleMap stays null until onMapReady, so the
        // moveToCarLocation call below returns early while it is still null.
        initMapFragment();
        updateLocationButton();
        // The rate prompt is delayed one second on a main-thread Handler so it doesn't compete
        // with start-up.
        new Handler().postDelayed(new RateDialogTask(), 1000L);
        // Shortcut code 12 starts the parking timer straight from the launch intent. Code 13 is
        // handled in onMapReady instead, because saving the car needs the map.
        if (getIntent().getIntExtra("shortcut_code", 0) == 12) {
            startParkingTimer(getIntent());
        }
        // Only created here. It is registered in onResume.
        parkingSpotReceiver = new ParkingSpotReceiver(this);
        parkingSpotFilter = new IntentFilter("com.jalteren.sdk.parking_spot_detected");
        // FIRST_RUN is read only when present, so a plain launch keeps the field false.
        if (getIntent().hasExtra("FIRST_RUN")) {
            firstRun = getIntent().getBooleanExtra("FIRST_RUN", true);
        }
        moveToCarLocation(true);
        parkingTracker = new MeterFinder(this);
        parkingTracker.listener = this;
        // The region manager and selection manager must exist before onNewIntent, whose branches
        // reset the selection.
        refreshRegionManager();
        selectedParkableManager = new SelectedParkableManager(this);
        // Routes the launch intent through the same handling as intents delivered later.
        onNewIntent(getIntent());
        handler = new Handler();
        // Shows the time bucket view only in internal mode.
        setTimeBucketVisibility(true);
        IntentFilter modeFilter = new IntentFilter("INTERNAL_MODE_STATE_CHANGED");
        IntentFilter timeBucketFilter = new IntentFilter("TIME_BUCKET_MODE_VISIBILITY_CHANGED");
        modeReceiver = new RecountReceiver(this);
        timeBucketReceiver = new VisibilityReceiver(this);
        localBroadcastManager.registerReceiver(modeReceiver, modeFilter);
        localBroadcastManager.registerReceiver(timeBucketReceiver, timeBucketFilter);
        // Does nothing when both location permissions are already granted.
        requestLocationPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4 is the update-space screen. Following is restored whatever its result, since
        // opening it from onMeterFound removed the location listener.
        if (requestCode == 4) {
            LocationTracker.listener = locationListener;
        }
        // The details screen (request 5) is opened with a portrait lock. The lock is lifted only
        // if the list fragment, which also needs portrait, isn't showing.
        if (requestCode == 5 && !parkingListFragment.isAdded()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Only successful results are applied, and data is used without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5: // parkable details
                    // Resets and then re-selects the same parkable after it was edited, the same
                    // sequence ParkingUpdateReceiver uses.
                    if (data.getBooleanExtra("LOT_UPDATED_THROUGH_PARKING_DETAILS", false)) {
                        Parkable parkable = selectedParkableManager.getCurrentParkable();
                        selectedParkableManager.reset(false);
                        selectedParkableManager.setCurrentParkable(parkable);
                    }
                    firstRun = data.getBooleanExtra("FIRST_RUN", false);
                    break;
                case 1: // parking options
                    // Duration and price fall back to their current values. Entry time falls back
                    // to 0, which updateRateBoxTime shows as starting now because 0 is never after
                    // the current time.
                    ParkingPrefs.parkingDuration = data.getIntExtra("duration", ParkingPrefs.parkingDuration);
                    ParkingPrefs.parkingPriceMax = data.getIntExtra("price", ParkingPrefs.parkingPriceMax);
                    ParkingPrefs.parkingEntryTime = data.getLongExtra("entry_time", 0);

                    // Filters go to whichever layer is active. If neither the facility nor the
                    // meter flag is set, the returned array is dropped.
                    if (ParkingPrefs.facilityLayer) {
                        ParkingPrefs.lotParkingFilters = data.getIntArrayExtra("filters");
                    } else if (ParkingPrefs.meterLayer) {
                        ParkingPrefs.meterParkingFilters = data.getIntArrayExtra("filters");
                    }
                    ParkingPrefs.savePreferences(this);

                    updateFiltersCount();

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("duration", Integer.toString(ParkingPrefs.parkingDuration));
                    params.put("entry_time", Long.toString(ParkingPrefs.parkingEntryTime));
                    // The same duration and entry time go to both analytics sinks. Mixpanel is
                    // skipped when the user opted out.
                    eventLogger.send(params);
                    try {
                        JSONObject mixPanelParams = new JSONObject();
                        mixPanelParams.put("duration", Integer.toString(ParkingPrefs.parkingDuration));
                        mixPanelParams.put("entry_time", Long.toString(ParkingPrefs.parkingEntryTime));
                        MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
                        if (!mixpanel.hasOptedOutTracking()) {
                            mixpanel.track("Parking duration", mixPanelParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    updateRateBoxTime();
                    // The selection is cleared and regions are reloaded so the new duration, price
                    // and filters take effect.
                    selectedParkableManager.reset(true);
                    regionManager.invalidateRegions(false);
                    break;
                case 3: // add lot
                    regionManager.invalidateRegions(false);
                    break;
                // Request 2 is last in the switch, so it needs no break.
                case 2: // start timer
                    logger.trace("onActivityResult: Start parking timer");
                    startParkingTimer(data);
            }
        }
    }

    /**
     * Builds the rate box text from the chosen duration and entry time. If the entry is later
     * today it shows "at" plus the locale time. If it falls within the next six days it shows "on"
     * plus the weekday. Later entries get a month/day form. Past or zero entry times show the
     * "starting now" string.
     */
    public void updateRateBoxTime() {
        Calendar now = Calendar.getInstance();
        String rateBoxTime;

        Calendar time = (Calendar) now.clone();
        time.setTimeInMillis(ParkingPrefs.parkingEntryTime);

        // tomorrow is the coming midnight. weekend, six days after that, is midnight seven days
        // from today, the cutoff for weekday names.
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);

        Calendar weekend = (Calendar) tomorrow.clone();
        weekend.add(Calendar.DAY_OF_MONTH, 6);

        String durationText = ToastUtils.formatDuration(ParkingPrefs.parkingDuration, ToastUtils.DEFAULT_FORMAT);

        if (time.after(now)) {

            Date date = time.getTime();
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
            String hourDateText = " " + timeFormat.format(date);

            if (time.before(tomorrow)) {
                rateBoxTime = "at" + hourDateText;
            } else if (time.before(weekend)) {
                // SimpleDateFormat("E") gives the abbreviated weekday in the default locale.
                String dayOfWeekText = "on " + new SimpleDateFormat("E").format(date) + hourDateText;
                rateBoxTime = dayOfWeekText;
            } else {
                String monthDayText = "on " + new SimpleDateFormat("M/d").format(date) + hourDateText;
                rateBoxTime = monthDayText;
            }
        } else {
            rateBoxTime = getString(R.string.starting_now);
        }
        // Durations of up to 17 characters share a line with the time. For example, a 12-character
        // duration gets a space and a 20-character one wraps.
        if (durationText.length() <= 17)
            durationText += " ";
        else
            durationText += "\n";
        // Only the time part is bold. Html.fromHtml turns the b tags into a styled span before
        // concatenation.
        rateBoxTimeText.setText(TextUtils.concat(durationText, Html.fromHtml("<b>" + rateBoxTime + "</b>")));
    }

    /**
     * Returns once googleMap is set, so the calls from onCreate, onResume and onMapReady request
     * the map at most until it arrives.
     */
    public void initMapFragment() {
        if (googleMap != null)
            return;
        MapFragmentWithTouch mapFragment = (MapFragmentWithTouch) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.touchListener = this;
        mapFragment.getMapAsync(this); //Map fragment is responsible for asking us for GoogleMap instance
    }

    /**
     * Only on the first call, while no support action bar exists, does it install the toolbar and
     * push the suggestions list, top panel and notification panel below the status bar and
     * toolbar. Every call inflates a new custom action bar view and rebinds the button fields and
     * their click listeners. onBackPressed calls it again when closing the list.
     */
    public void setupToolbar() {
        //fix status bar padding

        TypedValue array = new TypedValue();
        // The theme's action bar size becomes the height of both the top panel and the toolbar.
        this.getTheme().resolveAttribute(android.R.attr.actionBarSize, array, true);
        int size = getResources().getDimensionPixelSize(array.resourceId);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            suggestionsList.setPadding(suggestionsList.getPaddingLeft(),
                    ToastUtils.getStatusBarHeight() + suggestionsList.getPaddingTop(),
                    suggestionsList.getPaddingRight(), suggestionsList.getPaddingBottom());


            // The toolbar margin is read before the API 21 block below replaces the toolbar
            // params. For example, with a top margin of 0, size 147 px, onePixelDp 2.625 (border
            // 5) and a 63 px status bar, both panels start at 215 px.
            int topPanelMargin = ((RelativeLayout.LayoutParams) toolbar.getLayoutParams()).topMargin + size;
            int border = (int) (2 * AppConfig.onePixelDp);
            RelativeLayout.LayoutParams topPanelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    size);
            topPanelParams.setMargins(0, topPanelMargin + border + ToastUtils.getStatusBarHeight(), 0, 0);
            topPanelWrapper.setLayoutParams(topPanelParams);

            RelativeLayout.LayoutParams notificationPanelParams = (RelativeLayout.LayoutParams) notificationPanel.getLayoutParams();
            notificationPanelParams.setMargins(0, topPanelMargin + border + ToastUtils.getStatusBarHeight(),
                    0, 0);
            notificationPanel.setLayoutParams(notificationPanelParams);
        }

        // On API 21 and later the toolbar floats with a 10 dp margin on the sides and bottom, plus
        // the status bar height on top. At onePixelDp 2.625 that is 26 px on the sides and 89 px
        // on top with a 63 px status bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    size);
            int borderSize = (int) (10 * AppConfig.onePixelDp) + ToastUtils.getStatusBarHeight();
            int borderSide = (int) (10 * AppConfig.onePixelDp);
            params.setMargins(borderSide, borderSize, borderSide, borderSide);
            toolbar.setLayoutParams(params);
        }

        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated without a parent, then set as the action bar's custom view below.
        SearchBarBinding actionBarView = DataBindingUtil.inflate(inflator, R.layout.action_bar, null, false);
        menuButton = actionBarView.overflowButton;
        listViewButton = actionBarView.parkingListButton;
        searchIcon = actionBarView.backButton;
        searchView = actionBarView.searchView;


        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setCustomView(actionBarView.getRoot());
        toolbar.setBackgroundColor(getResources().getColor(android.R.color.white));
        searchView.setListView(suggestionsList);
        // Grows the menu button's touch area by 10 px left and right and 20 px top and bottom. It
        // is posted so that the hit rect is read after layout, and it replaces any delegate the
        // parent already had.
        final View parent = (View) menuButton.getParent();
        parent.post(() -> {
            Rect r = new Rect();
            menuButton.getHitRect(r);
            r.top -= 20;
            r.left -= 10;
            r.bottom += 20;
            r.right += 10;
            TouchDelegate touchDelegate = new TouchDelegate(r, menuButton);
            parent.setTouchDelegate(touchDelegate);
        });
        // Marks the button selected when the list was not yet shown, locks portrait, and adds the
        // list fragment with slide transitions on API 21 and later.
        listViewButton.setOnClickListener(view -> {
            MelnerioApplication.mixpanel.track("List view opened");
            listViewButton.setSelected(!parkingListFragment.isAdded());
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Fragment fragment = parkingListFragment;
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                Transition enterTransition = TransitionInflater.from(MelnerioApplication.instance)
                        .inflateTransition(R.transition.slide_right);
                Transition exitTransition = TransitionInflater.from(MelnerioApplication.instance)
                        .inflateTransition(R.transition.slide_right);
                fragment.setEnterTransition(enterTransition);
                fragment.setExitTransition(exitTransition);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.list_holder, parkingListFragment).commit();
        });

        // The selected state tracks whether the drawer is open. Rate box and map helper input are
        // disabled while it is open and enabled again when it closes.
        menuButton.setOnClickListener(view -> {
            logger.trace("Opening sliding menu");

            if (menuButton.isSelected()) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                enableControls();
            } else {
                disableControls();

                drawerLayout.openDrawer(Gravity.LEFT);
            }
            menuButton.setSelected(!menuButton.isSelected());
        });
    }

    /**
     * The count shown is the length of the active layer's filter array. The meter array is used
     * whenever facilityLayer is false.
     */
    public void updateFiltersCount() {
        int filtersCount = ParkingPrefs.facilityLayer ? ParkingPrefs.lotParkingFilters.length :
                ParkingPrefs.meterParkingFilters.length;
        if (filtersCount > 0) {
            filtersCountCircle.setVisibility(View.VISIBLE);
            filtersCountCircle.setText(String.valueOf(filtersCount));
        } else {
            filtersCountCircle.setVisibility(View.GONE);
        }
    }

    /**
     * The view is shown only when asked for and the user is in internal mode, and showing it
     * forces a recount through refreshTimeBucket(true).
     */
    public final void setTimeBucketVisibility(boolean visibility) {
        if (visibility && ParkingPrefs.userInternalMode) {
            timeBucketView.setVisibility(View.VISIBLE);
            refreshTimeBucket(true);
        } else {
            timeBucketView.setVisibility(View.GONE);
        }
    }

    /**
     * While the camera moves, data counts as not loaded. onCameraIdle sets it back.
     */
    @Override
    public void onCameraMove() {
        isDataLoaded = false;
        onCameraPositionChanged(googleMap.getCameraPosition());
    }


    /**
     * While the chooser is visible, a press outside its on-screen rect hides it and consumes the
     * event, so the touch never reaches the map. Raw coordinates and the global rect are both in
     * screen pixels.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && chooser.visible) {
            Rect r = new Rect();
            chooser.intentChooserView.getGlobalVisibleRect(r);
            if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                chooser.hideChooser();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Any direct map touch stops following: mode None, button refreshed, heading sensors off and
     * wake lock released.
     */
    @Override
    public void onTouchStarted() {
        logger.trace("onMoveStart");

        //Disable auto update of map on location change
        locationMode = LocationMode.None;
        updateLocationButton();
        orientationTracker.unregisterSensors();
        releaseWakeLock();
    }

    /**
     * On idle the region manager decides which regions to load and redraws. While the add-lot
     * marker is showing, the centre is reverse-geocoded so the title names the point under it.
     */
    @Override
    public void onCameraIdle() {
        isDataLoaded = true;
        onCameraPositionChanged(googleMap.getCameraPosition());
        regionManager.manageMapRegion();
        regionManager.updateMap();
        if (addLotMarker.getVisibility() != View.GONE) {
            reverseGeocodeAddress(mapCenter, (address) -> searchView.setTitleText(formattedAddress = address));
        }
    }

    /**
     * Picks the rate box mode: Progress while region requests are outstanding, otherwise Detailed
     * when markers are shown and Overview when zoomed out.
     */
    @Override
    public void refreshMap() {
        if (Region.requestsOutstanding == true) {
            setViewMode(ViewMode.Progress);
        } else if (shouldShowMarkers() == true) {
            setViewMode(ViewMode.Detailed);
        } else {
            setViewMode(ViewMode.Overview);
        }
    }

    @Override
    public SelectedParkableManager getSelectedParkableManager() {
        return selectedParkableManager;
    }
    @Override
    public MapHelper getMapHelper() {
        return mapHelper;
    }

    @Override
    public ParkingListFragment getParkingListFragment() {
        return parkingListFragment;
    }

    /**
     * Hands the list to the fragment and marks its load state as 2. Views are switched only when
     * the fragment's root view exists.
     */
    @Override
    public void showParkables(List<Parkable> parkables) {
        ParkingListFragment parkingListFrag = parkingListFragment;
        parkingListFrag.parkables = parkables;
        if (parkingListFrag.isAdded())
            parkingListFrag.showList();

        parkingListFrag.loadState = 2;
        if (parkingListFrag.rootView != null) {
            parkingListFrag.parkingsLoading.setVisibility(LinearLayout.GONE);
            parkingListFrag.parkingsNotFound.setVisibility(View.GONE);
            parkingListFrag.parkingList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back stack is popped only when the space-details fragment is present, and then the
     * bottom panel is shown again.
     */
    public void dismissSpaceDetails() {
        if (getSupportFragmentManager().findFragmentByTag(SpaceDetailsFragment.TAG) != null) {
            getSupportFragmentManager().popBackStack();
            bottomControlView.showPanel();
        }
    }

    public void disableControls() {
        rateBox.setEnabled(false);
        mapHelper.setEnabled(false);
    }

    public void enableControls() {
        rateBox.setEnabled(true);
        mapHelper.setEnabled(true);
    }

    /**
     * Opens the update screen only for internal-mode users on the meter layer whose User allows
     * it. user is assigned in onResume. The result comes back as request 4.
     */
    public final void openUpdateSpace() {
        if (ParkingPrefs.meterLayer && ParkingPrefs.userInternalMode && user.canEnableInternalMode()) {
            Intent intent = new Intent(this, UpdateSpaceActivity.class);
            // pk_meter carries the id for either kind. The bundle key depends on the runtime type,
            // and pk_segment is added only for a Meter with a selected segment.
            intent.putExtra("pk_meter", selectedParkableManager.getCurrentParkable().id);
            if (selectedParkableManager.getCurrentParkable() instanceof Facility) {
                intent.putExtra("facility", selectedParkableManager.getCurrentParkable().getBundle());
            } else {
                intent.putExtra("meter", selectedParkableManager.getCurrentParkable().getBundle());
            }
            if (selectedParkableManager.getCurrentParkable() instanceof Meter
                    && ((Meter) selectedParkableManager.getCurrentParkable()).getSelectedSegment() != null) {
                intent.putExtra("pk_segment",
                        ((Meter) selectedParkableManager.getCurrentParkable()).getSelectedSegment().segmentId);
            }
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Only a newly found meter changes the selection. With automatic selection on, the update
     * screen opens and following stops.
     */
    @Override
    public void onMeterFound(Meter meter) {
        if (selectedParkableManager.getCurrentParkable() != meter) {
            selectedParkableManager.reset(false);
            selectedParkableManager.setCurrentParkable(meter);
            if (ParkingPrefs.automaticBlockSelection) {
                openUpdateSpace();
                removeLocationWatcher();
            }
        }
    }

    @Override
    public void onMeterLost(Meter meter) {
        selectedParkableManager.reset(true);
        dismissSpaceDetails();
    }
    /**
     * Polylines are matched by casting the current region's parkables to Meter. The first meter
     * owning the polyline gets that segment selected, and the camera pans to the segment's marker
     * position.
     */
    @Override
    public void onPolylineClick(final Polyline polyline) {
        removeLocationWatcher();
        Region region = regionManager.currentRegion;
        List<Parkable> parkableList = region.getParkables();
        for (Parkable parkable : parkableList) {
            Meter meter = (Meter) parkable;
            if (meter.getSelectedSegmentBy(polyline) != null) {
                meter.setSelectedSegmentBy(polyline);
                selectedParkableManager.reset(false);
                selectedParkableManager.setCurrentParkable(meter);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(meter.getSelectedSegment().getSegmentMarkerPos(meter.getSelectedPolylineIndex())));
                break;
            }
        }
    }

    /**
     * Polygons are matched by casting the current region's parkables to Facility. The first
     * facility containing the polygon is selected and the camera pans to its position.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        removeLocationWatcher();
        Region currentRegion = regionManager.currentRegion;
        List<Parkable> parkables = currentRegion.getParkables();
        for (Parkable p : parkables) {
            Facility facility = (Facility) p;
            if (facility.containsPolygon(polygon)) {
                selectedParkableManager.reset(false);
                selectedParkableManager.setCurrentParkable(facility);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(facility.pos));
                break;
            }
        }
    }

    /**
     * Returning true consumes the click so the map's default marker behaviour doesn't run. false
     * is returned only for markers not found in Parkable.visibleMarkers.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        removeLocationWatcher();
        Parkable marketParkable = Parkable.visibleMarkers.get(marker.getId());
        if (selectedParkableManager.getCurrentParkable() != null) {
            // A marker belonging to the already-selected parkable is consumed without any change.
            if (selectedParkableManager.getCurrentParkable().isPep(marker)) {
                return true;
            }
        }
        // Cleared so the next camera change does not run the TaskQueue's pending tasks (see
        // onCameraPositionChanged).
        TaskQueue.initialized = false;
        if (marketParkable == null)
            return false;
        // Parkables drawn as dots are consumed without being selected.
        if (marketParkable.isDotShown())
            return true;
        if (selectedParkableManager.getCurrentParkable() != marketParkable) {
            selectedParkableManager.reset(false);
            selectedParkableManager.setCurrentParkable(marketParkable);
        }
        openUpdateSpace();
        googleMap.animateCamera(CameraUpdateFactory.newLatLng(selectedParkableManager.getCurrentParkable().pos));
        // The coordinates are logged longitude first.
        logger.trace("Marker clicked: " + marker.getTitle() + " "
                + String.format(Locale.US, "(%.5f|%.5f)", marketParkable.pos.longitude, marketParkable.pos.latitude));

        return true;
    }

    /**
     * Turns the map to the device heading while keeping target and zoom, with a 45 degree tilt.
     * Changes of 0.01 degrees or less are ignored to avoid needless camera moves.
     */
    @Override
    public void onAzimuthChanged(float azimuth) {
        if (Math.abs(googleMap.getCameraPosition().bearing - azimuth) > 0.01) {
            LatLng target = googleMap.getCameraPosition().target;
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(target, zoomLevel, 45f, azimuth));
            googleMap.moveCamera(update);
        }
    }

    public void removeLocationWatcher() {
        logger.trace("Removing location tracker watcher");
        LocationTracker.listener = null;
    }


    /**
     * Moves the camera to each new location. Zoom is kept in internal mode and set to 17
     * otherwise, and the reading's bearing is used only if it has one and the preference allows
     * it.
     */
    public class CarLocationListener implements LocationTracker.LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            logger.trace(String.format("Location listener called with " + location));
            LatLng currentPos = new LatLng(location.getLatitude(), location.getLongitude());
            final float bearing = location.hasBearing() && ParkingPrefs.useLocationBearing
                    ? location.getBearing()
                    : (float) 0.0;
            logger.trace(String.format("Location bearing " + location.hasBearing()));

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(currentPos,
                    ParkingPrefs.userInternalMode ? zoomLevel : 17f, 0f, bearing)));

            // Only with internal mode, automatic block selection and a recognized device activity
            // are points fed to the MeterFinder.
            if (ParkingPrefs.userInternalMode && ParkingPrefs.automaticBlockSelection
                    && DeviceActivityManager.activityRecognized) {
                MeterFinder finder = parkingTracker;
                finder.log.trace("addNewLocation");
                // Removal happens only above 10 points and before adding, so the list grows to 11
                // and stays there. For example, with 11 points one is dropped and one added, and
                // with 10 nothing is dropped.
                if (finder.boundsPoints.size() > 10) {
                    finder.log.trace("Locations size bigger than 10");
                    finder.boundsPoints.remove(0);
                }
                finder.boundsPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                finder.log.trace("onLocationChanged");
                Region currentRegion = finder.activity.regionManager.currentRegion;
                // The assignment inside the condition stores the current MeterRegion on the
                // finder. The location is then sent as message 1 to the finder's search thread
                // handler.
                if (ParkingPrefs.meterLayer && currentRegion != null && currentRegion instanceof MeterRegion
                        && (finder.meterRegion = (MeterRegion) currentRegion).getParkables() != null) {
                    finder.searchThread.searchHandler.obtainMessage(1, location).sendToTarget();
                }
            }
        }
    }

    /**
     * Configures the rate prompt to appear after 5 launches with no day threshold, reminding after
     * 5 more. An IllegalStateException from showing it is only logged.
     */
    public class RateDialogTask implements Runnable {
        @Override
        public void run() {
            RateMeManager rateMe = new RateMeManager(MainActivity.this);
            rateMe.launchThreshold = 5;
            rateMe.daysThreshold = 0;
            rateMe.remindLaunches = 5;
            rateMe.remindDays = 0;
            try {
                rateMe.maybeShowPrompt();
            } catch (IllegalStateException e) {
                logger.trace(e.getLocalizedMessage());
            }
        }
    }

    public class ParkableInfoAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * Inflated once per adapter, when onMapReady creates it.
         */
        public final View infoView = getLayoutInflater().inflate(R.layout.parkable_info_layout, null);

        /** The map's own frame is kept. */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        /** The map's default contents: the marker's title and snippet. */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

    }


    public enum LocationMode {
        None, Fixed, NonFixed
    }

    /**
     * A settings change forces a full region reload and a camera-driven update.
     */
    public class SettingsChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.trace("Settings changed");
            regionManager.invalidateRegions(true);
            regionManager.updateCamera();
        }
    }

    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.trace("New Notification !");
            //check if activity is on foreground
            if (!resumed) return;
            Notification.showEligibleNotifications(activeInstance, notificationPanel, rateBox);
        }
    }

    public class ParkingUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.trace("Parking have been updated! Refresh is needed now!");
            // Clears and re-selects the current parkable so the selection is rebuilt after an
            // update.
            Parkable parkable = selectedParkableManager.getCurrentParkable();
            selectedParkableManager.reset(false);
            selectedParkableManager.setCurrentParkable(parkable);
        }
    }

    /**
     * Lets the lot info panel bring the add-lot panel back when it closes.
     */
    public static class LotInfoPanelListener implements RelativeCollapseView.CollapseListener {
        public final MainActivity mainActivity;

        public LotInfoPanelListener(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }
    }

    /**
     * Runs once: it unregisters itself first, then gives MapHelper the map size minus 97 dp. At
     * onePixelDp 2.625 the offset is -254 px, so a 1920 px tall map gives 1666. The log shows the
     * unreduced size.
     */
    public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            int heightOffset = (int) (AppConfig.onePixelDp * -97.0F);
            MapHelper helper = mapHelper;
            int width = mapView.getWidth();
            int height = mapView.getHeight() + heightOffset;
            helper.screenWidth = width;
            helper.screenHeight = height;
            logger.trace(String.format("Map extents: [%d, %d]", Integer.valueOf(mapView.getWidth()),
                    Integer.valueOf(mapView.getHeight())));
        }
    }

    /**
     * Writes the map snapshot as a JPEG at quality 90. In the finally block, whether or not
     * writing succeeded, it closes add-lot mode and starts AddLotActivity as request 3 with the
     * screenshot path and map centre.
     */
    public class ScreenshotCallback implements GoogleMap.SnapshotReadyCallback {
        public final Intent intent;

        public ScreenshotCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void onSnapshotReady(Bitmap bitmap) {
            String imagePath = "map";
            try {
                imagePath = getScreenshotFile();
                logger.trace("captureScreen screenshotFileName: " + imagePath);
                // The inner finally closes the stream even if compress or flush throws. The outer
                // catches then report the error in a toast.
                OutputStream outputStream = new FileOutputStream(imagePath);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } catch (FileNotFoundException ie) {
                logger.trace("ImageCapture", "FileNotFoundException");
                logger.trace("ImageCapture", ie.getMessage());
                ToastUtils.showToast(ie.getLocalizedMessage(), Toast.LENGTH_SHORT);
            } catch (IOException e) {
                logger.trace("ImageCapture", "IOException");
                logger.trace("ImageCapture", e.getMessage());
                ToastUtils.showToast(e.getLocalizedMessage(), Toast.LENGTH_SHORT);
            } finally {
                bottomControlView.showPanel();
                if (imagePath != null)
                    intent.putExtra("mapScreenshotFileName", imagePath);
                intent.putExtra("latLngData", mapCenter);
                formattedAddress = "";
                searchView.setTitleText(getString(R.string.i_want_to_park_near));
                addLotMarker.setVisibility(View.GONE);
                enableControls();
                addingLot = false;
                startActivityForResult(intent, 3);
            }
        }

        /**
         * Builds a path of the form <external storage>/MelneRio/new/<formatted_address>/<current
         * millis>.jpeg, using the address extra set in startAddLotActivity.
         */
        public final String getScreenshotFile() {
            File dir = new File(Environment.getExternalStorageDirectory() + "/MelneRio/new/");
            // The folders above it may be missing too (the first time), so mkdirs; the parent
            // must be made before the per-address subfolder.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File subDir = new File(Environment.getExternalStorageDirectory() + "/MelneRio/new/"
                    + intent.getStringExtra("formatted_address"));
            if (!subDir.exists()) {
                subDir.mkdirs();
            }
            return Environment.getExternalStorageDirectory() + "/MelneRio/new/"
                    + intent.getStringExtra("formatted_address") + "/"
                    + System.currentTimeMillis() + ".jpeg";
        }
    }

    /**
     * Static entry point so other classes can ask a given activity to recount its time bucket.
     */
    public static void refreshTimeBucketOf(MainActivity activity, boolean confirmationDismissedByTimeout) {
        activity.refreshTimeBucket(confirmationDismissedByTimeout);
    }

    /**
     * Does nothing outside internal mode. The view is updated only when the bucket name for the
     * current time differs from the shown title, or when forced. The count is reset to 0 first and
     * set from BucketFilterManager only if a bucket exists for now.
     */
    public final void refreshTimeBucket(boolean dismissedByTimeout) {
        if (!ParkingPrefs.userInternalMode) return;
        Date currentTime = new Date();
        FlaggedModeFilter manager;
        manager = FlaggedModeFilter.getInstance(MainActivity.this);
        if (!timeBucketView.getTitleTxt().getText().equals(manager.getTimeBucketNameByDate(currentTime)) || dismissedByTimeout) {
            timeBucketView.setBucketName(manager.getTimeBucketNameByDate(currentTime));
            timeBucketView.setBucketNumber(0);

            TimeBucket bucket = manager.getTimeBucketByDate(currentTime);

            if (bucket != null) {
                int amount = BucketFilterManager.getBucketCount(bucket);
                timeBucketView.setBucketNumber(amount);
            }
        }
    }

    /**
     * Items 0 to 2 set 1, 2 or 4 hours in seconds (3600, 7200, 14400). Item 3 opens the options
     * screen as request 1 and returns without saving. Any other index keeps the current duration.
     */
    public class DurationClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int duration = ParkingPrefs.parkingDuration;

            switch (which) {
                case 0:
                    duration = 3600;
                    break;
                case 1:
                    duration = 7200;
                    break;
                case 2:
                    duration = 14400;
                    break;
                case 3:
                    Intent intent = new Intent(MainActivity.this, ParkingOptionsActivity.class);
                    MainActivity.this.startActivityForResult(intent, 1);
                    return;
            }

            HashMap<String, String> params2 = new HashMap<String, String>();
            params2.put("duration", Integer.toString(duration));
            params2.put("entry_time", "0");
            eventLogger.send(params2);
            try {
                JSONObject mixPanelParams = new JSONObject();
                mixPanelParams.put("duration", Integer.toString(duration));
                mixPanelParams.put("entry_time", "0");
                MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
                if (!mixpanel.hasOptedOutTracking()) {
                    mixpanel.track("Parking duration", mixPanelParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ParkingPrefs.parkingDuration = duration;
            // An entry time of 0 means starting now, so the rate box shows the "starting now"
            // text.
            ParkingPrefs.parkingEntryTime = 0L;
            MainActivity.this.updateRateBoxTime();
            ParkingPrefs.savePreferences(MainActivity.this);
            logger.trace("Set new parking duration: " + duration);
            regionManager.invalidateRegions(false);
        }
    }

    /**
     * Switches the rate box between a zoom-in prompt, the duration/time display and a spinner. In
     * Detailed mode the monthly layer hides the whole box instead.
     */
    @Override
    public void setViewMode(ViewMode newMode) {
        switch (newMode) {
            case Overview: {
                logger.trace("Set rate box mode: Overview");

                rateBoxTitleText.setText(R.string.zoom_in_to_see_individual_parking_options);
                rateBoxTitleText.setVisibility(View.VISIBLE);
                rateBoxTimeText.setVisibility(View.GONE);
                rateBoxProgress.setVisibility(View.GONE);
                break;
            }
            case Detailed: {
                logger.trace("Set rate box mode: Detailed");

                rateBoxTitleText.setText("");
                if (ParkingPrefs.monthlyLayer) {
                    rateBox.setVisibility(View.INVISIBLE);
                } else {
                    rateBox.setVisibility(View.VISIBLE);
                    rateBoxTitleText.setVisibility(View.VISIBLE);
                    rateBoxTimeText.setVisibility(View.VISIBLE);
                }
                rateBoxProgress.setVisibility(View.GONE);
                break;
            }
            case Progress: {
                logger.trace("Set rate box mode: Progress");

                rateBoxTitleText.setVisibility(View.GONE);
                rateBoxTimeText.setVisibility(View.GONE);
                rateBoxProgress.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Back first closes open search suggestions, then the list fragment, and only then leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (suggestionsList.getVisibility() == View.VISIBLE) {
            closeSearch();
        } else if (parkingListFragment.isAdded()) {
            setupToolbar();
            ToastUtils.setStatusBarColor(MainActivity.this, R.color.menu_status_panel, true);
            // Computed before the removal commits, so isAdded is still true and the button ends up
            // deselected.
            listViewButton.setSelected(!parkingListFragment.isAdded());
            this.mapContainer.setVisibility(View.VISIBLE);
            MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            getSupportFragmentManager().beginTransaction().remove(parkingListFragment).commit();
        } else {
            dismissSpaceDetails();
            supportFinishAfterTransition();
        }

    }

    @OnClick(R.id.location_btn)
    public void onLocationClick(View btn) {
        logger.trace("Clicked location button");
        // Clears any selection before re-centring on the device.
        selectedParkableManager.reset(true);
        // Pressed while the camera follows the location, the map turns with the device's heading.
        locationMode = locationMode == LocationMode.None ? LocationMode.Fixed : LocationMode.NonFixed;
        registerOrientationSensors();
        moveToCarLocation(/* addLocationWatcher */ true);
    }

    /**
     * Sensors are registered only in NonFixed mode. useRotationVector records whether the
     * accelerometer registration succeeded, and only if it failed is the magnetometer registered
     * again at normal rate, with that result stored in useRotationVector2.
     */
    public void registerOrientationSensors() {
        if (locationMode == LocationMode.NonFixed) {
            OrientationListener o = orientationTracker;
            o.sensorManager.registerListener(o, o.magnetometer, SensorManager.SENSOR_DELAY_UI);
            if (!(o.useRotationVector = o.sensorManager.registerListener(o, o.accelerometer, SensorManager.SENSOR_DELAY_UI))) {
                o.useRotationVector2 = o.sensorManager.registerListener(o, o.magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Without an address yet, the map centre is geocoded first, and the activity starts from the
     * callback unless this activity is finishing.
     */
    @OnClick(R.id.add_lot_btn)
    public void onAddLotBtnClick(View btn) {
        final Intent intent = new Intent(MainActivity.this, AddLotActivity.class);

        if (formattedAddress.isEmpty()) {
            reverseGeocodeAddress(mapCenter, new GetAddressThread.AddressCallback() {
                @Override
                public void onAddressReceived(String address) {
                    searchView.setTitleText(formattedAddress = address);
                    if (!isFinishing())
                        startAddLotActivity(intent);
                }
            });
        } else {
            startAddLotActivity(intent);
        }
    }

    /**
     * The snapshot is asynchronous. ScreenshotCallback finishes the flow and starts the activity.
     */
    public final void startAddLotActivity(Intent intent) {
        intent.putExtra("formatted_address", formattedAddress);
        final GoogleMap map = googleMap;
        ScreenshotCallback callback = new ScreenshotCallback(intent);
        map.snapshot(callback);
    }

    /**
     * Leaves add-lot mode: hides the marker, restores the default title, re-enables controls and
     * shows the bottom panel.
     */
    @OnClick(R.id.cancel_addlot_btn)
    public void onCancelAddLotBtnClick(View btn) {
        addLotMarker.setVisibility(View.GONE);
        formattedAddress = "";
        searchView.setTitleText(getString(R.string.i_want_to_park_near));
        mapHelper.setEnabled(true);
        rateBox.setEnabled(true);
        enableControls();
        addingLot = false;
        bottomControlView.showPanel();
    }

    /**
     * When markers are shown, a cancelable dialog lets the user pick a duration, handled by
     * DurationClickListener. Otherwise the camera zooms to 17.1 around the centre.
     */
    @OnClick(R.id.rate_box)
    public void onRateBoxClick(View btn) {
        logger.trace("Clicked rate box");
        if (shouldShowMarkers()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.parking_duration);
            String[] durations = getResources().getStringArray(R.array.parking_durations);
            DurationClickListener clickListener = new DurationClickListener();
            builder.setItems(durations, clickListener);
            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            builder.setCancelable(true);
            dialog.show();
        } else {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mapCenter, 17.1F);
            googleMap.animateCamera(update);
        }
    }

    /**
     * Long presses are ignored until preferences are loaded or while a lot is being added. Zoomed
     * out, the camera jumps to zoom 15 at the point and a toast explains it. Zoomed in, add-lot
     * mode starts and the point's address fills the title.
     */
    @Override
    public void onMapLongClick(LatLng location) {
        removeLocationWatcher();
        if (!ParkingPrefs.preferencesLoaded || addingLot) return;
        if (!shouldShowMarkers()) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 15.0F);
            googleMap.moveCamera(update);
            disableControls();
            ToastUtils.showToast(R.string.zoom_level_updated, Toast.LENGTH_LONG);
        } else {
            addingLot = true;
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(location));
            disableControls();
            dismissSpaceDetails();
            bottomControlView.hidePanel();
            addLotMarker.setVisibility(View.VISIBLE);
            reverseGeocodeAddress(location, (address) -> {
                searchView.setTitleText(formattedAddress = address);
            });
        }
    }

    public void onCustomBackButtonPressed(View backButton) {
        closeSearch();
    }

    /**
     * Clears the query, brings back the menu and list buttons, hides the back icon and re-shows
     * the time bucket in internal mode.
     */
    public void closeSearch() {
        searchView.reset();
        searchView.setQuery("", false);
        menuButton.setVisibility(View.VISIBLE);
        listViewButton.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.GONE);
        setTimeBucketVisibility(true);
    }

    /**
     * Called on move start, during moves and on idle. It cancels pending region updates, records
     * zoom and visible bounds, and then asks the region manager and MapHelper to update.
     */
    public void onCameraPositionChanged(CameraPosition pos) {
        regionManager.removeUpdates();
        zoomLevel = pos.zoom;

        logger.info("Previous zoom level = " + lastZoomLevel);
        logger.info("Current zoom level = " + zoomLevel);

        visibleBounds = calculateVisibleBounds();

        //Start batched operations
        if (!pos.target.equals(mapCenter)) {
            // Pending tasks run only when the target really changed and the queue is marked
            // initialized. Otherwise the flag is just set, so the first move after a marker click
            // runs nothing.
            if (TaskQueue.initialized) {
                for (Runnable runnable : TaskQueue.pendingRunnables) {
                    runnable.run();
                }
            } else TaskQueue.initialized = true;
        }
        mapCenter = pos.target;
        logger.trace(String.format(
                "Camera change: [%f, %f] @%f",
                mapCenter.longitude, mapCenter.latitude, pos.zoom
        ));
        //Map refresh
        regionManager.updateCamera();
        mapHelper.updateNearestParking();
    }

    /**
     * Process-level start. It clears the flags that onStop set when the app went to the background
     * without focus.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        logger.trace("App was brought to foreground");
        if (stoppedInBackground) {
            stoppedInBackground = false;
            windowFocused = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search initializer is posted only when the search view is on screen.
        if (searchView.isShown()) {
            searchView.post(MainActivityHelper.createSearchInitializer(this));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The home item behaves like back. The method returns false for every item.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }
        return false;
    }

    /**
     * The region's maximum price and currency are passed along, and results return as request 1.
     */
    @OnClick(R.id.parking_options)
    public void onParkingOptionsClick(View btn) {
        Intent intent = new Intent(MainActivity.this, ParkingOptionsActivity.class);
        intent.putExtra("max_price", regionManager.getMaxPrice());
        intent.putExtra("currency", regionManager.getCurrency());
        startActivityForResult(intent, 1);
    }

    /**
     * Stops region updates and location updates, flags any running parking search as cancelled,
     * turns off sensors and the wake lock, and unregisters the receivers that onResume registered.
     * Activity recognition updates are removed with the stored pending intent before
     * super.onPause.
     */
    @Override
    public void onPause() {
        regionManager.removeUpdates();
        LocationTracker.removeUpdates();

        MapHelper.ParkingSearchTask searchTask = mapHelper.searchTask;
        if (searchTask != null)
            searchTask.cancelled = true;

        resumed = false;
        orientationTracker.unregisterSensors();
        releaseWakeLock();
        localBroadcastManager.unregisterReceiver(parkingSpotReceiver);
        if (DeviceActivityManager.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(DeviceActivityManager.receiver);
        }
        DeviceActivityManager.receiver = null;
        ActivityRecognitionClient recognitionClient = ActivityRecognition.getClient(this);
        PendingIntent pendingIntent = DeviceActivityManager.pendingIntent;
        recognitionClient.removeActivityUpdates(pendingIntent);
        DeviceActivityManager.logger.trace("DeviceActivityManager OFF");

        super.onPause();
    }

    @Override
    public void onResume() {
        // Regions are reloaded and the map is requested again, in case it was not delivered yet.
        super.onResume();
        regionManager.invalidateRegions(false);
        initMapFragment();
        LocationTracker.resume();
        regionManager.scheduleUpdate(visibleBounds);

        mapHelper.updateNearestParking();
        layersSlider.setLastPosition(ParkingPrefs.sliderPosition);
        updateRateBoxTime();
        resumed = true;
        // A new User is built on every resume, so openUpdateSpace sees current permissions.
        user = new User();
        registerOrientationSensors();
        // Only while following the location is a partial wake lock taken and the screen kept on,
        // and only if none is already held. releaseWakeLock undoes both.
        if (locationMode == LocationMode.NonFixed || locationMode == LocationMode.Fixed) {
            if (wakeLock == null || !wakeLock.isHeld()) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "melnerio::mapFollowAwake");
                wakeLock.acquire();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        localBroadcastManager.registerReceiver(parkingSpotReceiver, parkingSpotFilter);

        // Shown here because NotificationReceiver ignores broadcasts while the activity is paused.
        Notification.showEligibleNotifications(activeInstance, notificationPanel, rateBox);

        //Device activity recognition
        DeviceActivityManager.start(this);
    }

    /**
     * Turns on the map's my-location layer when permitted and returns the tracker's last location,
     * which may be null. googleMap must be set.
     */
    public Location getCurrentLocation() {
        ensureMyLocationEnabled();
        return LocationTracker.getLastLocation();
    }

    /**
     * Only ever turns the layer on, and only when location permissions are granted.
     */
    public void ensureMyLocationEnabled() {
        GoogleMap map = googleMap;
        boolean myLocationEnabled = map.isMyLocationEnabled();
        if (!myLocationEnabled && LocationPermissions.hasLocationPermissions(this)) {
            GoogleMap map2 = googleMap;
            map2.setMyLocationEnabled(true);
        }
    }

    /**
     * Without permission it requests it as code 108 and retries itself when granted. With a map
     * and a location it stores the car position and shows the car marker. With no location it
     * shows a dialog and clears the save-spot flag.
     */
    public void saveCarLocation() {
        if (!LocationPermissions.hasLocationPermissions(this)) {
            String[] perms = LocationPermissions.LOCATION_PERMISSIONS;
            String whitelistDescription = getString(android.R.string.yes);
            String fullRationale = getString(R.string.permissions_car_location_warning);
            String title = getString(R.string.permissions_dialog_title_denied);
            String yes = getString(android.R.string.yes);
            String no = getString(android.R.string.no);

            Rationale.OnPermissionResult onPermissionResult = new Rationale.OnPermissionResult() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        String message = getString(R.string.location) + " " +
                                getString(R.string.permission_granted);
                        ToastUtils.showToast(message, Toast.LENGTH_LONG);
                        saveCarLocation();
                    } else {
                        String message = getString(R.string.location) + " " +
                                getString(R.string.permission_denied);
                        ToastUtils.showToast(message, Toast.LENGTH_LONG);
                    }
                }
            };

            Rationale rationale = new Rationale(title, fullRationale, yes, no, false, true, onPermissionResult);
            PermissionRequestFragment.request(this, 108, perms, rationale);
            return;
        }


        if (googleMap == null) {
            logger.trace("Unable to set up map to service click!");
            return;
        }

        Location current = getCurrentLocation();

        if (current == null) {
            // no location fix at all
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.melnerio_app_name);
            alertDialog.setMessage(R.string.melnerio_cant_determine_location);
            DialogInterface.OnClickListener onClickListener = (dialoginterface, i) -> {
                dialoginterface.dismiss();
            };
            alertDialog.setPositiveButton(R.string.close, onClickListener);
            alertDialog.create().show();

            ParkingPrefs.saveMySpotPressed = false;
            ParkingPrefs.savePreferences(this);

            try {
                JSONObject mixPanelParams = new JSONObject();
                mixPanelParams.put("action", "Car position not determined");
                mixPanelParams.put("app client", AppConfig.getAppClient());
                MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
                if (!mixpanel.hasOptedOutTracking()) {
                    mixpanel.track("Map View", mixPanelParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            double lat = current.getLatitude();
            double lon = current.getLongitude();
            // Stored as integer microdegrees, truncated toward zero. For example, 37.5 becomes
            // 37500000 and -122.25 becomes -122250000.
            ParkingPrefs.savedCarLat = (int) (lat * 1E6);
            ParkingPrefs.savedCarLon = (int) (lon * 1E6);
            ParkingPrefs.carMarkerSaved = true;
            ParkingPrefs.savePreferences(this);

            carMarker.showSavedCar();
            ToastUtils.showToast(R.string.location_saved, Toast.LENGTH_LONG);
            try {
                JSONObject mixPanelParams = new JSONObject();
                mixPanelParams.put("action", "Car position saved");
                mixPanelParams.put("app client", AppConfig.getAppClient());
                MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
                if (!mixpanel.hasOptedOutTracking()) {
                    mixpanel.track("Map View", mixPanelParams);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Interrupts a still-running earlier lookup before starting a new thread, so the field always
     * refers to the latest lookup.
     */
    public void reverseGeocodeAddress(LatLng location, GetAddressThread.AddressCallback callback) {

        if (addressThread != null && addressThread.isAlive())
            addressThread.interrupt();
        addressThread = new GetAddressThread(location, callback);
        addressThread.start();
    }

    /**
     * The location tracker is told whether this is a restart. analytics is notified of the
     * activity start.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocationTracker.start(this, wasStarted);
        MelnerioApplication.instance.initJalteren();

        wasStarted = true;
        GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance((Context) this);
        analyticsInstance.reportActivityStart(this);
    }

    /**
     * None clears the tint but leaves whatever icon was set. The two follow modes show different
     * icons.
     */
    public void updateLocationButton() {
        if (locationMode == LocationMode.None) {
            locationBtn.clearColorFilter();
        } else if (locationMode == LocationMode.Fixed) {
            locationBtn.clearColorFilter();
            locationBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location_white_36dp));
        } else if (locationMode == LocationMode.NonFixed) {
            locationBtn.clearColorFilter();
            locationBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_near_me_white_24dp));
        }
    }

    /**
     * Stops following and tracking, then saves the map centre and zoom to preferences, which
     * onMapReady reads back on the next launch.
     */
    @Override
    public void onStop() {
        logger.trace("Stopping activity");
        removeLocationWatcher();
        LocationTracker.stop();
        GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance((Context) this);
        analyticsInstance.reportActivityStop(this);

        logger.trace("Saving last map location");

        LatLng lastLatLng = mapCenter;
        ParkingPrefs.lastKnownLat = (float) lastLatLng.latitude;
        ParkingPrefs.lastKnownLon = (float) lastLatLng.longitude;
        ParkingPrefs.lastKnownZoom = zoomLevel;
        ParkingPrefs.savePreferences(this);

        super.onStop();
        // Stopping without window focus marks the stop as a move to the background.
        if (!windowFocused)
            stoppedInBackground = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.windowFocused = hasFocus;
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Intents are handled in order: set-timer (seconds from EXTRA_LENGTH), voice search, VIEW with
     * data to open a lot, then text search or a VIEW without shortcut code. A VIEW that has data
     * always takes the third branch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        logger.trace("onNewIntent, intent=" + intent);
        if (intent.getAction() != null &&
                intent.getAction().equals(AlarmClock.ACTION_SET_TIMER)) {
            int secondsOfTimer = intent.getExtras().getInt(AlarmClock.EXTRA_LENGTH);
            menuFragment.parkingTimer.start(secondsOfTimer, false);
        } else if (intent.getAction() != null
                && intent.getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
            final Bundle bundle = intent.getExtras();
            String query = bundle.getString("query");

            logger.trace("Starting from voice search query=" + query);
            MapSearchProvider sp = MapSearchProvider.getInstance();
            sp.handleSearchIntent(this, intent);
        } else if (intent.getAction() != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            String lotID = intent.getData().getLastPathSegment();
            if (!TextUtils.isEmpty(lotID)) {
                // The last path segment is taken as the lot id. For id 123 the uri is the www host
                // plus /lot/123.
                final Intent equivalent = new Intent(this, ParkableDetailsActivity.class).
                        putExtra("uri", AppConfig.getWwwHost() + "/lot/" + lotID).
                        putExtra("lotID", lotID).
                        putExtra("FIRST_RUN", firstRun);
                // Posted, so the details screen starts after the current call, such as onCreate,
                // returns.
                new Handler().post(() -> MainActivity.this.startActivityForResult(equivalent, 5));
            }
        } else if (activeInstance != null && intent.getAction() != null && (Intent.ACTION_SEARCH.equals(intent.getAction())
                || Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getIntExtra("shortcut_code", 0) == 0)) {
            removeLocationWatcher();
            closeSearch();
            selectedParkableManager.reset(true);
            MapSearchProvider sp = MapSearchProvider.getInstance();
            sp.handleSearchIntent(this, intent);
        }

        super.onNewIntent(intent);
    }

    /**
     * Quits the meter search thread and unregisters the five receivers registered in onCreate. It
     * then releases the wake lock, detaches from the process lifecycle and clears activeInstance.
     */
    @Override
    public void onDestroy() {
        logger.trace("Destroying activity");

        super.onDestroy();
        parkingTracker.searchThread.quit();
        selectedParkableManager.reset(true);
        localBroadcastManager.unregisterReceiver(settingsChangedReceiver);
        localBroadcastManager.unregisterReceiver(parkingUpdateReceiver);
        localBroadcastManager.unregisterReceiver(notificationReceiver);
        localBroadcastManager.unregisterReceiver(modeReceiver);
        localBroadcastManager.unregisterReceiver(timeBucketReceiver);
        releaseWakeLock();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        activeInstance = null;


    }

    @Override
    public void onRestart() {
        super.onRestart();
        logger.trace("Restarting activity");
    }

    /**
     * Releases the lock only when it exists and is held, and clears the keep-screen-on flag in
     * every case.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Missing extras give a duration of 0 and no spot saving. Used for shortcut code 12 and
     * request 2.
     */
    public final void startParkingTimer(Intent intent) {
        int duration = intent.getIntExtra("duration", 0);
        boolean saveSpot = intent.getBooleanExtra("save_spot", false);
        menuFragment.parkingTimer.start(duration, saveSpot);
    }

    /**
     * Each tap clears the selection, stops following and toggles the bottom panel and action bar
     * together. Taps while not resumed are ignored.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onMapClick(LatLng location) {
        if (!resumed) return;
        removeLocationWatcher();
        selectedParkableManager.reset(true);
        if (this.controlsHidden) {
            controlsHidden = false;
            bottomControlView.showPanel();
            getSupportActionBar().show();
        } else {
            controlsHidden = true;
            bottomControlView.hidePanel();
            getSupportActionBar().hide();
        }


    }

    /**
     * Frames the given point with up to 10 of the nearest visible parkables and animates the
     * camera to them. The follow flags are cleared whether or not the camera moves.
     */
    public void zoomToNearestParkables(LatLng location) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(location);
        int size = Parkable.visibleMarkers.size();
        int nearestCount = 10;
        if (10 > size) {
            nearestCount = Parkable.visibleMarkers.size();
        }
        ArrayList<Parkable> nearest = new ArrayList<>(nearestCount);
        if (Parkable.visibleMarkers.size() != 0) {
            // pick the closest parkables that are not yet in the list
            for (int i = 0; i < nearestCount; i++) {
                Parkable closest = null;
                for (Map.Entry<String, Parkable> entry : Parkable.visibleMarkers.entrySet()) {
                    Parkable candidate = entry.getValue();
                    if (closest == null) {
                        if (nearest.contains(candidate)) {
                            continue;
                        }
                        closest = candidate;
                    }
                    if (candidate.distanceTo(location) < closest.distanceTo(location) && !nearest.contains(candidate)) {
                        closest = candidate;
                    }
                }
                // A null is added when every value is already picked, for example when one
                // parkable is listed under several marker ids. The loop below skips nulls.
                nearest.add(closest);
            }
        }
        for (Parkable parkable : nearest) {
            if (parkable != null && (parkable.isDotShown() || parkable.isMarkerShown())) {
                boundsBuilder.include(parkable.getMapMarker().getPosition());
            }
        }
        if (nearest.size() > 0) {
            // The scaled density is cast to int. For example, onePixelDp = 2.625 gives 78 px of
            // padding.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) (AppConfig.onePixelDp * 30));
            googleMap.animateCamera(update);
        }
        isCameraMoving = false;
        zoomToNearestPending = false;
    }

    /**
     * Stores the map and shows the car marker. Once the map exists, shortcut 13 can save the car
     * location.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        carMarker.onResume();

        if (getIntent().getIntExtra("shortcut_code", 0) == 13) {
            ParkingPrefs.saveMySpotPressed = true;
            ParkingPrefs.clearCurrentSpot = false;
            saveCarLocation();
        }

        // Boolean.parseBoolean is true only for "true", ignoring case, so any other value hides
        // the map fragment.
        boolean oBoolean = !Boolean.parseBoolean(getResources().getString(R.string.map_enabled));

        if (oBoolean) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Fragment fragment = supportFragmentManager.findFragmentById(R.id.map);
            supportFragmentManager.beginTransaction().hide(fragment).commit();
        }
        if (googleMap != null) {
            logger.trace("Setting up new map");
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            GoogleMap map1 = googleMap;
            map1.setIndoorEnabled(false);
            ensureMyLocationEnabled();
            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setMapToolbarEnabled(false);
            uiSettings.setTiltGesturesEnabled(true);

            // The camera starts from the position saved in onStop. A saved zoom of 0 means none
            // was saved, so 17.2 is used.
            mapCenter = new LatLng(ParkingPrefs.lastKnownLat, ParkingPrefs.lastKnownLon);
            zoomLevel = ParkingPrefs.lastKnownZoom == 0f ? 17.2f : ParkingPrefs.lastKnownZoom;
            // (0,0) counts as no saved position, so the last device location is tried, and then
            // the default location from resources.
            if (mapCenter.latitude == 0 && mapCenter.longitude == 0) {
                Location loc = LocationTracker.getLastLocation();
                if (loc != null) {
                    logger.trace("Using current location");
                    mapCenter = new LatLng(loc.getLatitude(), loc.getLongitude());
                }
            } else {
                logger.trace("Using last location");
            }

            if (mapCenter.latitude == 0 && mapCenter.longitude == 0) {
                logger.trace("Using default location");
                mapCenter = defaultLocation;
            }

            CameraUpdate positionUpdate = CameraUpdateFactory.newLatLngZoom(mapCenter, zoomLevel);

            googleMap.moveCamera(positionUpdate);
            {
                final GoogleMap map2 = googleMap;
                // The top padding covers the floating toolbar so map centring and controls start
                // below it. Its height is 0 if the toolbar hasn't been laid out yet.
                int defaultPadding = ((RelativeLayout.LayoutParams) toolbar.getLayoutParams()).topMargin;
                int defPadding = toolbar.getHeight() + defaultPadding;
                map2.setPadding(0, defPadding, 0, 0);
            }
            googleMap.setOnCameraIdleListener(this);
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnCameraMoveListener(this);

            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMapLongClickListener(this);

            googleMap.setOnPolylineClickListener(this);

            googleMap.setOnPolygonClickListener(this);

            {
                final GoogleMap map2 = googleMap;
                ParkableInfoAdapter adapter = new ParkableInfoAdapter();
                map2.setInfoWindowAdapter(adapter);
            }
            // Created only once, so a later map delivery keeps the existing queue.
            if (cameraDispatcher == null) {
                cameraDispatcher = new TaskQueue(noOpRunnable);
            }

            // The map fragment's view is measured by layoutListener once it is laid out.
            mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

            //Trigger map reflow & icon arrangement whenever size changes
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }


        // Bounds exist only after a camera change, so in that case preferences are re-read and
        // regions fully reloaded. initMapFragment returns at once since googleMap is set.
        if (visibleBounds != null) {
            ParkingPrefs.initialize(this);
            initMapFragment();
            logger.trace("Found current region during onCreateOptionsMenu - reloading data");
            regionManager.invalidateRegions(true);
        }
    }

    /**
     * Static entry point so other classes can show or hide a given activity's time bucket.
     */
    public static void setTimeBucketVisibilityOf(MainActivity activity, boolean visibility) {
        activity.setTimeBucketVisibility(visibility);
    }

    /**
     * After a gesture ends, following stops if there is no location or the device position is
     * off-screen. Without known bounds it keeps following.
     */
    @Override
    public void onTouchReleased() {
        Location location = getCurrentLocation();
        if (location == null) {
            removeLocationWatcher();
        } else if (visibleBounds != null) {
            LatLng currentPos = new LatLng(location.getLatitude(), location.getLongitude());
            if (!visibleBounds.contains(currentPos))
                removeLocationWatcher();
        }

    }

    /**
     * The car marker opens directions, the search marker goes to the search provider and unknown
     * markers are ignored. A parkable opens its details screen as request 5, if connected, after
     * locking portrait. The bundle is taken from the current selection.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onInfoWindowClick(Marker marker) {
        logger.trace("Info window clicked: " + marker.getTitle());
        Parkable parkable = Parkable.visibleMarkers.get(marker.getId());
        if (parkable == null && marker.getTitle().contains(getString(R.string.your_car_is_here))) {
            ToastUtils.openDirections(this, carMarker.getSavedCarPos(), chooser);
            return;
        }
        // the search marker's window offers directions to it or its removal
        if (parkable == null && MapSearchProvider.isSearchMarker(marker)) {
            MapSearchProvider.getInstance().infoWindowClick(this);
            return;
        }
        if (parkable == null) {
            return;
        }
        parkable.infoWindowClick(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (ConnectivityUtils.isConnected((Context) this)) {
            startActivityForResult(new Intent(this, ParkableDetailsActivity.class)
                    .putExtra("facility", selectedParkableManager.getCurrentParkable().getBundle())
                    .putExtra("FIRST_RUN", firstRun), 5);
        } else {
            ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
        }
        // The click is logged to both analytics sinks even when the details screen was not opened.
        String id = parkable.id;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        eventLogger.send(params);
        try {
            JSONObject mixPanelParams = new JSONObject();
            mixPanelParams.put("id", id);
            MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
            if (!mixpanel.hasOptedOutTracking()) {
                mixpanel.track("Marker click event", mixPanelParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The slider position indexes the label array, and the label picks the layer: reserve sets
     * facility and reservable, daily sets facility only, monthly sets facility and monthly, and
     * street sets meter. Each branch returns early when its layer is already active. A label that
     * matches no layer still refreshes.
     */
    @Override
    public void onPositionChanged(int position) {
        ParkingPrefs.sliderPosition = position;
        flagginModeSwitch.setVisibility(View.GONE);
        String[] sliders = getResources().getStringArray(R.array.parking_slider_labels);
        String newLayer = sliders[position];

        if (newLayer.equals(getString(R.string.layer_reserve))) {
            logger.trace("Clicked 'Lots & Garages' reserve only");

            if (ParkingPrefs.facilityLayer && ParkingPrefs.reservableLayer)
                return;
            ParkingPrefs.facilityLayer = true;
            ParkingPrefs.reservableLayer = true;
            ParkingPrefs.monthlyLayer = false;
            ParkingPrefs.meterLayer = false;
            ParkingPrefs.savePreferences(this);
            analytics.trackLayer(eventLogger, "reserver", "Lots layer");

            isCameraMoving = true;
        } else if (newLayer.equals(getString(R.string.layer_daily))) {
            logger.trace("Clicked 'Lots & Garages' daily");

            if (ParkingPrefs.facilityLayer && !ParkingPrefs.monthlyLayer && !ParkingPrefs.reservableLayer)
                return;
            ParkingPrefs.facilityLayer = true;
            ParkingPrefs.reservableLayer = false;
            ParkingPrefs.monthlyLayer = false;
            ParkingPrefs.meterLayer = false;
            ParkingPrefs.savePreferences(this);
            analytics.trackLayer(eventLogger, "daily", "Lots layer");

            isCameraMoving = true;
        } else if (newLayer.equals(getString(R.string.layer_monthly))) {
            logger.trace("Clicked 'Lots & Garages' monthly");

            if (ParkingPrefs.facilityLayer && ParkingPrefs.monthlyLayer)
                return;
            ParkingPrefs.facilityLayer = true;
            ParkingPrefs.monthlyLayer = true;
            ParkingPrefs.reservableLayer = false;
            ParkingPrefs.meterLayer = false;
            ParkingPrefs.savePreferences(this);
            analytics.trackLayer(eventLogger, "monthly", "Lots layer");

            isCameraMoving = true;
        } else if (newLayer.equals(getString(R.string.layer_street))) {
            logger.trace("Clicked 'Street Parking'");
            // The flagging switch is shown before the early return, so it appears even when street
            // parking is already active.
            if (ParkingPrefs.userInternalMode) {
                flagginModeSwitch.setVisibility(View.VISIBLE);
                flagginModeSwitch.setChecked(ParkingPrefs.userFlaggingMode);
            }
            if (ParkingPrefs.meterLayer)
                return;
            ParkingPrefs.meterLayer = true;
            ParkingPrefs.monthlyLayer = false;
            ParkingPrefs.reservableLayer = false;
            ParkingPrefs.facilityLayer = false;
            ParkingPrefs.savePreferences(this);
            analytics.trackLayer(eventLogger, "street", "Meter layer");

            isCameraMoving = true;
        }
        updateFiltersCount();

        selectedParkableManager.reset(true);

        //Layer type refresh
        refreshRegionManager();
        regionManager.invalidateRegions(true);
    }

    /**
     * Both fine and coarse location must be granted, otherwise a request with code 109 is shown.
     * The result calls moveToCarLocation(false), so having no location then does not trigger
     * another permission request.
     */
    public final void requestLocationPermission() {
        int result = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        if (result == 0) {
            String[] perms = LocationPermissions.LOCATION_PERMISSIONS;
            String whitelistDescription = getString(android.R.string.yes);
            String fullRationale = getString(R.string.permissions_location_warning);
            String title = getString(R.string.permissions_dialog_title_denied);
            String no = getString(android.R.string.no);
            String yes = getString(android.R.string.yes);

            Rationale.OnPermissionResult onPermissionResult = new Rationale.OnPermissionResult() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        MainActivity.toggleLocationUpdates(MainActivity.this);
                    }
                    moveToCarLocation(false);
                }
            };

            Rationale rationale = new Rationale(title, fullRationale, yes, no, false, true, onPermissionResult);
            PermissionRequestFragment.request(this, 109, perms, rationale);
        }
    }

    /**
     * Starts location tracking as a first start, but only if permissions are granted.
     */
    public static void toggleLocationUpdates(MainActivity activity) {
        if (activity == null) {
            throw new NullPointerException();
        }
        if (LocationPermissions.hasLocationPermissions(activity)) {
            LocationTracker.start(activity, false);
        }
    }

    /**
     * Needs the map. The location listener is installed even without a location, so
     * CarLocationListener centres the camera once one arrives. The flag only decides whether to
     * ask for permission when there is no location.
     */
    public void moveToCarLocation(boolean addLocationWatcher) {

        if (googleMap == null) {
            logger.trace("Unable to set up map to service click!");
            return;
        }

        searchView.setTitleText(getString(R.string.i_want_to_park_near));

        Location myCar = getCurrentLocation();

        LocationTracker.listener = locationListener;

        if (myCar == null) {
            ToastUtils.showToast(R.string.waiting_for_location, Toast.LENGTH_SHORT);
            if (addLocationWatcher)
                requestLocationPermission();
        } else {
            LatLng latLng = new LatLng(myCar.getLatitude(), myCar.getLongitude());
            // Internal mode keeps the current zoom, and otherwise 17 is used, with bearing and
            // tilt reset to 0.
            float zoom = ParkingPrefs.userInternalMode ? zoomLevel : 17.0f;
            CameraUpdate location = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0f, 0f));
            googleMap.animateCamera(location);
            updateLocationButton();
        }
    }

    /**
     * The int is the map's move reason. The previous zoom is stored before the update so
     * onCameraPositionChanged can log both values.
     */
    @Override
    public void onCameraMoveStarted(int position) {
        isDataLoaded = false;
        lastZoomLevel = zoomLevel;
        onCameraPositionChanged(googleMap.getCameraPosition());
    }

    /**
     * Left empty. Following the device is done by CarLocationListener.
     */
    @Override
    public void onLocationChanged(LatLng location) {
    }

}
