/*
 * Keeps a set of map search suggestions in static memory and persists it as JSON under one key in
 * the default SharedPreferences. loadSuggestions reads and filters the set only while prefs is
 * null; saveSuggestions writes the current set and commits it.
 */
package app.parkings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnerio.consumer.MapSearchProvider;
import com.melnerio.consumer.MelnerioApplication;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchSuggestionStore {

    public final static Logger LOG = LoggerFactory.getLogger(SearchSuggestionStore.class.getSimpleName());

    /**
     * Keep reference to an instance of preferences for this app
     */
    public static SharedPreferences prefs;
    /**
     * Null until loadSuggestions has run.
     */
    public static HashSet<MapSearchProvider.Suggestion> savedSuggestions;

    /**
     * Uses the application instance, so MelnerioApplication.instance must be set before the first
     * call.
     */
    public static void initPrefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MelnerioApplication.instance);
    }

    public static void loadSuggestions() {
        // load preferences
        if (prefs != null)
            return;
        initPrefs();
        LOG.trace("Loading preferences");

        initPrefs();

        // The named TypeToken subclass carries the generic HashSet type that Gson needs to build
        // Suggestion elements.
        final Type type = new SavedSuggestionsType().getType();
        savedSuggestions = new Gson().fromJson(prefs.getString("SAVED_SEARCH_SUGGESTIONS", "[]"), type);

        // drop suggestions without a name
        Iterator<MapSearchProvider.Suggestion> iterator = savedSuggestions.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().name == null)
                iterator.remove();
        }
    }

    public static void saveSuggestions() {
        if (prefs == null)
            initPrefs();

        SharedPreferences.Editor editor = prefs.edit();
        String jsonSavedSuggestions = new Gson().toJson(savedSuggestions);
        editor.putString("SAVED_SEARCH_SUGGESTIONS", jsonSavedSuggestions);

        editor.commit();
    }

}
