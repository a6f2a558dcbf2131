// Stand-in for Google Analytics (play-services-analytics, whose classes are not served): an
// analytics service is not rebuilt here. Trackers keep the hits they are given and send nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** The activities being reported as started. */
    public final List<Activity> startedActivities = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * A tracker configured by the given XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity);
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
    }
}
