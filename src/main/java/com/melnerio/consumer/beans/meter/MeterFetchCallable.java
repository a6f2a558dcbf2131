/*
 * Fetches meter blocks for one bounding box from the server's blocks endpoint and parses them into
 * a new list. call sends every parameter as a header of a GET request. These include a checksum
 * over the box string joined with a configured secret, plus entry time, vehicle type, duration and
 * an optional flag filter read from shared ParkingPrefs state. Request, JSON and shape failures
 * set outcome to 4 and return an empty list. Otherwise outcome is whatever MeterParser.parseMeters
 * returns, and callers read it through getOutcome once call has finished.
 */
package com.melnerio.consumer.beans.meter;

import android.util.Log;

import com.melnerio.consumer.service.ServerAgent;

import app.support.AppConfig;
import app.location.ApiRequest;
import app.parkings.ParkingPrefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeterFetchCallable implements Callable<List<Meter>> {
	// ///////////////////////////////////////////////////////////////////////
	// Data
	// ///////////////////////////////////////////////////////////////////////

	public static final Logger logger = LoggerFactory.getLogger(MeterFetchCallable.class);

	/**
	 * Sent unchanged in the box header and hashed for chk. MeterFetchTask builds it as four
	 * pipe-separated coordinates.
	 */
	public final String boundingBoxStr;
	public final float zoom;
	public MeterParser parser;
	/**
	 * 0 after a clean parse, -1 if parsing threw, and 4 on a request or JSON failure. It stays 0
	 * until call sets it.
	 */
	public int outcome;

	// ///////////////////////////////////////////////////////////////////////
	// Constructors/validation
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Constructor for the class. <br>
	 * Initializes the class instance.
	 * 
	 * @param boundingBox
	 * @param zoom
	 */
	public MeterFetchCallable(String boundingBox, float zoom) {
		super();
		this.boundingBoxStr = boundingBox;
		this.parser = new MeterParser();
		this.zoom = zoom;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Accessors
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Getter for outcome
	 * 
	 * @return outcome
	 */
	public int getOutcome() {
		return outcome;
	}

	@SuppressWarnings("deprecation")
	@Override
	public List<Meter> call() {
		List<Meter> meters = new ArrayList<Meter>();
		logger.trace(new StringBuilder("Fetching parser data: [").append(boundingBoxStr).append("]").toString());
		// call throws here instead of sending a zero duration. When it runs in an executor,
		// FutureTask.get rethrows this wrapped in an ExecutionException.
		if (ParkingPrefs.parkingDuration == 0)
			throw new AssertionError("Parking duration must != 0!");
		// The checksum covers only the box string plus the secret, so the other headers do not
		// change it.
		String checksum = ServerAgent.md5(boundingBoxStr + AppConfig.secretKey);
		{
			ApiRequest get = new ApiRequest(ApiRequest.HttpMethod.GET, "blocks");
			get.headers.put("chk", checksum);
			get.headers.put("box", boundingBoxStr);
			get.headers.put("det", Integer.toString(1));
			final int LIMIT = 1000;
			get.headers.put("limit", Integer.toString(LIMIT));
			String entry = ParkingPrefs.formatParkingEntryTime();
			get.headers.put("entry", entry);
			get.headers.put("rate_request", ParkingPrefs.vehicleType);
			// Integer division: a parkingDuration of 5400 sends 90, and any value under 60 sends
			// 0.
			get.headers.put("duration", Integer.toString(ParkingPrefs.parkingDuration / 60));
			{
				StringBuilder fields = new StringBuilder("name").append(",currency").append(",operator").append(",blockID").append(",address").append(",bucket").append(",spaces_total").append(",photoThumbs").append(",polyline").append(",reservations").append(",amenities").append(",pmtTypes").append(",segments").append(",m_type").append(",flag_for_street_team").append(",evaluation_timebins_array");
				String outputFields = fields.toString();
				get.headers.put("outputfields", outputFields);
			}
			// With all three flags set the header is "1,2,3". With only the first two it is
			// "1,2,", and with none it is an empty string.
			if (ParkingPrefs.userFlaggingMode) {
				StringBuilder sb = new StringBuilder("");
				if (ParkingPrefs.flagInternalValue)
					sb.append("1,");
				if (ParkingPrefs.flagStreetTeamValue)
					sb.append("2,");
				if (ParkingPrefs.flagStaticValue)
					sb.append("3");
				get.headers.put("i_flag", sb.toString());
			}
			String response;
			try {
				response = get.readResponse();
			} catch (ServerAgent.ServerException e) {				
				this.outcome = 4;
				return meters;
			} catch (IOException e) {				
				this.outcome = 4;
				return meters;
			}
			JsonElement ee;
			try {
				ee = new JsonParser().parse(response);
			} catch (Exception e) {
				String exceptionTrace = Log.getStackTraceString(e);
				StringBuilder logMessage = new StringBuilder("Could not parse JSON response: ").append(response).append("checksum =").append(checksum).append(" bounding box=").append(boundingBoxStr);
				logger.error("Server response: \n" + response + "\nStack trace:\n" + exceptionTrace + "\n" + logMessage.toString());
				this.outcome = 4;
				return meters;
			}
			// A response that is valid JSON but is an array or a primitive also ends with outcome
			// 4, because the parser needs an object.
			if (!ee.isJsonObject()) {
				this.outcome = 4;
				return meters;
			}
			JsonObject data = ee.getAsJsonObject();
			// Meters are appended directly to the list that call returns, so a parse that throws
			// partway still returns the meters added before the failure.
			outcome = this.parser.parseMeters(data, meters);
		}
		return meters;
	}
}
