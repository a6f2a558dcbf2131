/*
 * Reads two boolean settings from the default SharedPreferences into static fields, each true when
 * its key is absent. The read happens on the first call, or on any call with forceLoading true;
 * otherwise the fields keep their earlier values even if the stored values have changed.
 */
package app.parkings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigPrefs {
    public static final Logger LOG = LoggerFactory.getLogger(ConfigPrefs.class);

    /**
     * Keep reference to an instance of preferences for this app
     */
    public static SharedPreferences prefs;

    public static boolean jalterenSpotsCollectEnabled;

    public static boolean collectPermissionRequired;

    public static void loadPreferences(Context context, boolean forceLoading) {
        // load preferences
        if (prefs == null || forceLoading) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            LOG.trace("Loading preferences");

            jalterenSpotsCollectEnabled = prefs.getBoolean("jalteren_spots_collect_enabled", true);
            collectPermissionRequired = prefs.getBoolean("melnerio_spot_collecting_required_permission", true);
        }
    }

}
