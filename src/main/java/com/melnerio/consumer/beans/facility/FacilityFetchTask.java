/*
 * Fetches the facilities inside a map bounding box on a background task. run sends a GET to "lots"
 * with headers built from the box, a checksum, the parking preferences and the locale. It retries
 * until the body parses as JSON, up to REQUEST_ATTEMPTS times. It then has FacilityParser fill the
 * facilities list and drops zero-rate lots when the monthly layer is on. postExecute passes the
 * outcome and the list to onFinish unless the task was cancelled. onAbort copies the cancel flag
 * into the parser.
 */
package com.melnerio.consumer.beans.facility;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.parkable.ParkableFetchTask;
import com.melnerio.consumer.service.ServerAgent;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.support.AppConfig;
import app.parkings.ParkingPrefs;
import app.location.ApiRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacilityFetchTask extends ParkableFetchTask {

  public static final Logger logger = LoggerFactory.getLogger(FacilityFetchTask.class);
  public static final int REQUEST_ATTEMPTS = 5;

  public LatLngBounds boundingBox;
  /**
   * Set at the start of run, so it stays null if postExecute logs before run has executed.
   */
  public String boundingBoxStr;
  /**
   * parseFacilities fills this list in place, and the same reference is what onFinish receives.
   */
  public final ArrayList<Facility> facilities = new ArrayList<>();
  public FacilityParser parser = new FacilityParser();

  public FacilityFetchTask(LatLngBounds boundingBox, OnFinish onFinish) {
    super(onFinish);
    this.boundingBox = boundingBox;
  }

  @Override public void onAbort() {
    parser.isCancelled = isCancelled;
  }

  /**
   * A cancelled fetch never calls onFinish, so the caller gets no result for it; a failed one
   * hands its outcome on.
   */
  @Override public void postExecute(Integer outcome) {
    if (isCancelled) {
      logger.info("Facility fetch cancelled: (" + boundingBoxStr + ")");
      return;
    }

    onFinished.onFinish(outcome, facilities);
  }

  @Override public void run() {
    LatLng bottomLeft = boundingBox.southwest;
    LatLng topRight = boundingBox.northeast;
    // Locale.US forces "." as the decimal separator, so the box string and the checksum over it do
    // not change with the device locale. For example, southwest 40.1,-74.2 and northeast
    // 40.3,-74.0 give 40.10000000|-74.20000000|40.30000000|-74.00000000.
    boundingBoxStr = String.format(Locale.US, "%.8f|%.8f|%.8f|%.8f", bottomLeft.latitude, bottomLeft.longitude, topRight.latitude, topRight.longitude);

    if (isCancelled) {
      outcome = 1;
      return;
    }

    logger.trace("Fetching facility data: [" + boundingBoxStr + "]");

    ParkingPrefs.initialize(MelnerioApplication.instance);
    // initialize runs first so that the duration below is loaded. A zero duration ends the fetch
    // with an AssertionError.
    if (ParkingPrefs.parkingDuration == 0) {
      throw new AssertionError("Parking duration must != 0!");
    }

    // The checksum is the MD5 of the box string with a configured key appended, and it travels in
    // the headers next to that same box string.
    String checksum = ServerAgent.md5(boundingBoxStr + AppConfig.secretKey);
    ApiRequest req = new ApiRequest(ApiRequest.HttpMethod.GET, "lots");
    req.headers.put("chk", checksum);
    req.headers.put("box", boundingBoxStr);
    req.headers.put("det", Integer.toString(1));
    req.headers.put("limit", Integer.toString(300));

    String time = ParkingPrefs.formatParkingEntryTime();
    req.headers.put("entry", time);
    String locale = Locale.getDefault().getLanguage();
    req.headers.put("locale", locale);

    // The monthly layer sends rate type L and no duration. Otherwise the vehicle type is sent,
    // with the duration divided by 60 and truncated: for example, 5400 gives "90".
    if (ParkingPrefs.monthlyLayer) {
      req.headers.put("rate_request", "L");
    } else {
      String rateReq = ParkingPrefs.vehicleType;
      req.headers.put("rate_request", rateReq);

      int Reqest_min = ParkingPrefs.parkingDuration / 60;
      req.headers.put("duration", Integer.toString(Reqest_min));
    }
    // fetch JSON - try 5 times

    String response = "";
    JsonElement json = null;
    // Each attempt sets the outcome: 0 on success, the exception's code on ServerException, or 4
    // on IOException. A cancel seen after a request sets 1 and returns without posting. The loop
    // stops at the first parse that is neither null nor JsonNull. If the last attempt still has
    // none, it sets 4 and posts.
    for (int i = 1; i <= REQUEST_ATTEMPTS; i++) {
      try {
        response = req.readResponse();
        outcome = 0;
      } catch (ServerAgent.ServerException e) {
        outcome = e.code;
      } catch (IOException e) {
        outcome = 4;
      }
      if (isCancelled) {
        outcome = 1;
        return;
      }

      try {
        // A parse exception is logged with the raw response and does not assign json, so the null
        // check below decides whether to retry.
        json = new JsonParser().parse(response);
      } catch (Exception e) {
        logger.error("Server response:");
        logger.error(response);
        logger.error("Stack trace:");
        logger.error(Log.getStackTraceString(e));
      }

      if (json == null || json instanceof JsonNull) {
        if (i == REQUEST_ATTEMPTS) {
          logger.error("Could not parse JSON response:  bounding box=" + boundingBoxStr);
          outcome = 4;
          onPostExecute(outcome);
          return;
        }
      } else {
        break;
      }
    }

    // This line is reached only after the break. getAsJsonObject throws if the top level is not a
    // JSON object.
    JsonObject root = json.getAsJsonObject();

    // parse response
    int outcome = parser.parseFacilities(root, facilities);
    if (outcome != 0) {
      this.outcome = outcome;
      onPostExecute(outcome);
      return;
    }

    // get rid of all zero cost lots when the monthly layer is on

    checkOnMonthlyZeroRateLots();

    logger.trace("Facilities obtained: " + facilities.size());

    onPostExecute(this.outcome);
  }

  /**
   * Runs only with the monthly layer on. It removes, through the iterator, every facility whose
   * rate is exactly 0, where the rate is the one the parser set from calculatedRates.
   */
  private void checkOnMonthlyZeroRateLots() {
    if (ParkingPrefs.monthlyLayer) {
      Iterator<Facility> iterator = facilities.iterator();
      while (iterator.hasNext()) {
        Facility facility = iterator.next();
        if (facility.rate == 0) {
          iterator.remove();
        }
      }
    }
  }
}
