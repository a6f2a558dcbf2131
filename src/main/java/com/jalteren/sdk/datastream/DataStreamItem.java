/*
 * Base for one data stream record: the constructor stamps a random UUID, the creation time, a type
 * code and version strings. Each item acts as its own Gson serializer, writing id, time in seconds
 * and type, then letting the subclass add its fields through addFields. Equality and hashing cover
 * all six fields, data included. The Parcelable form carries only the header fields, and the
 * Parcel constructor leaves data null.
 */
package com.jalteren.sdk.datastream;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.UUID;

@SuppressWarnings(
{ "WeakerAccess", "InnerClassMayBeStatic", "CanBeFinal", "FieldCanBeLocal" })
public abstract class DataStreamItem<T> implements JsonSerializer<T>, Parcelable
{
	public final transient String id;
	public final transient Date timestamp;
	public final transient int type;
	public transient T data;
	public final transient String appVersion;
	public final transient String sdkVersion;

	// Reads JalterenCore.configuration, so the SDK configuration must be set before any item is
	// built. Each item gets a fresh random UUID.
	public DataStreamItem(final int type, final T data)
	{
		final Configuration sdkConfig = JalterenCore.configuration;
		this.id = UUID.randomUUID().toString();
		this.timestamp = new Date();
		this.type = type;
		this.data = data;
		this.appVersion = sdkConfig.appVersion;
		this.sdkVersion = "9.5";
	}

	//region istem

	@SuppressWarnings("NullableProblems")
	@Override
	public final JsonElement serialize(final T data, final Type type, final JsonSerializationContext jsonSerializationContext)
	{
		final JsonObject itemRoot = new JsonObject();
		itemRoot.addProperty("id", id);
		// Integer division truncates milliseconds to whole seconds; for example, 1700000000999 ms
		// becomes 1700000000.
		itemRoot.addProperty("ts", (timestamp.getTime() / 1000));
		itemRoot.addProperty("typ", this.type);

		addFields(itemRoot);

		return itemRoot;
	}

	// Called by serialize after id, ts and typ are set; implementations add their own properties
	// to that same root object.
	public abstract void addFields(final JsonObject itemRoot);

	//endregion

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "{" +
				"id='" + id + '\'' +
				", type=" + type +
				", ts=" + timestamp +
				", appVersion='" + appVersion + '\'' +
				", sdkVersion='" + sdkVersion + '\'' +
				", data=" + data +
				'}';
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (!(o instanceof DataStreamItem)) return false;

		final DataStreamItem<?> that = (DataStreamItem<?>) o;

		if (this.type != that.type) return false;
		if (!this.id.equals(that.id)) return false;
		if (!this.timestamp.equals(that.timestamp)) return false;
		if (!this.appVersion.equals(that.appVersion)) return false;
		if (!this.sdkVersion.equals(that.sdkVersion)) return false;
		return this.data.equals(that.data);

	}

	@Override
	public int hashCode()
	{
		int result = this.id.hashCode();
		// Combines the same fields equals compares, using a multiplier of 31, so equal items
		// always get equal hashes.
		result = 31 * result + this.type;
		result = 31 * result + this.timestamp.hashCode();
		result = 31 * result + this.appVersion.hashCode();
		result = 31 * result + this.sdkVersion.hashCode();
		result = 31 * result + this.data.hashCode();
		return result;
	}

	//region Parcelable

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	@SuppressWarnings("CheckResult")
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The write order must match the reads in the Parcel constructor: id, timestamp in
		// milliseconds, type, appVersion, sdkVersion. Data is not written.
		dest.writeString(this.id);
		dest.writeLong(this.timestamp.getTime());
		dest.writeInt(this.type);
		dest.writeString(this.appVersion);
		dest.writeString(this.sdkVersion);
	}

	public DataStreamItem(final Parcel in)
	{
		this.id = in.readString();
		this.timestamp = new Date(in.readLong());
		this.type = in.readInt();
		this.appVersion = in.readString();
		this.sdkVersion = in.readString();
	}

	//endregion
}
