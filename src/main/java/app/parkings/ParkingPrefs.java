/*
 * Mirrors the app's parking settings between static fields and the default SharedPreferences, so
 * any class reads and writes them directly. initialize obtains the prefs instance once per process
 * and calls loadPreferences to fill every persisted field. It then replaces the six time-bucket
 * filter flags with the buckets that contain the current time. loadPreferences also converts int
 * values found under two String keys and writes them back through savePreferences, which stores
 * every persisted field and ParkingStore's parkings before one commit. applyDefaults and
 * parseIntArray are shared helpers that keep the duration, vehicle type, cost ratio and filter
 * arrays readable.
 */
package app.parkings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnerio.consumer.beans.BucketFilter;
import com.melnerio.consumer.beans.TimeBucketFilter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ParkingPrefs {

    /**
     * Starts false and is overwritten from "splash_screen_shown" by loadPreferences.
     */
    public static boolean splashScreenShown = false;

    /**
     * Keep reference to an instance of preferences for this app
     */
    public static SharedPreferences prefs;

    /**
     * Whether push notifications are enabled
     */
    public static boolean parsePushEnabled;
    /**
     * Expiration time of the parking timer
     */
    public static long parkingTimerExpiration;

    /**
     * Parking duration in seconds
     */
    public static int parkingDuration;

    /**
     * Time (in millis) when the parking started
     */
    public static long parkingEntryTime;

    /**
     * Type of a vehicle selected by user: 'B', 'O' or 'M'
     */
    public static String vehicleType;

    /**
     * Ratio between cost and distance
     *
     * Values: '0.8', '0.5', '0.2'
     */
    public static String costDistanceRatio;

    // SAVED SPOT
    public static boolean savedSpot;
    public static boolean saveMySpotPressed;
    public static boolean carMarkerSaved;
    public static boolean clearCurrentSpot;

    public static int savedSpotLat;
    public static int savedSpotLon;

    public static int savedCarLat;
    public static int savedCarLon;

    // last known point
    public static float lastKnownLat, lastKnownLon;
    /**
     * All three are read with 0.0f defaults, so before anything is saved the last known point and
     * zoom are zero.
     */
    public static float lastKnownZoom;

    /**
     * Visibility of four map layers; on a first load only facilityLayer defaults to true.
     */
    public static boolean facilityLayer, monthlyLayer, meterLayer, reservableLayer;

    /**
     * Set part way through loadPreferences, after the map layer flags are read and before the
     * slider, mode, flag and filter values.
     */
    public static boolean preferencesLoaded;

    /**
     * Stores ids of currently active filters for Parkings
     */
    public static int[] lotParkingFilters, meterParkingFilters;

/** Parking Block Map Controls Below **/

    /**
     * Flag to use or not use the location bearing
     */
    public static boolean useLocationBearing;

    // Slider Position
    public static int sliderPosition;

    /** Parking internal modes Below **/

    public static boolean userInternalMode;
    public static boolean automaticBlockSelection;
    public static boolean userFlaggingMode;
    public static boolean userShowPolygons;

    /** Flags Below **/

    public static boolean flagInternalValue;
    public static boolean flagStreetTeamValue;
    public static boolean flagStaticValue;
    public static boolean flagConstructionValue;

/** Filters Below **/

    /**
     * Cost Filter value
     */
    public static int parkingPriceMax;

    // time bucket filters
    public static boolean filterMt6pm12am, filterMt6am12pm, filterMt12pm6pm;
    /**
     * The six bucket flags are persisted, but initialize resets them from the current time right
     * after loading, so saved values survive only a loadPreferences call that does not come
     * through initialize.
     */
    public static boolean filterFs6pm12am, filterFs6am12pm, filterFs12pm6pm;

    // The assignments map filters blocks by the time bucket it was opened for.
    public static boolean assignmentMapOpen;
    /**
     * Neither this nor assignmentMapOpen is read or written by loadPreferences or savePreferences,
     * so both start at their Java defaults in each process.
     */
    public static String customTimeMode;

/** Beta server preference **/

    // flag to use the beta server
    public static boolean useBetaServer;

    /**
     * Not persisted by this class; it starts false in each process.
     */
    public static boolean loggedIn;
    // the in-app reservation screens (ReservationDetailsActivity) ship with this build; off, lots are reserved on the website
    public static boolean useNativeReservation = true;

    /**
     * Reads every persisted key into its field; prefs must already be set, which initialize does
     * before calling this. Values that had to be corrected are tracked in mustSave and written
     * back by a single savePreferences call at the end.
     */
    public static void loadPreferences(Context context) {
        // 0 when no timer has been stored.
        parkingTimerExpiration= prefs.getLong("parking_timer_expiration", 0);
        // 3600 seconds, one hour, when the key is absent.
        parkingDuration = prefs.getInt("parking_duration", 3600);
        // Stored as Arrays.toString text: "[3, 7]" becomes {3, 7} and the default "[]" an empty
        // array, so these fields are never null after loading.
        lotParkingFilters = parseIntArray(prefs.getString("lot_parking_filters", "[]"));
        meterParkingFilters = parseIntArray(prefs.getString("meter_parking_filters", "[]"));

        boolean mustSave = false;
        // Only a stored zero is corrected here; a negative duration stays until applyDefaults runs
        // during the next save.
        if (parkingDuration == 0) { parkingDuration = 3600; mustSave = true; }

        parkingEntryTime = prefs.getLong("parking_entry_time", 0);

        try {
            // If the key holds an int instead of a String, getString throws ClassCastException and
            // the int is mapped 0 to "B", 1 to "O", 2 to "M". Any other int leaves vehicleType
            // unchanged, which is null on a first load, and the save triggered by mustSave then
            // stores "B" through applyDefaults.
            vehicleType = prefs.getString("vehicle_type", "B");
        } catch (ClassCastException e) {
            int type = prefs.getInt("vehicle_type", 0);
            switch(type) {
                case 0: vehicleType = "B"; break;
                case 1: vehicleType = "O"; break;
                case 2: vehicleType = "M"; break;
            }
            mustSave = true;
        }

        try {
            // Same int-to-String conversion as vehicleType, with 0 mapped to "0.8", 1 to "0.2" and
            // 2 to "0.5"; an unmatched int is left for applyDefaults.
            costDistanceRatio = prefs.getString("cost_distance_ratio", "0.8");
        } catch (ClassCastException e) {
            int type = prefs.getInt("cost_distance_ratio", 0);
            switch(type) {
                case 0: costDistanceRatio = "0.8"; break;
                case 1: costDistanceRatio = "0.2"; break;
                case 2: costDistanceRatio = "0.5"; break;
            }
            mustSave = true;
        }

        parsePushEnabled = prefs.getBoolean("parse_push_enabled", true);

        splashScreenShown = prefs.getBoolean("splash_screen_shown", false);

        savedSpot = prefs.getBoolean("saved_spot", false);
        saveMySpotPressed = prefs.getBoolean("save_my_spot_pressed", false);
        carMarkerSaved = prefs.getBoolean("car_marker_saved", false);
        clearCurrentSpot = prefs.getBoolean("clear_current_spot", false);

        savedSpotLat = prefs.getInt("saved_spot_lat",0);
        savedSpotLon = prefs.getInt("saved_spot_lon", 0);
        savedCarLat = prefs.getInt("saved_car_lat", 0);
        savedCarLon = prefs.getInt("saved_car_lon", 0);

        lastKnownLat = prefs.getFloat("last_known_lat",0.0f);
        lastKnownLon = prefs.getFloat("last_known_lon",0.0f);
        lastKnownZoom = prefs.getFloat("last_known_zoom",0.0f);

        facilityLayer = prefs.getBoolean("facility_layer", true);
        monthlyLayer = prefs.getBoolean("monthly_layer", false);
        meterLayer = prefs.getBoolean("meter_layer", false);
        reservableLayer = prefs.getBoolean("reservable_layer", false);

        preferencesLoaded = true;

        /** Parking Block Map Controls Below **/

        // Block Position
        sliderPosition = prefs.getInt("slider_position",0);

        /** Parking internal modes Below **/
        userInternalMode = prefs.getBoolean("user_internal_mode",false);
        automaticBlockSelection = prefs.getBoolean("automatic_block_selection",false);
        userFlaggingMode = prefs.getBoolean("user_flagging_mode",false);
        userShowPolygons = prefs.getBoolean("user_show_polygons",true);

        /** Flags Below **/
        flagInternalValue = prefs.getBoolean("flag_internal_value",false);
        flagStreetTeamValue = prefs.getBoolean("flag_street_team_value",false);
        flagStaticValue = prefs.getBoolean("flag_static_value",false);
        flagConstructionValue = prefs.getBoolean("flag_construction_value",false);

        useLocationBearing = prefs.getBoolean("use_location_bearing",true);

        /** Filters Below **/

        filterMt6am12pm = prefs.getBoolean("filter_mt_6am_12pm", false);
        filterMt12pm6pm = prefs.getBoolean("filter_mt_12pm_6pm",false);
        filterMt6pm12am = prefs.getBoolean("filter_mt_6pm_12am",false);
        filterFs6am12pm = prefs.getBoolean("filter_fs_6am_12pm",false);
        filterFs12pm6pm = prefs.getBoolean("filter_fs_12pm_6pm",false);
        filterFs6pm12am = prefs.getBoolean("filter_fs_6pm_12am",false);
        parkingPriceMax = prefs.getInt("parking_price_max_value", 0);

        useBetaServer = prefs.getBoolean("use_beta_server", false);

        // Parkings are loaded from the same prefs instance after this class's own fields.
        ParkingStore.loadParkings(prefs);

        // Writes back only when a value above was corrected or converted; a normal load does no
        // write.
        if(mustSave) savePreferences(context);
    }

    /**
     * Runs applyDefaults on every call, but loads from storage only on the first call in a
     * process, because prefs is static and set once. After loading, the saved bucket flags are
     * cleared and each is set again only if its BucketFilter contains the current time. They
     * therefore reflect the moment initialize first ran.
     */
    public static void initialize(Context context) {
        // make sure the key fields hold valid values
        applyDefaults();
        if (prefs != null) return;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Load preferences
       loadPreferences(context);

        TimeBucketFilter.getInstance(context);
        // A single Date is taken so that all six buckets are tested against the same instant.
        Date date = new Date();
        filterMt6am12pm = false;
        filterMt12pm6pm = false;
        filterMt6pm12am = false;
        filterFs6am12pm = false;
        filterFs12pm6pm = false;
        filterFs6pm12am = false;
        if(BucketFilter.monThu6am12pm.containsDate(date)){
            filterMt6am12pm = true;
        }
        if(BucketFilter.monThu12pm6pm.containsDate(date)) {
            filterMt12pm6pm = true;
        }
        if(BucketFilter.monThu6pm12am.containsDate(date)){
            filterMt6pm12am = true;
        }

        if(BucketFilter.friSun6am12pm.containsDate(date)){
            filterFs6am12pm = true;
        }
        if(BucketFilter.friSun12pm6pm.containsDate(date)){
            filterFs12pm6pm = true;
        }
        if(BucketFilter.friSun6pm12am.containsDate(date)){
            filterFs6pm12am = true;
        }
    }

    /**
     * Can run before initialize, since it obtains prefs itself when needed. applyDefaults runs
     * first so the duration, vehicle type and cost ratio are written with valid values. The editor
     * is committed only after ParkingStore has saved its parkings.
     */
    public static void savePreferences(Context context) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

        applyDefaults();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("parse_push_enabled", parsePushEnabled);
        editor.putLong("parking_timer_expiration", parkingTimerExpiration);
        editor.putInt("parking_duration", parkingDuration);
        // A null filter array is written as "[]", because Arrays.toString writes "null", which
        // parseIntArray cannot read back.
        editor.putString("lot_parking_filters", lotParkingFilters == null ? "[]" : Arrays.toString(lotParkingFilters));
        editor.putString("meter_parking_filters", meterParkingFilters == null ? "[]" : Arrays.toString(meterParkingFilters));
        editor.putLong("parking_entry_time", parkingEntryTime);
        editor.putString("vehicle_type", vehicleType);
        editor.putString("cost_distance_ratio", costDistanceRatio);

        editor.putBoolean("splash_screen_shown", splashScreenShown);

        editor.putBoolean("saved_spot", savedSpot);
        editor.putBoolean("save_my_spot_pressed", saveMySpotPressed);
        editor.putBoolean("car_marker_saved", carMarkerSaved);
        editor.putBoolean("clear_current_spot", clearCurrentSpot);

        editor.putInt("saved_spot_lat", savedSpotLat);
        editor.putInt("saved_spot_lon", savedSpotLon);

        editor.putInt("saved_car_lat", savedCarLat);
        editor.putInt("saved_car_lon", savedCarLon);

        editor.putFloat("last_known_lat", lastKnownLat);
        editor.putFloat("last_known_lon", lastKnownLon);
        editor.putFloat("last_known_zoom", lastKnownZoom);

        editor.putBoolean("facility_layer", facilityLayer);
        editor.putBoolean("monthly_layer", monthlyLayer);
        editor.putBoolean("meter_layer", meterLayer);
        editor.putBoolean("reservable_layer", reservableLayer);

        /** Parking Block Map Controls Below **/

        // Block Position
        editor.putInt("slider_position", sliderPosition);

        /** Parking internal modes Below **/
        editor.putBoolean("user_internal_mode", userInternalMode);
        editor.putBoolean("automatic_block_selection", automaticBlockSelection);
        editor.putBoolean("user_flagging_mode", userFlaggingMode);
        editor.putBoolean("user_show_polygons",userShowPolygons);

        /** Flags Below **/
        editor.putBoolean("flag_internal_value", flagInternalValue);
        editor.putBoolean("flag_street_team_value", flagStreetTeamValue);
        editor.putBoolean("flag_static_value", flagStaticValue);
        editor.putBoolean("flag_construction_value", flagConstructionValue);

        editor.putBoolean("use_location_bearing", useLocationBearing);

        /** Filters Below **/
        editor.putBoolean("filter_mt_6pm_12am", filterMt6pm12am);
        editor.putBoolean("filter_mt_6am_12pm", filterMt6am12pm);
        editor.putBoolean("filter_mt_12pm_6pm", filterMt12pm6pm);
        editor.putBoolean("filter_fs_6pm_12am", filterFs6pm12am);
        editor.putBoolean("filter_fs_6am_12pm", filterFs6am12pm);
        editor.putBoolean("filter_fs_12pm_6pm", filterFs12pm6pm);
        editor.putInt("parking_price_max_value", parkingPriceMax);

        editor.putBoolean("use_beta_server", useBetaServer);

        ParkingStore.saveParkings(context);

        // commit writes synchronously on the calling thread, so the values are stored when this
        // method returns.
        editor.commit();
    }

    /**
     * Formats the saved parking entry time (or now, if it has passed) as a UTC String
     * @return formatted time String
     */
    public static String formatParkingEntryTime() {
        // Minute precision with no seconds; the literal "Z" appended below marks the UTC zone set
        // on the formatter.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        // The clone keeps the current calendar's zone and type, and only its instant is changed,
        // so before() compares instants. An unset entry time of 0 lies in the past, so the current
        // time is formatted.
        Calendar activationCal = (Calendar) now.clone();
        activationCal.setTimeInMillis(parkingEntryTime);
        Date entryTime;
        if (activationCal.before(now)) {
            entryTime = now.getTime();
        } else
            entryTime = new Date(parkingEntryTime);
        return df.format(entryTime)+"Z";
    }

    /**
     * Called by initialize and savePreferences. A duration below 1 second, such as 0 or -5,
     * becomes 3600; a null vehicle type becomes "B" and a null ratio becomes "0.8". Values that
     * are set but not among the listed ones, such as vehicle type "X", are kept.
     */
    public static void applyDefaults() {
        if (parkingDuration < 1) parkingDuration = 3600;
        if (vehicleType == null)  vehicleType = "B";
        if (costDistanceRatio == null) costDistanceRatio = "0.8";
    }

     /**
      * Reads the text written by Arrays.toString. "[4, 12]" loses its brackets to give "4, 12",
      * splits into "4" and " 12", and after trim gives {4, 12}; "[5]" gives {5}. Input of length 2
      * or less, such as "[]", gives an empty array, and any non-numeric element throws
      * NumberFormatException.
      */
     public static int[] parseIntArray(String string) {
        // strip the brackets written by Arrays.toString
        String[] elements = string.length()>2 ? string.substring(1, string.length()-1).split(",")
                : new String[]{};
        int[] result = new int[elements.length];
        for (int i=0; i<result.length; ++i)
            result[i] = Integer.valueOf(elements[i].trim());
        return result;
    }

}
