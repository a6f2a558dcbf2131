package com.melnerio.consumer.beans;

import android.content.Context;
import android.content.res.Resources;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.parkable.Parkable;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The six time buckets of flagging mode, each known by its label, which is also the id the
 * server gives in a block's evaluation times and the one the assignments screen passes.
 */
public class FlaggedModeFilter extends BucketFilter {

    public static FlaggedModeFilter instance;

    public final Map<String, TimeBucket> buckets = new LinkedHashMap<>();

    public FlaggedModeFilter(Context context) {
        super(context);
        Resources resources = context.getResources();
        buckets.put(resources.getString(R.string.mon_thu_6am_12pm), monThu6am12pm);
        buckets.put(resources.getString(R.string.mon_thu_12pm_6pm), monThu12pm6pm);
        buckets.put(resources.getString(R.string.mon_thu_6pm_12am), monThu6pm12am);
        buckets.put(resources.getString(R.string.fri_sun_6am_12pm), friSun6am12pm);
        buckets.put(resources.getString(R.string.fri_sun_12pm_6pm), friSun12pm6pm);
        buckets.put(resources.getString(R.string.fri_sun_6pm_12am), friSun6pm12am);
    }

    public static FlaggedModeFilter getInstance(Context context) {
        if (instance == null) {
            instance = new FlaggedModeFilter(context);
        }
        return instance;
    }

    public TimeBucket getBucketById(String id) {
        return buckets.get(id);
    }

    /**
     * The id of the bucket the date falls in, or null outside every bucket.
     */
    public String getTimeBucketIdByDate(Date date) {
        for (Map.Entry<String, TimeBucket> bucket : buckets.entrySet()) {
            if (bucket.getValue().containsDate(date)) {
                return bucket.getKey();
            }
        }
        return null;
    }

    public String getTimeBucketNameByDate(Date date) {
        return getTimeBucketIdByDate(date);
    }

    public TimeBucket getTimeBucketByDate(Date date) {
        return buckets.get(getTimeBucketIdByDate(date));
    }

    /**
     * Only the blocks due for evaluation in the given bucket.
     */
    public List<Parkable> filter(List<Parkable> parkables, String bucketId) {
        List<Parkable> flagged = new ArrayList<>();
        for (Parkable parkable : parkables) {
            if (parkable instanceof Meter && ((Meter) parkable).getEvaluationTimes().contains(bucketId)) {
                flagged.add(parkable);
            }
        }
        return flagged;
    }
}
