package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.phs.Phs;

import g.i.d.s;

public class PhsDataStreamItem extends DataStreamItem<Phs> {

  public static final Parcelable.Creator<PhsDataStreamItem> CREATOR = new Parcelable.Creator<PhsDataStreamItem>() {
    @Override
    public PhsDataStreamItem createFromParcel(Parcel source) {
      return new PhsDataStreamItem(source);
    }

    @Override
    public PhsDataStreamItem[] newArray(int size) {
      return new PhsDataStreamItem[size];
    }
  };

  public PhsDataStreamItem(final Phs phs) {
    super(2, phs);
  }

  @Override
  public void addFields(final s context) {
    // unix timestamp in seconds
    context.a("", context.a(Long.valueOf(data.timestamp / 1000L)));
    // latitude
    context.a("lat", context.a(Double.valueOf(data.latitude)));
    // longitude
    context.a("lon", context.a(Double.valueOf(data.longitude)));
    // activity
    context.a("act", context.a(Float.valueOf(data.activity)));
    // compass heading
    context.a("", context.a(Integer.valueOf(data.heading)));
    // speed
    context.a("", context.a(Float.valueOf(data.speedMph)));
    // accuracy
    context.a("", context.a(Float.valueOf(data.accuracy)));
    // vehicle
    context.a("", context.a((Object) data.vehicleId));
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    dest.writeDouble(data.latitude);
    dest.writeDouble(data.longitude);
    dest.writeFloat(data.heading);
    dest.writeFloat(data.speedMph / 2.2369363F);
    dest.writeFloat(data.accuracy);
    dest.writeLong(data.timestamp);
    dest.writeString(data.vehicleId);
    dest.writeFloat(data.activity);
  }

  public PhsDataStreamItem(Parcel in) {
    super(in);

    final double latitude = in.readDouble();
    final double longitude = in.readDouble();
    final float heading = in.readFloat();
    final float speedMps = in.readFloat();
    final float accuracy = in.readFloat();
    final long timestamp = in.readLong();
    final String vehicleId = in.readString();
    final float activity = in.readFloat();

    data = new Phs(latitude, longitude, heading, speedMps, accuracy, timestamp,
        vehicleId, activity);
  }

}
