package com.jalteren.sdk.datastream;

import android.os.Build;

import com.jalteren.sdk.Configuration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Builds the upload envelope. Fields are transient, so Gson output comes only from serialize,
 * which DataStreamSyncTask registers as the type adapter.
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class DataStreamPayload implements JsonSerializer
{
	public transient final int phoneType;
	public transient final List<JsonObject> entities;
	public transient final Configuration config;
	public transient final Date timestamp;
	public transient final String requestId;

	public DataStreamPayload(int phoneType, List<JsonObject> entities, Configuration config)
	{
		this.phoneType = phoneType;
		this.entities = entities;
		this.config = config;
		this.timestamp = new Date();
		// A new rid for each payload, so retrying a page on a later sync sends a different request
		// ID.
		this.requestId = UUID.randomUUID().toString();
	}

	@Override
	public final JsonElement serialize(final Object value, final Type type, final JsonSerializationContext jsonSerializationContext)
	{
		final JsonObject root = new JsonObject();

		// The JSON request ID (make it a UUID so its universally unique)
		root.addProperty("rid", this.requestId);

		// The request timestamp in seconds
		root.addProperty("rts", (timestamp.getTime() / 1000));

		// The application ID
		root.addProperty("aid", config.appId);

		// The device OS version
		root.addProperty("os", Build.VERSION.RELEASE);

		// The vehicle ID
		root.addProperty("did", config.getVehicleId());

		// The device platform
		root.addProperty("dp", "a");

		// The phone type
		root.addProperty("df", phoneType);

		// The device model
		root.addProperty("dm", Build.MODEL);

		// The device manufacturer
		root.addProperty("doem", Build.MANUFACTURER);

		// The data source
		root.addProperty("src", "datastream");

		// Add the version
		final JsonObject versionInfo = new JsonObject();
		versionInfo.addProperty("app", config.appVersion);
		// Must match the sdkVersion set in DataStreamItem.
		versionInfo.addProperty("sdk", "9.5");
		root.add("ver", versionInfo);

		// Create the array of data stream entries
		final JsonArray dataArray = new JsonArray();

		// A null entity list still produces an empty dat array.
		if (entities != null) {
			for (final JsonObject item : entities) {
				dataArray.add(item);
			}
		}

		// Add the data array to the payload
		root.add("dat", dataArray);

		return root;
	}
}
