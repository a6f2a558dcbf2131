/*
 * Turns the server's facility JSON into Facility objects and appends them to a list the caller
 * supplies. parseFacilities first lets Notification read notifications from the same root. It then
 * walks the result array, filling each Facility from required and optional fields, and finally
 * prunes non-reservable facilities when the reservable layer is on. Any exception, including one
 * from a missing required field, is caught, logged and returned as -1. Success returns 0, and so
 * does an absent or empty result. Facilities added before a failure stay in the list.
 */
package com.melnerio.consumer.beans.facility;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.beans.Notification;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.beans.parkable.ParkableParser;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import app.parkings.ParkingPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacilityParser extends ParkableParser {

  public static final Logger logger = LoggerFactory.getLogger(FacilityParser.class);
  public boolean isCancelled;

  /**
   * Holds the list passed to the latest parseFacilities call. The parsing itself works on the
   * parameter.
   */
  public List<Facility> facilities;

  /**
   * Removes in place from the caller'JsonObject list, through the iterator, so nothing else needs to hold a
   * copy.
   */
  private void removeNonReservable(List<Facility> facilities) {
    Iterator<Facility> iterator = facilities.iterator();
    while (iterator.hasNext()) {
      Facility facility = iterator.next();
      if (!facility.isReservable()) {
        iterator.remove();
      }
    }
  }

  /**
   * Appends without clearing the list, so entries already in it remain, and the reservable filter
   * at the end also runs over them.
   */
  public int parseFacilities(JsonObject json, List<Facility> facilities) {
    this.facilities = facilities;

    long start = System.currentTimeMillis();
    try {
      Notification.parseNotifications(json);
      // A missing or JSON-null result key counts as success with no facilities, and returns before
      // the list is touched.
      if (!json.has("result") || json.get("result").isJsonNull()) {
        logger.trace("Facilities list is empty");
        return 0;
      }
      JsonArray result = json.getAsJsonArray("result");

      if (result.size() == 0) {
        logger.trace("Facilities obtained: 0");
        return 0;
      }

      for (int i = 0; i < result.size(); i++) {
        // An element that is not an object throws here, and the outer catch turns that into -1 for
        // the whole parse.
        JsonObject element = result.get(i).getAsJsonObject();

        Facility facility = new Facility();

        // The parent parser loads the shared parkable fields first. The facility-specific fields
        // below are read after them.
        loadParkableObjects(facility, element);
        JsonObject address = element.getAsJsonObject("navigationAddress");
        // navigationAddress and its street, city, postal and country are required. Only state may
        // be JSON null, in which case it adds nothing. For example, Main St, Rio, null, 20000,
        // Brazil gives "Main St, Rio,  20000, Brazil", with two spaces before the postal code.
        facility.address = address.get("street").getAsString() + ", " + address.get("city").getAsString() + ", " + ((!address.get("state").isJsonNull()) ? address.get("state").getAsString() : "") + " " + address.get("postal").getAsString() + ", " + address.get("country").getAsString();

        if (element.has("isOpen") && !element.get("isOpen").isJsonNull()) {
          // Stored as 1 for true and 0 for false. An absent or null isOpen leaves the field as it
          // was.
          facility.isOpen = (element.getAsJsonPrimitive("isOpen").getAsBoolean()) ? 1 : 0;
        }

        if (element.has("occupancy") && !element.get("occupancy").isJsonNull()) {
          JsonObject occ = element.getAsJsonObject("occupancy");
          facility.haveOccupancy = true;
          if (occ.has("available") && !occ.get("available").isJsonNull()) {
            facility.occAvail = occ.get("available").getAsInt();
          }
          if (occ.has("pct") && !occ.get("pct").isJsonNull()) {
            facility.occPct = occ.get("pct").getAsInt();
          }
          // occFull is set at 100 or more. If pct was missing, the comparison uses whatever occPct
          // already held.
          if (facility.occPct >= 100) {
            facility.occFull = true;
          }
        }

        if (element.has("calculatedRates") && !element.get("calculatedRates").isJsonNull()) {
          JsonArray rates = element.getAsJsonArray("calculatedRates");
          // calculated_rates counts the entries, but rate and rate_type are overwritten by each
          // entry, so they end up from the last entry that carries them. Each entry must have
          // rateCost and rateType keys, though either may be JSON null.
          facility.calculated_rates = rates.size();
          for (int z = 0; z < rates.size(); z++) {
            JsonObject rateObj = rates.get(z).getAsJsonObject();
            if (!rateObj.get("rateCost").isJsonNull()) {
              facility.rate = rateObj.get("rateCost").getAsFloat();
            }

            if (!rateObj.get("rateType").isJsonNull()) {
              String rateType = rateObj.get("rateType").getAsString();
              // rate_type is reset for each entry and gets one bit from the first letter found,
              // checked in the order B, O, M, L. B and L both give 1, O gives 2 and M gives 4. For
              // example, "OM" gives 2, not 6.
              facility.rate_type = 0;
              if (rateType.contains("B")) {
                facility.rate_type = (facility.rate_type | 1);

              } else if (rateType.contains("O")) {
                facility.rate_type = (facility.rate_type | 2);

              } else if (rateType.contains("M")) {
                facility.rate_type = (facility.rate_type | 4);

              } else if (rateType.contains("L")) {
                facility.rate_type = (facility.rate_type | 1);
              }
            }
          }
        }
        if (element.has("spacesTotal") && !element.get("spacesTotal").isJsonNull()) {
          facility.spaceTotal = element.get("spacesTotal").getAsInt();
        }

        if (element.has("photoThumbs") && !element.get("photoThumbs").isJsonNull()) {
          JsonArray thumbs = element.getAsJsonArray("photoThumbs");
          // thumbsUri is replaced even by an empty array, giving a zero-length array. pmtTypes,
          // hrs and rateCard below leave their fields untouched when their arrays are empty.
          facility.thumbsUri = new String[thumbs.size()];
          if (thumbs.size() > 0) {
            for (int j = 0; j < thumbs.size(); j++) {
              facility.thumbsUri[j] = thumbs.get(j).getAsString();
            }
          }
        }
        if (element.has("pmtTypes") && !element.get("pmtTypes").isJsonNull()) {
          JsonArray pmtType = element.getAsJsonArray("pmtTypes");
          if (pmtType.size() > 0) {
            facility.paymentTypes = new String[pmtType.size()];
            for (int j = 0; j < pmtType.size(); j++) {
              facility.paymentTypes[j] = pmtType.get(j).getAsString();
            }
          }
        }
        if (element.has("hrs") && !element.get("hrs").isJsonNull()) {
          JsonArray timeHours = element.getAsJsonArray("hrs");

          if (timeHours.size() > 0) {
            facility.timeHours = new String[timeHours.size()];
            for (int m = 0; m < timeHours.size(); m++) {
              facility.timeHours[m] = timeHours.get(m).getAsString();
            }
          }
        }
        // point.coordinates is required and holds longitude first and latitude second. For
        // example, [-43.2, -22.9] becomes LatLng(-22.9, -43.2).
        JsonObject point = element.getAsJsonObject("point");
        JsonArray coord = point.getAsJsonArray("coordinates");
        double lng = coord.get(0).getAsDouble();
        double lat = coord.get(1).getAsDouble();
        facility.pos = new LatLng(lat, lng);
        if (element.has("polygon") && !element.get("polygon").isJsonNull()) {
          ArrayList<LatLng> polyPoints = Parkable.decodePolyLine(element.get("polygon").getAsString());
          // A closing point equal to the first is dropped only when there are more than two
          // points. Each decoded polygon is appended to facility.polygons.
          int lastIndex = polyPoints.size() - 1;
          if (polyPoints.size() > 2) {
            // drop the closing point when it repeats the first one
            if (polyPoints.get(0).equals(polyPoints.get(lastIndex))) {
              polyPoints.remove(lastIndex);
            }
          }
          // trim extra space
          polyPoints.trimToSize();
          facility.polygons.add(polyPoints);
        }

        if (element.has("rateCard") && !element.get("rateCard").isJsonNull()) {
          JsonArray rateCard = element.getAsJsonArray("rateCard");
          if (rateCard.size() > 0) {
            facility.rates = new String[rateCard.size()];
            for (int m = 0; m < rateCard.size(); m++) {
              facility.rates[m] = rateCard.get(m).getAsString();
            }
          }
        }
        // id is required. Without it getAsJsonPrimitive gives no primitive, and the whole parse
        // fails.
        facility.id = element.getAsJsonPrimitive("id").getAsString();

        if (element.has("note") && !element.get("note").isJsonNull()) {
          String note = element.getAsJsonPrimitive("note").getAsString();
          // An empty note leaves note unset.
          if (note.length() > 0) {
            facility.note = note;
          }
        }

        if (element.has("buildingAddress") && !element.get("buildingAddress").isJsonNull()) {
          JsonObject building_address = element.getAsJsonObject("buildingAddress");
          facility.building_address = building_address.get("street").getAsString() + ", " + building_address.get("city").getAsString() + ", " + ((!building_address.get("state").isJsonNull()) ? building_address.get("state").getAsString() : "") + " " + building_address.get("postal").getAsString() + ", " + building_address.get("country").getAsString();
          if (facility.building_address.equals("")) {
            facility.building_address = null;
          }
        }

        // distance, photos (each with a medium entry), reviewCount, reviewScore and the reviews
        // key are all required. A missing one fails the whole parse.
        facility.distance = element.get("distance").getAsInt();
        JsonArray photos = element.getAsJsonArray("photos");
        facility.lotImageUris = new String[photos.size()];
        if (photos.size() > 0) {
          for (int m = 0; m < photos.size(); m++) {
            String uri = photos.get(m).getAsJsonObject().get("medium").getAsString();
            facility.lotImageUris[m] = uri;
          }
        }

        if (element.has("format") && !element.get("format").isJsonNull()) {
          facility.format = element.getAsJsonPrimitive("format").getAsString();
        }
        if (element.has("type") && !element.get("type").isJsonNull()) {
          facility.type = element.getAsJsonPrimitive("type").getAsString();
        }
        facility.reviewCount = element.getAsJsonPrimitive("reviewCount").getAsInt();
        facility.reviewScore = element.getAsJsonPrimitive("reviewScore").getAsInt();
        // reviews may be JSON null, which leaves reviews unset. Each review must have stars,
        // review, reviewDate and name.
        if (!element.get("reviews").isJsonNull()) {
          JsonArray reviews = element.getAsJsonArray("reviews");
          facility.reviews = new FacilityReview[reviews.size()];
          for (int j = 0; j < reviews.size(); j++) {
            JsonObject rObj = reviews.get(j).getAsJsonObject();
            FacilityReview review = new FacilityReview();
            review.stars = rObj.get("stars").getAsInt();
            review.description = rObj.get("review").getAsString();
            review.date = rObj.get("reviewDate").getAsString();
            review.author = rObj.get("name").getAsString();
            facility.reviews[j] = review;
          }
        }

        // Every reservation entry must have a source and a link key, or the parse fails. A missing
        // or null array also marks the facility non-reservable.
        if (element.has("reservations") && !element.get("reservations").isJsonNull()) {
          JsonArray array = element.getAsJsonArray("reservations");
          for (int j = 0; j < array.size(); j++) {
            JsonObject reservObj = array.get(j).getAsJsonObject();
            // Only entries with source "MelneRio" and a link count as reservations. If none qualify,
            // the facility is non-reservable.
            if (reservObj.get("source").getAsString().equals("MelneRio") && !reservObj.get("link").isJsonNull()) {
              Parkable.TransactionApi api = new Parkable.TransactionApi();
              api.uri = reservObj.get("link").getAsString();
              facility.reservations.add(api);
            }
          }

          if (facility.reservations.size() <= 0) {
            facility.nonReservable = true;
          }
        } else {
          facility.nonReservable = true;
        }

        if (element.has("amenities") && !element.get("amenities").isJsonNull()) {
          JsonArray array = element.getAsJsonArray("amenities");
          for (int z = 0; z < array.size(); z++) {
            JsonObject amenity = array.get(z).getAsJsonObject();
            // Every amenity needs an id and a name. value and metric are optional.
            int id = amenity.get("id").getAsInt();
            String value = null;
            if (amenity.has("value")) {
              value = amenity.get("value").getAsString();
            }

            if (value != null) {
              // NOTE: If a value exists and that value isn't "false", then the object exists!
              if (value.equals("false")) {
                continue;
              }

              // NOTE: If that value equals true, then the object exists and the value is essentially empty.
              if (value.equals("true")) {
                value = "";
              }
            }
            String metric = "";
            if (amenity.has("metric")) {
              // NOTE: A metric of "false" also skips the amenity, and "true" empties the value.
              String m = amenity.get("metric").getAsString();
              if (m.equals("false")) {
                continue;
              }
              if (m.equals("true")) {
                value = "";
              }
              metric = m;
            }
            // For example, value "3" with metric "true" stores value "" and metric "true". With no
            // value and no metric, value stays null and metric is "".
            Parkable.Amenity parkableAmenity = new Parkable.Amenity();
            parkableAmenity.id = id;
            parkableAmenity.name = amenity.get("name").getAsString();
            parkableAmenity.value = value;
            parkableAmenity.metric = metric;

            facility.amenities.add(parkableAmenity);
          }
        }

        if (element.has("phones") && !element.get("phones").isJsonNull()) {
          JsonArray phones = element.getAsJsonArray("phones");
          if (phones.size() > 0) {
            facility.phone_no = new String[phones.size()];
            for (int j = 0; j < phones.size(); j++) {
              JsonObject phone = phones.get(j).getAsJsonObject();
              // Stored as type and number joined by a colon: type cell with number 555 gives
              // "cell:555".
              String cont = phone.get("type").getAsString() + ":" + phone.get("number").getAsString();
              facility.phone_no[j] = cont;
            }
          }
        }

        if (element.has("peps") && !element.get("peps").isJsonNull()) {
          JsonArray peps = element.getAsJsonArray("peps");
          if (peps.size() != 0) {
            for (int k = 0; k < peps.size(); k++) {
              Facility.Pep pep = new Facility.Pep();
              JsonObject pepElement = peps.get(k).getAsJsonObject();
              pep.azimuth = pepElement.get("pepAz").getAsInt();
              JsonArray pepPt = pepElement.get("pepPt").getAsJsonArray();
              // pepPt is ordered longitude then latitude, the same as point.coordinates, and pepAz
              // is read as an int.
              pep.loc = new LatLng(pepPt.get(1).getAsDouble(), pepPt.get(0).getAsDouble());
              facility.peps.add(pep);
            }
          }
        }

        if (element.has("flag_for_street_team") && !element.get("flag_for_street_team").isJsonNull()) {
          facility.isNotifyStreetTeam = element.getAsJsonPrimitive("flag_for_street_team").getAsBoolean();
        }
        // A facility is added only after all of its fields parsed, so an element that fails
        // partway is never added. Elements parsed before it remain.
        facilities.add(facility);
      }

      String.valueOf(System.currentTimeMillis() - start);

      // Runs once after all elements, over the whole list, and removes in place each facility
      // whose isReservable is false.
      if (ParkingPrefs.reservableLayer) {
        removeNonReservable(facilities);
      }
    } catch (Exception e) {
      logger.error("Error parsing facility list:\n" + Log.getStackTraceString(e));
      return -1;
    }
    return 0;
  }
}
