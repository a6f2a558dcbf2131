package app.location;

import com.melnerio.consumer.beans.TimeBucket;
import com.melnerio.consumer.beans.TimeBucketFilter;

import app.parkings.ParkingStore;

/**
 * Counts the spaces updated in this app against the time buckets. A stored record's zoneId is the
 * updated space's id.
 */
public final class BucketFilterManager {

    private BucketFilterManager() {
    }

    /**
     * True when the space has an update in a bucket that is switched on in the filters.
     */
    public static boolean isUpdated(String id, TimeBucketFilter filter) {
        for (ParkingStore.ParkingRecord record : ParkingStore.parkings) {
            if (record.zoneId.equals(id) && filter.filter(record.timestamp)) {
                return true;
            }
        }
        return false;
    }

    public static int getBucketCount(TimeBucket bucket) {
        int count = 0;
        for (ParkingStore.ParkingRecord record : ParkingStore.parkings) {
            if (bucket.containsDate(record.timestamp)) {
                count++;
            }
        }
        return count;
    }
}
