package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable list of integer pairs, such as the per-type counts from
 * DataStreamStore.getTypeCounts.
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class DataStreamStats implements Parcelable
{
	public final List<c.i.l.b_2<Integer, Integer>> entries;

	public DataStreamStats(List<c.i.l.b_2<Integer, Integer>> entries)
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
		// Layout is the entry count followed by two ints per entry. The Parcel constructor reads
		// them back in that order, so both must change together.
		parcel.writeInt(entryCount);
		for(int i = 0; i < entryCount; i++)
		{
			final c.i.l.b_2<Integer, Integer> entry = entries.get(i);
			parcel.writeInt(entry.a_4);
			parcel.writeInt(entry.b);
		}
	}

	public DataStreamStats(Parcel in)
	{
		final int entryCount = in.readInt();
		entries = new ArrayList<>(entryCount);
		for(int i = 0; i < entryCount; i++)
		{
			final int first = in.readInt();
			final int second = in.readInt();
			final c.i.l.b_2<Integer, Integer> entry = new c.i.l.b_2<>(first, second);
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
