/*
 * Turns a location's latitude, longitude and fix time into a serializable arrival record,
 * formatting the time through ModelUtils.getStringFromDateUtc. Equality compares the coordinates
 * with Double.compare and compares the formatted time as a string.
 */
package com.jalteren.sdk.autotelligent.terminals;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import com.jalteren.sdk.utils.ModelUtils;

/**
 * Class to store the terminal arrival information
 */

public final class TerminalArrival
{

	@com.google.gson.annotations.SerializedName("latitude")
	public final double latitude;

	@com.google.gson.annotations.SerializedName("longitude")
	public final double longitude;

	@com.google.gson.annotations.SerializedName("arrivalTime")
	public final String arrivalDateUtc;

	public TerminalArrival(final Location location)
	{
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// The Calendar only turns epoch milliseconds into a Date. Its default time zone does not
		// shift the instant, so the output text depends only on the formatter.
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(location.getTime());
		final Date arrivalTime = cal.getTime();
		arrivalDateUtc = ModelUtils.getStringFromDateUtc(arrivalTime);
	}

	@Override
	public boolean equals(final Object other)
	{
		if (this == other)
		{
			return true;
		}

		if (other == null || getClass() != other.getClass())
		{
			return false;
		}

		final TerminalArrival that = (TerminalArrival) other;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// the bit-based hash below.
		return Double.compare(that.latitude, latitude) == 0
				&& Double.compare(that.longitude, longitude) == 0
				&& arrivalDateUtc.equals(that.arrivalDateUtc);
	}

	@Override
	public int hashCode()
	{
		int result;
		long temp;
		temp = Double.doubleToLongBits(latitude);
		// Folds the 64-bit pattern into 32 bits by XORing its high and low halves, as
		// Double.hashCode does.
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + arrivalDateUtc.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		return TerminalArrival.class.getCanonicalName() + " => {"
				+ "latitude = " + latitude
				+ ", longitude = " + longitude
				+ ", arrivalDateUtc = '" + arrivalDateUtc + '\''
				+ '}';
	}
}
