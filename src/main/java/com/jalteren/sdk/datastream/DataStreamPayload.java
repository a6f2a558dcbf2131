package com.jalteren.sdk.datastream;

import android.os.Build;

import com.jalteren.sdk.Configuration;

import g.i.d.n;
import g.i.d.q;
import g.i.d.s;
import g.i.d.v;
import g.i.d.w;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Builds the upload envelope. Fields are transient, so Gson output comes only from serialize,
 * which DataStreamSyncTask registers as the type adapter.
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class DataStreamPayload implements w
{
	public transient final int phoneType;
	public transient final List<s> entities;
	public transient final Configuration config;
	public transient final Date timestamp;
	public transient final String requestId;

	public DataStreamPayload(int phoneType, List<s> entities, Configuration config)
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
	public final q serialize(final Object value, final Type type, final v jsonSerializationContext)
	{
		final s root = new s();

		// The JSON request ID (make it a UUID so its universally unique)
		root.a("rid", root.a((Object)this.requestId));

		// The request timestamp in seconds
		root.a("rts", root.a((Object)(timestamp.getTime() / 1000)));

		// The application ID
		root.a("aid", root.a((Object)config.appId));

		// The device OS version
		root.a("os", root.a((Object)Build.VERSION.RELEASE));

		// The vehicle ID
		root.a("did", root.a((Object)config.getVehicleId()));

		// The device platform
		root.a("dp", root.a((Object)"a"));

		// The phone type
		root.a("df", root.a((Object)phoneType));

		// The device model
		root.a("dm", root.a((Object)Build.MODEL));

		// The device manufacturer
		root.a("doem", root.a((Object)Build.MANUFACTURER));

		// The data source
		root.a("src", root.a((Object)"datastream"));

		// Add the version
		final s versionInfo = new s();
		versionInfo.a("app", versionInfo.a((Object)config.appVersion));
		// Must match the sdkVersion set in DataStreamItem.
		versionInfo.a("sdk", versionInfo.a((Object)"9.5"));
		root.a("ver", versionInfo);

		// Create the array of data stream entries
		final n dataArray = new n();

		// A null entity list still produces an empty dat array.
		if (entities != null) {
			for (final s item : entities) {
				dataArray.a(item);
			}
		}

		// Add the data array to the payload
		root.a("dat", dataArray);

		return root;
	}
}
