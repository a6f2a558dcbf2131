package app.location;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnerio.consumer.MelnerioApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's analytics events that more than one screen sends.
 */
public class AnalyticsTracker {

    public static final Logger LOG = LoggerFactory.getLogger(AnalyticsTracker.class);

    /**
     * A change of the map's layer, as an event of the given category.
     */
    public void trackLayer(Tracker tracker, String layer, String category) {
        tracker.send(new HitBuilders.EventBuilder().set("&ec", category).set("&ea", layer).build());
    }

    /**
     * Logs what the server answered to an upload.
     */
    public void logResponse(byte[] response, int statusCode) {
        LOG.trace("Response " + statusCode + ": " + (response == null ? "" : new String(response)));
    }

    public void trackDirections() {
        if (!MelnerioApplication.mixpanel.hasOptedOutTracking()) {
            MelnerioApplication.mixpanel.track("Directions");
        }
    }
}
