/*
 * A data stream item of type 6 whose payload is a plain text message; DataStreamThread uses it for
 * items that fail to serialize. It writes the text as the msg JSON field and parcels it after the
 * superclass fields.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.datastream.DataStreamItem;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.JsonObject;

public class LogDataStreamItem extends DataStreamItem<String> {

  public static final Parcelable.Creator<LogDataStreamItem> CREATOR = new Parcelable.Creator<LogDataStreamItem>() {
    @Override
    public LogDataStreamItem createFromParcel(Parcel source) {
      return new LogDataStreamItem(source);
    }

    @Override
    public LogDataStreamItem[] newArray(int size) {
      return new LogDataStreamItem[size];
    }
  };

  public LogDataStreamItem(final String msg) {
    super(6, msg);
  }

  @Override
  public void addFields(final JsonObject context) {
    // message
    context.addProperty("msg", data);

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);

    ModelUtils.writeString(dest, data);
  }

  /**
   * Reads the text after the superclass fields, mirroring the order in writeToParcel.
   */
  public LogDataStreamItem(Parcel in) {
    super(in);

    data = ModelUtils.readString(in);
  }

}
