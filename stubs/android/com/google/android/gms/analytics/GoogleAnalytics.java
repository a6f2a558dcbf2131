// Stand-in for Google Analytics (play-services-analytics, whose classes are not served): an
// analytics service is not rebuilt here. Trackers keep the hits they are given and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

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
}
