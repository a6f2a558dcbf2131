/*
 * Immutable sync payload whose fields Gson writes under the names in their SerializedName
 * annotations, for example rawPoints as rawpoints and rawTerminals as rawterminals. Equality and
 * hashing cover all eight fields in the same order, so requests with equal content are equal and
 * hash alike.
 */
package com.jalteren.sdk.autotelligent.terminals;

import java.util.List;

/**
 * Sync request carrying the captured raw points and terminals
 */

public final class SyncRequest
{

	@com.google.gson.annotations.SerializedName("version")
	public final String version;

	@com.google.gson.annotations.SerializedName("rawpoints")
	public final List<String> rawPoints;

	@com.google.gson.annotations.SerializedName("rawterminals")
	public final List<TerminalArrival> rawTerminals;

	@com.google.gson.annotations.SerializedName("sensorId")
	public final String sensorId;

	@com.google.gson.annotations.SerializedName("userId")
	public final String userId;

	@com.google.gson.annotations.SerializedName("appId")
	public final String appId;

	@com.google.gson.annotations.SerializedName("platform")
	public final String platform;

	@com.google.gson.annotations.SerializedName("build")
	public final String build;

	public SyncRequest(
			final String version,
			final List<String> rawPoints,
			final List<TerminalArrival> rawTerminals,
			final String sensorId,
			final String userId,
			final String appId,
			final String platform,
			final String build)
	{
		this.version = version;
		// The lists are assigned, not copied, so later changes the caller makes to them show
		// through in equals, hashCode and the serialized form.
		this.rawPoints = rawPoints;
		this.rawTerminals = rawTerminals;
		this.sensorId = sensorId;
		this.userId = userId;
		this.appId = appId;
		this.platform = platform;
		this.build = build;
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

		final SyncRequest that = (SyncRequest) other;

		// Every field is dereferenced without a check, so all fields must be non-null before
		// equals or hashCode is called.
		return version.equals(that.version)
				&& rawPoints.equals(that.rawPoints)
				&& rawTerminals.equals(that.rawTerminals)
				&& sensorId.equals(that.sensorId)
				&& userId.equals(that.userId)
				&& appId.equals(that.appId)
				&& platform.equals(that.platform)
				&& build.equals(that.build);
	}

	@Override
	public int hashCode()
	{
		// Combines the field hashes with the usual multiplier of 31, in the same order equals
		// compares them.
		int result = version.hashCode();
		result = 31 * result + rawPoints.hashCode();
		result = 31 * result + rawTerminals.hashCode();
		result = 31 * result + sensorId.hashCode();
		result = 31 * result + userId.hashCode();
		result = 31 * result + appId.hashCode();
		result = 31 * result + platform.hashCode();
		result = 31 * result + build.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		// The list fields print through their own toString, so each raw terminal appears in
		// TerminalArrival's format.
		return SyncRequest.class.getCanonicalName() + " => {"
				+ "version = '" + version + '\''
				+ ", rawPoints = '" + rawPoints + '\''
				+ ", rawTerminals = " + rawTerminals
				+ ", sensorId = '" + sensorId + '\''
				+ ", userId = '" + userId + '\''
				+ ", appId = '" + appId + '\''
				+ ", platform = '" + platform + '\''
				+ ", build = '" + build + '\''
				+ '}';
	}
}
