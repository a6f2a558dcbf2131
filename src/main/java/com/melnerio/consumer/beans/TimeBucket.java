/*
 * Describes a weekly window of days and hours and tests whether a Date falls inside it. Both
 * ranges wrap: when begin is not below end, a value matches if it is at or after begin, or before
 * or at the end bound.
 */
package com.melnerio.consumer.beans;

import java.util.Calendar;
import java.util.Date;

public class TimeBucket{

	public int beginDate, endDate;
	public Calendar beginTime, endTime;


	public TimeBucket(int beginDate, int endDate, Calendar beginTime, Calendar endTime) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.beginTime = beginTime;
		this.endTime = endTime;
	}

	/**
	 * Both day bounds are inclusive. With DAY_OF_WEEK values, begin 6 and end 1 accept 6, 7 and 1.
	 */
	private boolean compareDates(int day) {
		if (beginDate < endDate) {
			if (beginDate <= day && day <= endDate) {
				return true;
			}
		} else {
			if (beginDate <= day || day <= endDate) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only HOUR_OF_DAY counts, and the end hour is exclusive. Begin 18 and end 0 accept hours 18
	 * through 23.
	 */
	private boolean compareHour(int hour) {
		int beginHour = beginTime.get(Calendar.HOUR_OF_DAY);
		int endHour = endTime.get(Calendar.HOUR_OF_DAY);
		if (beginHour < endHour) {
			if (beginHour <= hour && hour < endHour) {
				return true;
			}
		} else {
			if (beginHour <= hour || hour < endHour) {
				return true;
			}
		}
		return false;
	}

	public boolean containsDate(Date date) {
		// check if the date/time of the parking falls within this bucket
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance uses the device's default time zone, so day and hour are local.
		cal.setTime(date);
		int parkingDay = cal.get(Calendar.DAY_OF_WEEK);
		int parkingHour = cal.get(Calendar.HOUR_OF_DAY);

		return (compareDates(parkingDay) && compareHour(parkingHour));

	}
}
