/*
 * Defines readable labels for analytics events, one public static String per tracked screen or
 * user action. Reading any label first initializes the class, so its static block runs before the
 * value is returned.
 */
package app.support;

import android.content.pm.ApplicationInfo;

import com.melnerio.consumer.MelnerioApplication;

public class AnalyticsEvents {
    /**
     * The labels are not final, so any code can reassign them at run time, and every later reader
     * sees the new value. If class initialization throws, Java raises ExceptionInInitializerError,
     * and later accesses to the class fail with NoClassDefFoundError.
     */
    public static String
            settingsTriggered = "Settings triggered",
            helpTriggered = "Help triggered",
            rateUsTriggered = "Rate us triggered",
            facilityDetailsScreen = "Facility Details Screen appeared",
            settingsScreen = "Settings Screen appeared",
            photoUploadsScreen = "Photo uploads screen appeared",
            termsTriggered = "Terms and Condition triggered",
            aboutTriggered = "About section triggered",
            photoUploadsTriggered = "Photo uploads section triggered",
            updateCollectionsTriggered = "Update collections section triggered",
            customDurationScreen = "Custom Duration Screen appeared",
            customDurationApply = "Custom Duration Apply triggered",
            timerScreen = "Timer Screen appeared",
            timerStartTriggered = "Timer Start triggered",
            timerTimeSet = "Timer time set",
            notNowTriggered = "Not right now triggered",
            saveSpotTriggered = "Save spot triggered",
            updateWhenDriving = "Update when Driving mode",
            flaggingModeClicked = "Flagging mode clicked",
            polygonsModeClicked = "Polygons mode clicked",
            timeBucketFilterClicked = "Time bucket filter clicked",
            timeSheetClicked = "Time sheet clicked";

    static {

        // Reads FLAG_DEBUGGABLE from the running package's ApplicationInfo. This static block runs
        // once, on first use of the class, and needs MelnerioApplication.instance to be set.
        boolean isDebug = (  MelnerioApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;

        // Debug builds use the same event names.
        if (isDebug) {
        }
    }
}
