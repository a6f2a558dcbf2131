/*
 * Keeps a static set of pending space updates, each identified by id, and persists the set as JSON
 * in the default shared preferences. addUpdate and removeUpdate change the set in memory only, so
 * saveUpdates must be called afterwards for a change to be stored.
 */
package com.melnerio.consumer.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceUpdatesPreferences {
    public static final Logger logger = LoggerFactory.getLogger(SpaceUpdatesPreferences.class.getSimpleName());

    /**
     * An anonymous TypeToken subclass captures the generic Set<SpaceUpdate> type, which a class
     * literal cannot express.
     */
    public static final Type spaceUpdatesType = new TypeToken<Set<SpaceUpdate>>() {}.getType();

    public static SharedPreferences prefs;
    public static Gson gson;
    public static Set<SpaceUpdate> updates;

    /**
     * Replaces any entry with the same id: adding an update with id "a" while one with id "a"
     * exists leaves one entry, the new one. Requires updates to be non-null.
     */
    public static void addUpdate(SpaceUpdate upd) {
        removeUpdate(upd.id);
        updates.add(upd);
    }

    public static void removeUpdate(String uuid) {
        Iterator<SpaceUpdate> iterator = updates.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id.equals(uuid)) {
                iterator.remove();
                // Only the first entry whose id equals uuid is removed. An unknown id leaves the
                // set unchanged.
                break;
            }
        }
    }

    public static void saveUpdates(Context ctx) {
        // prefs and gson are created together on the first save and reused on later calls.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            gson = new Gson();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SAVED_SPACES_UPDATES", gson.toJson(updates));
        editor.commit();
    }

    @Keep
    public static class SpaceUpdate implements Serializable {

        public String id;
        public ArrayList<String> originalImagesPaths;
        public ArrayList<String> thumbImagesPaths;
        public UpdateSpaceFragment.PickerType pickerType;
        public int availableSpacesNum;
        public String description;
        public List<List<LatLng>> polylines;
        public List<List<LatLng>> missedBlock;
    }
}
