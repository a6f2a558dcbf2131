/*
 * Holds a list of integer pairs and flattens it into a Parcel as a count followed by the first and
 * second int of each entry. The Parcel constructor reads them back in the same order into a new
 * ArrayList.
 */
package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class DataStreamStats implements Parcelable
{
	public final List<Pair<Integer, Integer>> entries;

	public DataStreamStats(List<Pair<Integer, Integer>> entries)
	{
		this.entries = entries;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	@SuppressWarnings("CheckResult")
	public void writeToParcel(Parcel parcel, int flags)
	{
		final int entryCount = entries.size();
		parcel.writeInt(entryCount);
		for(int i = 0; i < entryCount; i++)
		{
			final Pair<Integer, Integer> entry = entries.get(i);
			// Both Integer values are unboxed here, so a null first or second throws.
			parcel.writeInt(entry.first);
			parcel.writeInt(entry.second);
		}
	}

	public DataStreamStats(Parcel in)
	{
		final int entryCount = in.readInt();
		// The count read first sizes the list; for example, a parcel holding 2, 5, 10, 7, 3 yields
		// the pairs (5,10) and (7,3).
		entries = new ArrayList<>(entryCount);
		for(int i = 0; i < entryCount; i++)
		{
			final int first = in.readInt();
			final int second = in.readInt();
			final Pair<Integer, Integer> entry = new Pair<>(first, second);
			entries.add(entry);
		}
	}

	public static final Parcelable.Creator<DataStreamStats> CREATOR = new Parcelable.Creator<DataStreamStats>()
	{
		@Override
		public DataStreamStats createFromParcel(Parcel source)
		{
			return new DataStreamStats(source);
		}

		@Override
		public DataStreamStats[] newArray(int size)
		{
			return new DataStreamStats[size];
		}
	};
}
