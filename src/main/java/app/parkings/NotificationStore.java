/*
 * Loads the saved notification list once per process from a JSON string in the default
 * SharedPreferences into a static list, and provides a comparator that orders notifications by
 * date.
 */
package app.parkings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonParseException;
import com.melnerio.consumer.beans.Notification;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationStore {

    private final static Logger LOG = LoggerFactory.getLogger(NotificationStore.class.getSimpleName());

    /**
     * Keep reference to an instance of preferences for this app
     */
    public static SharedPreferences prefs;

    public static final Type NOTIFICATION_LIST_TYPE = new TypeToken<List<Notification>>() {
    }.getType();

    /**
     * Puts later dates first: when notification1 is earlier it returns 1, so a sort places it
     * after notification2.
     */
    public static int compareByDate(Notification notification1, Notification notification2) {
        if (notification1.getDate().before(notification2.getDate())) return 1;
        else if (notification1.getDate().equals(notification2.getDate())) return 0;
        return -1;
    }

    public static List<Notification> notifications;

    public static void loadNotifications(Context context) {
        // load preferences
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String json = prefs.getString("firebase_notifications_saved", "[]");

            try {
                // The default "[]" gives an empty list. If parsing fails, notifications keeps its
                // previous value, which is null on a first call, and no later call retries because
                // prefs is already set.
                notifications = new GsonBuilder().create().fromJson(json, NOTIFICATION_LIST_TYPE);
            } catch (JsonParseException e) {
                // malformed saved data is ignored
            }
        }
    }
}
