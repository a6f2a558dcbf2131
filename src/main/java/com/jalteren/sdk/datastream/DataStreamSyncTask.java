package com.jalteren.sdk.datastream;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.work.Data;

import com.jalteren.sdk.AppConstants;
import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.AnalyticsConfig;
import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.JalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ModelUtils;

import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A task that uploads data stream data.
 * <p>
 * Successfully uploaded data is deleted from the local data store.
 * <p>
 * This task reads the following setting from its {@link AnalyticsConfig}:
 * <ul>
 *     <li>Metered Upload Timeout <small>optional</small>({@link DataStreamSyncTask#SETTING_NAME_METERED_UPLOAD_PERIOD}): The time within which upload should be triggered using metered network</li>
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public class DataStreamSyncTask implements ISyncTask, Closeable
{
	public static final Logger LOG = LoggerFactory.getLogger(DataStreamSyncTask.class);

	/**
	 * The setting name for the maximum amount of time to wait without attempting to upload data.
	 */
	public static final String SETTING_NAME_METERED_UPLOAD_PERIOD = "MeteredUploadTimeout";

	// Maximum size of one page of entities, in bytes.
	public static final long MAX_BATCH_BYTES = 50 * 1024L - (long) AppConstants.UTF8_CHARSET.newEncoder().averageBytesPerChar() * 1024L;

	public final DataStreamStore store;

	public final Uploader uploader;

	public final AnalyticsConfig config;

	public final DeviceIdProvider telephony;

	public final JsonParser gson;

	/**
	 * The time the last upload attempt occurred.
	 */
	public static long lastSyncTimeMs = System.currentTimeMillis();

	/**
	 * Parses a stored entity into a JSON object.
	 */
	public CollectionUtils.IFunction<String, JsonObject> mapper;

	/**
	 * Creates a new {@link DataStreamSyncTask} instance.
	 *
	 * @param appContext the {@link Context} to use.
	 */
	public DataStreamSyncTask(final Context appContext)
	{
		final DataStreamStore store = new DataStreamStore(appContext);
		final AnalyticsConfig config = JalterenCore.configuration.sdkComponents.analyticsComponent.getAnalyticsConfig();
		final Uploader uploader = new Uploader();
		final DeviceIdProvider telephony = new DeviceIdProvider(appContext, new AndroidIdSource(appContext));
		this.mapper = new CollectionUtils.IFunction<String, JsonObject>()
		{
			@Override
			public JsonObject apply(final String value)
			{
				return gson.parse(value).getAsJsonObject();
			}
		};
		this.store = store;
		this.config = config;
		this.uploader = uploader;
		this.telephony = telephony;
		this.gson = new JsonParser();
	}

	/**
	 * Set by setExtras. When true, sync uploads only if at least one stored item has type 2.
	 */
	public boolean phsTrigger;

	@Override
	public void setExtras(final Data input)
	{
		final Object fromPhs = input.getKeyValueMap().get("phs_trigger");
		// A missing or non-Boolean phs_trigger value counts as false.
		phsTrigger = (fromPhs instanceof Boolean) && (boolean) fromPhs;
	}

	@Override
	public long getMeteredSyncTimeoutMs()
	{
		// Falls back to one hour, 3,600,000 ms, when the setting is absent.
		return config.getSetting(SETTING_NAME_METERED_UPLOAD_PERIOD).asLong().getOrDefault(TimeUnit.HOURS.toMillis(1));
	}

	//region sync
	@Override
	public SyncResult sync()
	{
		// Find pages to upload
		final ArrayList<DataStreamStore.Page> pages = store.getPages(MAX_BATCH_BYTES);
		// Pages are capped at MAX_BATCH_BYTES: 50 KiB minus 1024 times the charset's average bytes
		// per char, truncated to a whole number. An average of 1.1 gives 51200 - 1024 = 50176
		// bytes.
		if (pages.isEmpty())
		{
			return SyncResult.SUCCESS;
		}
		// In this case nothing is sent, lastSyncTimeMs is not updated, and the result is still
		// SUCCESS.
		if (phsTrigger && !store.hasType(2))
		{
			return SyncResult.SUCCESS;
		}

		// Upload pages
		for (DataStreamStore.Page page : pages)
		{
			// A failed page stays stored and is retried on a later sync. The remaining pages are
			// still attempted, and the result is SUCCESS either way.
			try
			{
				final List<JsonObject> items = ModelUtils.map(page.getEntities(), mapper);
				final TelephonyManager telephonyManager = telephony.telephonyManager;
				// Without a telephony manager the phone type is reported as 0.
				final int phoneType = telephonyManager == null ? 0 : telephonyManager.getPhoneType();
				final Configuration configuration = JalterenCore.configuration;
				final DataStreamPayload dataStreamPayload = new DataStreamPayload(phoneType, items, configuration);
				final GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.registerTypeAdapter(DataStreamPayload.class, dataStreamPayload);
				final String json = gsonBuilder.create().toJson(dataStreamPayload);
				if (uploader.upload(json))
				{
					// Rows are deleted only after the upload is confirmed.
					page.deleteRange();
				}
			}
			catch (Exception e)
			{
				// Something went wrong.
				// Ignore it and continue.
			}
		}

		// Static, so it is shared by every task instance. It starts at class load time.
		lastSyncTimeMs = System.currentTimeMillis();

		return SyncResult.SUCCESS;
	}

	//endregion

	@Override
	public void close()
	{
		store.close();
	}

	/**
	 * Sends data to the data stream ingest service.
	 */
	public static class Uploader
	{
		public final RequestFactory requestManager;

		public IJalterenRequest request;

		public boolean uploaded;

		public Uploader()
		{
			requestManager = new RequestFactory();
		}

		/**
		 * Uploads the specified JSON payload to the data stream ingest service.
		 *
		 * @param payloadJson the JSON payload to upload.
		 * @return {@code true} if <code>payloadJson</code> was uploaded successfully, otherwise {@code false}.
		 */
		public boolean upload(final String payloadJson)
		{
			// Reset on each call because the same Uploader is reused for every page.
			uploaded = false;

			// Create a countdown latch for the request call
			final CountDownLatch latch = new CountDownLatch(1);

			// Make the request
			final JalterenRequest.Builder builder = requestManager.builderFactory.newBuilder(
					JsonRestEntityBase.class,
					new Response.Listener<JsonRestEntityBase>()
					{
						@Override
						public void onResponse(final JsonRestEntityBase response)
						{
							// Flag complete
							uploaded = true;
							latch.countDown();
						}
					},
					new LatchErrorListener(latch)
			);
			builder.requestName = "datastream";
			builder.baseUrl = "https://appsvc-ingest.example/v1";
			builder.setBody(1, "application/json", payloadJson.getBytes(AppConstants.UTF8_CHARSET));
			builder.compressBody = true;
			builder.shouldCache = false;

			final JalterenRequest jalterenRequest = (JalterenRequest) builder.build();
			jalterenRequest.execute();
			request = jalterenRequest;

			// Either listener counts the latch down. If neither does within 30 seconds, uploaded
			// stays false and the page is kept.
			try
			{
				// Wait for the request to complete
				latch.await(30, TimeUnit.SECONDS);
			}
			catch (final InterruptedException e)
			{
				// Interrupted while waiting; the request is cancelled below.
				Thread.currentThread().interrupt();
			}

			((com.android.volley.Request<?>) request).cancel();

			// True only if the success listener ran before this point.
			return uploaded;
		}
	}
}
