package core.lib.app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.parkings.ParkingStore;

/**
 * The spaces updated in this app, by the day they were updated: ParkingStore's records, grouped
 * under the start of their day.
 */
public final class UpdateStore {

    private UpdateStore() {
    }

    public static Map<Date, Set<ParkingStore.ParkingRecord>> getUpdates() {
        Map<Date, Set<ParkingStore.ParkingRecord>> updates = new HashMap<>();
        for (ParkingStore.ParkingRecord record : ParkingStore.parkings) {
            Date day = startOfDay(record.timestamp);
            if (!updates.containsKey(day)) {
                updates.put(day, new LinkedHashSet<>());
            }
            updates.get(day).add(record);
        }
        return updates;
    }

    /** Drops the records of the day that starts at the given date. */
    public static void removeUpdate(Date day) {
        for (Iterator<ParkingStore.ParkingRecord> records = ParkingStore.parkings.iterator(); records.hasNext(); ) {
            if (startOfDay(records.next().timestamp).equals(day)) {
                records.remove();
            }
        }
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
