/*
 * Matches parking timestamps against the six TimeBucket fields inherited from BucketFilter. filter
 * accepts a date that falls in any bucket whose ParkingPrefs flag is on. inSameBucket checks
 * whether two records share a bucket regardless of those flags. One lazily created instance is
 * kept in a static field.
 */
package com.melnerio.consumer.beans;

import android.content.Context;

import app.parkings.ParkingPrefs;
import app.parkings.ParkingStore;

import java.util.Date;

public class TimeBucketFilter extends BucketFilter{

	public static TimeBucketFilter instance;

	public TimeBucketFilter(Context context) {
		super(context);

	}

	/**
	 * The first call's context builds the instance. Later calls return that same object and ignore
	 * their argument.
	 */
	public static TimeBucketFilter getInstance(Context context) {
		if (instance == null) {
			instance = new TimeBucketFilter(context);
		}
		return instance;
	}

	/**
	 * Buckets are tried in order and the first enabled one containing the date returns true. With
	 * every flag off the result is always false.
	 */
	public boolean filter(Date date){
		if (ParkingPrefs.filterMt6am12pm && monThu6am12pm.containsDate(date)) {
			return true;
		} else if (ParkingPrefs.filterMt12pm6pm && monThu12pm6pm.containsDate(date)) {
			return true;
		} else if (ParkingPrefs.filterMt6pm12am && monThu6pm12am.containsDate(date)) {
			return true;
		} else if (ParkingPrefs.filterFs6am12pm && friSun6am12pm.containsDate(date)) {
			return true;
		} else if (ParkingPrefs.filterFs12pm6pm && friSun12pm6pm.containsDate(date)) {
			return true;
		} else if (ParkingPrefs.filterFs6pm12am && friSun6pm12am.containsDate(date)) {
			return true;
		}
		return false;
	}
	/**
	 * Two records match only when both timestamps fall in the same one of the six buckets. Each
	 * timestamp falling in some bucket is not enough.
	 */
	public boolean inSameBucket(ParkingStore.ParkingRecord record1, ParkingStore.ParkingRecord record2){

		if (monThu6am12pm.containsDate(record1.timestamp) && monThu6am12pm.containsDate(record2.timestamp)) {
			return true;
		} else if (monThu12pm6pm.containsDate(record1.timestamp) && monThu12pm6pm.containsDate(record2.timestamp)) {
			return true;
		} else if (monThu6pm12am.containsDate(record1.timestamp) && monThu6pm12am.containsDate(record2.timestamp)) {
			return true;
		} else if (friSun6am12pm.containsDate(record1.timestamp) && friSun6am12pm.containsDate(record2.timestamp)) {
			return true;
		} else if (friSun12pm6pm.containsDate(record1.timestamp) && friSun12pm6pm.containsDate(record2.timestamp)) {
			return true;
		} else if (friSun6pm12am.containsDate(record1.timestamp) && friSun6pm12am.containsDate(record2.timestamp)) {
			return true;
		}
		return false;
	}
}
