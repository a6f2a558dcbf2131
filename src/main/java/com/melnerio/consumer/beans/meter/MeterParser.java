/*
 * Turns the result array of a blocks response into Meter objects and appends them to a list
 * supplied by the caller. Each entry first gets the shared parkable fields, then address,
 * occupancy, capacity, thumbnails and block id. Next its encoded polyline is decoded and the
 * points are averaged into the meter's position. Reservations, amenities, payment types and
 * per-segment data follow. A missing or empty result returns 0. Any exception abandons the
 * remaining entries and returns -1, and meters already added stay in the list.
 */
package com.melnerio.consumer.beans.meter;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.beans.parkable.ParkableParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeterParser extends ParkableParser {
	// ///////////////////////////////////////////////////////////////////////
	// Data
	// ///////////////////////////////////////////////////////////////////////

	public static final Logger logger = LoggerFactory.getLogger(MeterParser.class);

	/**
	 * Set to the list passed to the most recent parseMeters call; the loop appends through the
	 * parameter, which is the same list.
	 */
	public List<Meter> meters;

	/**
	 * Indexed by Calendar day constants, from Sunday = 1 to Saturday = 7. A dow value above 7
	 * throws and ends the parse with -1.
	 */
	public String[] days = new DateFormatSymbols(Locale.getDefault()).getWeekdays();

	// ///////////////////////////////////////////////////////////////////////
	// Constructors/validation
	// ///////////////////////////////////////////////////////////////////////
	public MeterParser() {
		super();
	}

	public int parseMeters(JsonObject jsonObject, List<Meter> meters) {
		this.meters = meters;
		try {
			// A missing or JSON-null result counts as success with no meters.
			if (!jsonObject.has("result") || jsonObject.get("result").isJsonNull()) {
				logger.trace("Meters list is empty");
				return 0;
			}
			JsonArray list = jsonObject.getAsJsonArray("result");
			if (list.size() == 0) {
				logger.trace("Meters obtained: 0");
				return 0;
			}
			for (int current = 0; current < list.size(); current++) {
				// An entry that is not an object throws here, and the whole parse ends with -1.
				JsonObject mDetail = list.get(current).getAsJsonObject();
				{
					Meter meter = new Meter();
					{
						loadParkableObjects(meter, mDetail);
						// address and polyline are read without a has check, so an entry missing
						// either one throws and stops the parse.
						meter.address = mDetail.get("address").getAsString();
						if (mDetail.has("bucket")) {
							if (!mDetail.get("bucket").isJsonNull()) {
								meter.haveOccupancy = true;
								// Integer division: a bucket of 1 gives 90, 2 gives 45 and 4 gives
								// 22. A bucket of 0 throws ArithmeticException, which aborts the
								// parse.
								meter.occPct = 90 / mDetail.get("bucket").getAsInt();
							}
						}
						if (mDetail.has("spaces_total")) {
							if (!mDetail.get("spaces_total").isJsonNull()) {
								meter.spaceTotal = mDetail.get("spaces_total").getAsInt();
							}
						}
						if (mDetail.has("photoThumbs") && !mDetail.get("photoThumbs").isJsonNull()) {
							JsonArray tmpPhotoThumbs = mDetail.getAsJsonArray("photoThumbs");
							// An empty photoThumbs array still gives a zero-length array.
							meter.thumbsUri = new String[tmpPhotoThumbs.size()];
							if (tmpPhotoThumbs.size() > 0) {
								for (int j = 0; j < tmpPhotoThumbs.size(); j++) {
									meter.thumbsUri[j] = tmpPhotoThumbs.get(j).getAsString();
								}
							}
						}
						if(mDetail.has("blockID")){
							if(!mDetail.get("blockID").isJsonNull()){
								meter.blockId = mDetail.get("blockID").getAsString();
							}
						}
					}
					String encodedPolyline = mDetail.get("polyline").getAsString();
					// An entry whose polyline is an empty string is skipped and never added to
					// meters.
					if (encodedPolyline.isEmpty()) {
						logger.error("Empty position. Skiping the parser.");
						continue;
					}
					meter.polyline = Parkable.decodePolyLine(encodedPolyline);
					{
						// The position is the plain mean of the decoded points; for example,
						// (10,20) and (12,24) give (11,22). A polyline that decodes to no points
						// gives NaN coordinates from 0.0/0.
						double avgLat = 0;
						double avgLng = 0;
						int pListSize = meter.polyline.size();
						for (LatLng l : meter.polyline) {
							avgLat += l.latitude;
							avgLng += l.longitude;
						}
						avgLat = avgLat / pListSize;
						avgLng = avgLng / pListSize;
						meter.pos = new LatLng(avgLat, avgLng);
					}
					if (mDetail.has("reservations") && !mDetail.get("reservations").isJsonNull()) {
						JsonArray reservations = mDetail.getAsJsonArray("reservations");
						for (int j = 0; j < reservations.size(); j++) {
							JsonObject r = reservations.get(j).getAsJsonObject();
							// A reservation without a link key throws on this call, while a null
							// link is simply skipped.
							if (!r.get("link").isJsonNull()) {
								Parkable.TransactionApi api = new Parkable.TransactionApi();
								api.uri = r.get("link").getAsString();
								meter.reservations.add(api);
							}
						}
					}
					if (mDetail.has("amenities") && !mDetail.get("amenities").isJsonNull()) {
						JsonArray amenities = mDetail.getAsJsonArray("amenities");
						for (int j = 0; j < amenities.size(); j++) {
							JsonObject a = amenities.get(j).getAsJsonObject();
							int id = a.get("id").getAsInt();
							Parkable.Amenity amnty = new Parkable.Amenity();
							amnty.id = id;
							amnty.name = a.get("name").getAsString();
							meter.amenities.add(amnty);
						}
					}
					if (mDetail.has("pmtTypes") && !mDetail.get("pmtTypes").isJsonNull()) {
						JsonArray paymentTypes = mDetail.getAsJsonArray("pmtTypes");
						if (paymentTypes.size() > 0) {
							// paymentTypes is left untouched when the array is empty.
							meter.paymentTypes = new String[paymentTypes.size()];
							for (int j = 0; j < paymentTypes.size(); j++) {
								meter.paymentTypes[j] = paymentTypes.get(j).getAsString();
							}
						}
					}
					// Only entries with a non-null, non-empty segments array reach meters.add. The
					// id, type, street-team flag and timebins below are also set only inside this
					// branch.
					if (mDetail.has("segments") && !mDetail.get("segments").isJsonNull()) {
						JsonArray segArr = mDetail.getAsJsonArray("segments");
						if (segArr.size() == 0) {
							continue;
						}						
						for (int i = 0; i < segArr.size(); i++) {
							JsonObject segment = segArr.get(i).getAsJsonObject();
							Meter.Segment s = new Meter.Segment();
							if (segment.has("segmentID") && !segment.get("segmentID").isJsonNull()) {
								s.segmentId = segment.get("segmentID").getAsString();
							} else {
								s.generatedId = true;
								// Without a segmentID, the current time in milliseconds is used
								// and generatedId is set. Segments built within the same
								// millisecond get the same id.
								s.segmentId = Long.toString(System.currentTimeMillis());
							}
							if (segment.has("start") && !segment.get("start").isJsonNull()) {
								s.start = segment.get("start").getAsInt();
							}
							if (segment.has("end") && !segment.get("end").isJsonNull()) {
								s.end = segment.get("end").getAsInt();
							}
							if (segment.has("side") && !segment.get("side").isJsonNull()) {
								s.side = segment.get("side").getAsString();
							}
							// A segment without a polyline still adds an empty point list, so
							// polylines gains one entry per segment.
							ArrayList<LatLng> poly = new ArrayList<LatLng>();
							if (segment.has("polyline") && !segment.get("polyline").isJsonNull()) {
								String encoded = segment.get("polyline").getAsString();
								poly = Parkable.decodePolyLine(encoded);
							}
							if (segment.has("isOpen") && !segment.get("isOpen").isJsonNull()) {
								// Stored as 1 or 0; when the key is absent, the Segment default
								// stays.
								s.isOpen = (segment.getAsJsonPrimitive("isOpen").getAsBoolean()) ? 1 : 0;
							}
							if (segment.has("rateCards") && !segment.get("rateCards").isJsonNull()) {
								JsonArray tmpRateCards = segment.get("rateCards").getAsJsonArray();
								if (tmpRateCards.size() > 0) {
									ArrayList<String> toJavaArray = new ArrayList<String>();
									for (JsonElement rc : tmpRateCards) {
										toJavaArray.add(rc.getAsString());										
									}
									s.rates = toJavaArray.toArray(new String[(toJavaArray.size())]);
								}
							}
							if (segment.has("structuredRates") && !segment.get("structuredRates").isJsonNull()) {
								JsonArray rateCards = segment.getAsJsonArray("structuredRates");
								// A new rate object is filled from each card and added once per card
								for (int j = 0; j < rateCards.size(); j++) {
									Meter.StructuredRate r = new Meter.StructuredRate();
									JsonObject rCard = rateCards.get(j).getAsJsonObject();
									if (rCard.has("time_in") && !rCard.get("time_in").isJsonNull()) {
										r.time = rCard.get("time_in").getAsString();
									}
									if (rCard.has("rate") && !rCard.get("rate").isJsonNull()) {
										r.rate = rCard.get("rate").getAsFloat();
									}
									if (rCard.has("dow_start") && !rCard.get("dow_start").isJsonNull()) {
										// dow_start and dow_end are turned into weekday names
										// through days, for example 2 gives Monday's name in the
										// default locale.
										r.startDay = days[rCard.get("dow_start").getAsInt()];
									}
									if (rCard.has("dow_end") && !rCard.get("dow_end").isJsonNull()) {
										r.endDay = days[rCard.get("dow_end").getAsInt()];
									}
									if (rCard.has("max") && !rCard.get("max").isJsonNull()) {
										r.max = rCard.get("max").getAsInt();
									}
									if (rCard.has("increment") && !rCard.get("increment").isJsonNull()) {
										r.increment = rCard.get("increment").getAsInt();
									}
									if (rCard.has("repeats") && !rCard.get("repeats").isJsonNull()) {
										r.repeats = rCard.get("repeats").getAsBoolean();
									}
									s.structuredRates.add(r);
								}
							}
							if (segment.has("calculatedRates") && !segment.get("calculatedRates").isJsonNull()) {
								JsonArray rateCards = segment.getAsJsonArray("calculatedRates");
								// rate and rate_type end up holding the last card's non-null
								// values, because each card overwrites the previous ones;
								// calculated_rates keeps the card count.
								s.calculated_rates = rateCards.size(); // Add number of calculated rates
								for (int j = 0; j < rateCards.size(); j++) {
									JsonObject rCard = rateCards.get(j).getAsJsonObject();
									// A card without a rate_cost or rate_type key throws here,
									// since get returns null.
									if (!rCard.get("rate_cost").isJsonNull()) {
										s.rate = rCard.get("rate_cost").getAsFloat();
									}
									if(!rCard.get("rate_type").isJsonNull()){
										String rateType = rCard.get("rate_type").getAsString();
										// Only the first letter matched in the order B, O, M, L
										// counts. For example, "OB" gives 1 and "MO" gives 2, and
										// L also gives 1. A type with none of these letters gives
										// 0.
										s.rate_type = 0;				
										if (rateType.contains("B")) {									
											s.rate_type |= 1;
										} else if (rateType.contains("O")) {
											s.rate_type |= 2;
										} else if (rateType.contains("M")){
											s.rate_type |= 4;
										} else if (rateType.contains("L")) {
											s.rate_type |= 1;
										}
									}
								}									
							}
							if (segment.has("paymentIDs") && !segment.get("paymentIDs").isJsonNull()) {
								JsonArray paymentIDs = segment.getAsJsonArray("paymentIDs");
								if (paymentIDs.size() > 0) {
									for (int j = 0; j < paymentIDs.size(); j++) {
										Meter.Segment.PaymentID pid = new Meter.Segment.PaymentID();
										JsonObject paymentIDJson = paymentIDs.get(j).getAsJsonObject();
										pid.id = paymentIDJson.get("id").getAsString();
										pid.company = paymentIDJson.get("company").getAsString();
										s.paymentIds.add(pid);
									}
								}
							}
							s.polylines.add(poly);
							meter.segments.add(s);									
						}
						// The id copies blockId, so an entry without blockID keeps Meter's default
						// blockId value here.
						meter.id = meter.blockId;	
						if (mDetail.has("m_type") && !mDetail.get("m_type").isJsonNull())
							meter.type = mDetail.getAsJsonPrimitive("m_type").getAsString();
						if (mDetail.has("flag_for_street_team") && !mDetail.get("flag_for_street_team").isJsonNull())
							meter.isNotifyStreetTeam = mDetail.getAsJsonPrimitive("flag_for_street_team").getAsBoolean();
						if (mDetail.has("evaluation_timebins_array") && !mDetail.get("evaluation_timebins_array").isJsonNull()) {
							JsonArray tmpTimebins = mDetail.getAsJsonArray("evaluation_timebins_array");
							for (JsonElement jsonElement : tmpTimebins)
								meter.evaluationTimes.add(jsonElement.getAsString());						
						}						
						meters.add(meter);
					}					
				}
			}
		} catch (Exception e) {			
			logger.error(new StringBuilder("Error parsing parser list:\n").append(Log.getStackTraceString(e)).toString());
			return -1;
		}
		return 0;
	}
}
