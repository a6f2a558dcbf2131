/*
 * Keeps an in-memory set of parking records, each keyed by zone and the clock hour it was made in,
 * and persists it as JSON in shared preferences. loadParkings must run first, because every other
 * method reads the static set and that set stays null until loaded. addParking replaces a matching
 * record when TimeBucketFilter puts both in the same bucket, then broadcasts a recount request. On
 * load, the set format is tried first, then an older map-by-hour format, and records missing
 * either id are dropped.
 */
package app.parkings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melnerio.consumer.beans.TimeBucketFilter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParkingStore {
    private static Logger logger = LoggerFactory.getLogger(ParkingStore.class.getSimpleName());

    /**
     * Filled lazily by saveParkings only; loadParkings reads the preferences passed to it and
     * never sets this field.
     */
    public static SharedPreferences prefs;

    /**
     * Two records are equal when they share a zone and an hour bucket, whatever their parkingId.
     */
    public static class ParkingRecord implements Serializable {
        public String parkingId;
        public String zoneId;
        public Date timestamp;

        public ParkingRecord(String aParkingId, String aZoneId) {
            this.parkingId = aParkingId;
            this.zoneId = aZoneId;
            // Every record is stamped with the start of the current hour, so two records for one
            // zone made within the same clock hour are equal.
            this.timestamp = ParkingStore.currentHourBucket();
        }


        public boolean equals(Object o) {
            // self check
            if (this == o)
                return true;
            // null check
            if (o == null)
                return false;
            // type check and cast
            if (getClass() != o.getClass())
                return false;
            ParkingRecord pr = (ParkingRecord) o;
            // field comparison
            return zoneId.equals(pr.zoneId)
                    && timestamp.equals(pr.timestamp);
        }

        /**
         * Hashes the same two fields that equals compares, so equal records share a bucket; a null
         * field counts as 0.
         */
        public int hashCode() {
            int h = zoneId == null ? 0 : zoneId.hashCode();
            return 31 * h + (timestamp == null ? 0 : timestamp.hashCode());
        }
    }

    /**
     * Null until loadParkings runs; both load paths fill a LinkedHashSet, so insertion order is
     * kept.
     */
    public static Set<ParkingRecord> parkings;

    /**
     * Writes the whole set under "parkings_updated" with dates as hour strings, which the first
     * pattern in DateDeserializer reads back; commit writes synchronously.
     */
    public static void saveParkings(Context ctx) {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .setDateFormat("yyyy-MM-dd-HH")
                .create();
        String json = gson.toJson(parkings, setType);
        editor.putString("parkings_updated", json);
        editor.commit();
    }

    // older saved format: records grouped by hour
    public static final Type mapType = new TypeToken<Map<Date, Set<ParkingRecord>>>(){}.getType();
    /**
     * Naming the concrete LinkedHashSet makes Gson build an ordered set on load, matching what
     * save writes.
     */
    public static final Type setType = new TypeToken<LinkedHashSet<ParkingRecord>>() {}.getType();

    /**
     * Does nothing if either id is null; otherwise it stores a new record stamped with the current
     * hour and notifies local listeners.
     */
    public static void addParking(Context ctx, String zoneId, String parkingId) {
        if (zoneId == null || parkingId == null)
            return;

        ParkingRecord nuRecord = new ParkingRecord(zoneId, parkingId);
        // look for an equal record already stored

        ParkingRecord old = null;
        // A scan is used rather than contains because the stored instance itself is needed to
        // remove it.
        for (ParkingRecord record : ParkingStore.parkings) {
            if (record.equals(nuRecord)) {
                old = record;
                break;
            }
        }

        // drop the old record if it falls in the same time bucket
        if (old != null) {
            // TimeBucketFilter makes the final call; if it says the buckets differ, the old record
            // stays.
            boolean sameBucket =
                    TimeBucketFilter.getInstance(ctx)
                    .inSameBucket(old, nuRecord);

            if (sameBucket)
                ParkingStore.parkings.remove(old);
        }

        // If the old record was kept, this add leaves the set unchanged, because an equal element
        // is already present.
        ParkingStore.parkings.add(nuRecord);

        // ask listeners to recount
        Intent intent = new Intent("INTERNAL_MODE_STATE_CHANGED");
        intent.putExtra("recount", true);
        // Sent through LocalBroadcastManager, so it reaches receivers in this process only.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Returns a fresh HashSet, so callers can change the result without touching the stored set;
     * this needs loadParkings to have run.
     */
    public static Set<ParkingRecord> findByZone(String zoneId) {
        Set results = new HashSet();
        Iterator<ParkingRecord> it = ParkingStore.parkings.iterator();
        while (it.hasNext()) {
            ParkingRecord pr = it.next();
            if (pr.zoneId.equals(zoneId)) {
                results.add(pr);
            }
        }
        return results;
    }

    /**
     * Formats now to hour precision and parses it back, which drops minutes and seconds in the
     * default time zone, e.g. 14:37:12 becomes 14:00:00 on the same day; returns null if the parse
     * fails.
     */
    public static Date currentHourBucket() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH");
        Date date = null;
        try {
            date = df.parse(df.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * With no saved string the set starts empty; otherwise the current set format is tried, then
     * the older map format.
     */
    public static void loadParkings(SharedPreferences prefs) {
        String parkmes = prefs.getString("parkings_updated", "");

        if (parkmes.isEmpty()) {
            ParkingStore.parkings = new LinkedHashSet<ParkingRecord>();
        }
        else {
            // see if saved format was Set impl or buckets

            try {
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, new DateDeserializer())
                        .create();
                // Saved JSON in the older map shape does not fit a set, and the JsonParseException
                // it raises routes to the fallback below.
                ParkingStore.parkings = gson.fromJson(parkmes, setType);
            } catch (JsonParseException jpe) {
                // try old buckets fmt
                try {
                    // The set is reset before the second attempt, so if both formats fail,
                    // parkings is an empty set rather than a stale one.
                    ParkingStore.parkings = new LinkedHashSet<ParkingRecord>();
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Date.class, new DateDeserializer())
                            .create();
                    HashMap<Date, Set<ParkingRecord>> old = gson.fromJson(parkmes, mapType);
                    Iterator it = old.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Date, Set<ParkingRecord>> pairs = (Map.Entry)it.next();
                        Set<ParkingRecord> parks = pairs.getValue();
                        Iterator<ParkingRecord> it2 = parks.iterator();
                        while (it2.hasNext()) {
                            ParkingRecord pr = it2.next();
                            // In the older format the hour comes from the map key and overwrites
                            // any timestamp stored in the record.
                            pr.timestamp = pairs.getKey();
                            ParkingStore.parkings.add(pr);
                        }
                    }
                } catch (JsonParseException jpe2) {
                    // bad data
                }

            }
        }

        // protect against malformed data
        Iterator<ParkingRecord> itclean = ParkingStore.parkings.iterator();
        // Removing through the iterator avoids a ConcurrentModificationException while filtering
        // out records missing a zone or parking id.
        while (itclean.hasNext()) {
            ParkingRecord spr = itclean.next();
            boolean che1 = spr.zoneId == null;
            boolean che2 = spr.parkingId == null;
            if (che1 || che2)
                itclean.remove();
        }
    }

    /**
     * Tries the hour-bucket pattern used by saveParkings, then an English long date-time pattern,
     * and returns the first successful parse.
     */
    public static class DateDeserializer implements com.google.gson.JsonDeserializer<Date> {
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String date = json.getAsString();
            SimpleDateFormat formatter = null;
            Date result = null;
            for (SimpleDateFormat fmt : new SimpleDateFormat[] {
                    new SimpleDateFormat("yyyy-MM-dd-HH"),
                    new SimpleDateFormat("MMM d, yyyy hh:mm:ss a", Locale.ENGLISH)
            }) {
                formatter = fmt;
                // if this pattern cannot parse, the next one is tried
                try {
                    result = formatter.parse(date);
                    return result;
                } catch (ParseException e) {
                    System.err.println("Failed to parse Date:" + e);
                }
            }
            // When neither pattern matches, the date becomes the current moment, not truncated to
            // the hour.
            return new Date();
        }
    }


}
