package com.melnerio.consumer.beans;

import android.content.Context;

import java.util.Calendar;

/**
 * The six weekly time buckets that parkings are counted in: Monday to Thursday and Friday to
 * Sunday, each split into 6am-12pm, 12pm-6pm and 6pm-12am.
 */
public abstract class BucketFilter {

	public static final TimeBucket monThu6am12pm = new TimeBucket(Calendar.MONDAY, Calendar.THURSDAY, hour(6), hour(12));
	public static final TimeBucket monThu12pm6pm = new TimeBucket(Calendar.MONDAY, Calendar.THURSDAY, hour(12), hour(18));
	public static final TimeBucket monThu6pm12am = new TimeBucket(Calendar.MONDAY, Calendar.THURSDAY, hour(18), hour(0));
	public static final TimeBucket friSun6am12pm = new TimeBucket(Calendar.FRIDAY, Calendar.SUNDAY, hour(6), hour(12));
	public static final TimeBucket friSun12pm6pm = new TimeBucket(Calendar.FRIDAY, Calendar.SUNDAY, hour(12), hour(18));
	public static final TimeBucket friSun6pm12am = new TimeBucket(Calendar.FRIDAY, Calendar.SUNDAY, hour(18), hour(0));

	public final Context context;

	public BucketFilter(Context context) {
		this.context = context;
	}

	private static Calendar hour(int hourOfDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		return calendar;
	}
}
