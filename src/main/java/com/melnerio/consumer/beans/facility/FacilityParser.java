package com.melnerio.consumer.beans.facility;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.beans.Notification;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.beans.parkable.ParkableParser;

import g.i.d.n;
import g.i.d.s;
import app.parkings.ParkingPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns the server's "result" array into Facility objects. Any exception during parsing gives -1,
 * and facilities added before the failure stay in the list.
 */
public class FacilityParser extends ParkableParser {

  public static final Logger logger = LoggerFactory.getLogger(FacilityParser.class);
  public boolean isCancelled;

  public List<Facility> facilities;

  /**
   * Removes in place from the caller's list, through the iterator, so nothing else needs to hold a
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
   * Appends to the given list and keeps a reference to it in this.facilities. Returns 0 on
   * success, including for an empty result.
   */
  public int parseFacilities(s json, List<Facility> facilities) {
    this.facilities = facilities;

    long start = System.currentTimeMillis();
    try {
      Notification.parseNotifications(json);
      n result = json.b("result");

      if (result.m()) {
        logger.trace("Facilities list is empty");
        return 0;
      }

      if (result.size() == 0) {
        logger.trace("Facilities obtained: 0");
        return 0;
      }

      for (int i = 0; i < result.size(); i++) {
        s element = result.get(i).j();

        Facility facility = new Facility();

        loadParkableObjects(facility, element);
        s address = element.c("navigationAddress");
        // When state fails the m() check it is replaced by "", leaving a double space before
        // postal.
        facility.address = address.a("street").l() + ", " + address.a("city").l() + ", " + ((!address.a("state").m()) ? address.a("state").l() : "") + " " + address.a("postal").l() + ", " + address.a("country").l();

        // Optional fields below are read only when present and passing the m() check. Otherwise
        // the Facility keeps its default.
        if (element.e("isOpen") && !element.a("isOpen").m()) {
          facility.isOpen = (element.d("isOpen").c()) ? 1 : 0;
        }

        if (element.e("occupancy") && !element.a("occupancy").m()) {
          s occ = element.c("occupancy");
          // Set as soon as an occupancy object exists, even if neither sub-field is present.
          facility.haveOccupancy = true;
          if (occ.e("available") && !occ.a("available").m()) {
            facility.occAvail = occ.a("available").h();
          }
          if (occ.e("pct") && !occ.a("pct").m()) {
            facility.occPct = occ.a("pct").h();
          }
          // Anything at 100 or above, e.g. 105, counts as full.
          if (facility.occPct >= 100) {
            facility.occFull = true;
          }
        }

        if (element.e("calculatedRates") && !element.a("calculatedRates").m()) {
          n rates = element.b("calculatedRates");
          // Counts every entry, but rate and rate_type keep only the last entry that carries them.
          facility.calculated_rates = rates.size();
          for (int z = 0; z < rates.size(); z++) {
            s rateObj = rates.get(z).j();
            if (!rateObj.a("rateCost").m()) {
              facility.rate = rateObj.a("rateCost").g();
            }

            if (!rateObj.a("rateType").m()) {
              String rateType = rateObj.a("rateType").l();
              // Reset for each entry, and only the first matching letter in the order B, O, M, L
              // applies. For example "BM" gives 1. L sets the same bit as B.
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
        if (element.e("spacesTotal") && !element.a("spacesTotal").m()) {
          facility.spaceTotal = element.a("spacesTotal").h();
        }

        if (element.e("photoThumbs") && !element.a("photoThumbs").m()) {
          n thumbs = element.b("photoThumbs");
          // Allocated even for an empty array, unlike paymentTypes, timeHours and rates, which
          // stay unset when empty.
          facility.thumbsUri = new String[thumbs.size()];
          if (thumbs.size() > 0) {
            for (int j = 0; j < thumbs.size(); j++) {
              facility.thumbsUri[j] = thumbs.get(j).l();
            }
          }
        }
        if (element.e("pmtTypes") && !element.a("pmtTypes").m()) {
          n pmtType = element.b("pmtTypes");
          if (pmtType.size() > 0) {
            facility.paymentTypes = new String[pmtType.size()];
            for (int j = 0; j < pmtType.size(); j++) {
              facility.paymentTypes[j] = pmtType.get(j).l();
            }
          }
        }
        if (element.e("hrs") && !element.a("hrs").m()) {
          n timeHours = element.b("hrs");

          if (timeHours.size() > 0) {
            facility.timeHours = new String[timeHours.size()];
            for (int m = 0; m < timeHours.size(); m++) {
              facility.timeHours[m] = timeHours.get(m).l();
            }
          }
        }
        s point = element.c("point");
        n coord = point.b("coordinates");
        // Coordinates come as [lng, lat], so the indices are swapped when building LatLng.
        double lng = coord.get(0).f();
        double lat = coord.get(1).f();
        facility.pos = new LatLng(lat, lng);
        if (element.e("polygon") && !element.a("polygon").m()) {
          ArrayList<LatLng> polyPoints = Parkable.decodePolyLine(element.a("polygon").l());
          int lastIndex = polyPoints.size() - 1;
          // Only rings with more than two points lose a repeated closing point.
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

        if (element.e("rateCard") && !element.a("rateCard").m()) {
          n rateCard = element.b("rateCard");
          if (rateCard.size() > 0) {
            facility.rates = new String[rateCard.size()];
            for (int m = 0; m < rateCard.size(); m++) {
              facility.rates[m] = rateCard.get(m).l();
            }
          }
        }
        // This field and "distance", "photos", "reviewCount", "reviewScore" and "reviews" are read
        // without a presence check.
        facility.id = element.d("id").l();

        if (element.e("note") && !element.a("note").m()) {
          String note = element.d("note").l();
          if (note.length() > 0) {
            facility.note = note;
          }
        }

        if (element.e("buildingAddress") && !element.a("buildingAddress").m()) {
          s building_address = element.c("buildingAddress");
          facility.building_address = building_address.a("street").l() + ", " + address.a("city").l() + ", " + ((!address.a("state").m()) ? address.a("state").l() : "") + " " + address.a("postal").l() + ", " + address.a("country").l();
          if (facility.building_address.equals("")) {
            facility.building_address = null;
          }
        }

        facility.distance = element.a("distance").h();
        n photos = element.b("photos");
        facility.lotImageUris = new String[photos.size()];
        if (photos.size() > 0) {
          for (int m = 0; m < photos.size(); m++) {
            String uri = photos.get(m).j().a("medium").l();
            facility.lotImageUris[m] = uri;
          }
        }

        if (element.e("format") && !element.a("format").m()) {
          facility.format = element.d("format").l();
        }
        if (element.e("type") && !element.a("type").m()) {
          facility.type = element.d("type").l();
        }
        facility.reviewCount = element.d("reviewCount").h();
        facility.reviewScore = element.d("reviewScore").h();
        if (!element.a("reviews").m()) {
          n reviews = element.b("reviews");
          facility.reviews = new FacilityReview[reviews.size()];
          for (int j = 0; j < reviews.size(); j++) {
            s rObj = reviews.get(j).j();
            FacilityReview review = new FacilityReview();
            review.stars = rObj.a("stars").h();
            review.description = rObj.a("review").l();
            review.date = rObj.a("reviewDate").l();
            review.author = rObj.a("name").l();
            facility.reviews[j] = review;
          }
        }

        if (element.e("reservations") && !element.a("reservations").m()) {
          n array = element.b("reservations");
          for (int j = 0; j < array.size(); j++) {
            s reservObj = array.get(j).j();
            // Only entries with source "MelneRio" and a link count as reservations. If none qualify,
            // the facility is non-reservable.
            if (reservObj.a("source").l().equals("MelneRio") && !reservObj.a("link").m()) {
              Parkable.TransactionApi api = new Parkable.TransactionApi();
              api.uri = reservObj.a("link").l();
              facility.reservations.add(api);
            }
          }

          if (facility.reservations.size() <= 0) {
            facility.nonReservable = true;
          }
        } else {
          // No reservations field at all also means non-reservable.
          facility.nonReservable = true;
        }

        if (element.e("amenities") && !element.a("amenities").m()) {
          n array = element.b("amenities");
          for (int z = 0; z < array.size(); z++) {
            s amenity = array.get(z).j();
            int id = amenity.a("id").h();
            String value = null;
            if (amenity.e("value")) {
              value = amenity.a("value").l();
            }

            // A missing value stays null and the amenity is still kept.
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
            if (amenity.e("metric")) {
              // NOTE: A metric of "false" also skips the amenity, and "true" empties the value.
              String m = amenity.a("metric").l();
              if (m.equals("false")) {
                continue;
              }
              if (m.equals("true")) {
                value = "";
              }
              metric = m;
            }
            Parkable.Amenity parkableAmenity = new Parkable.Amenity();
            parkableAmenity.id = id;
            parkableAmenity.name = amenity.a("name").l();
            parkableAmenity.value = value;
            parkableAmenity.metric = metric;

            facility.amenities.add(parkableAmenity);
          }
        }

        if (element.e("phones") && !element.a("phones").m()) {
          n phones = element.b("phones");
          if (phones.size() > 0) {
            facility.phone_no = new String[phones.size()];
            for (int j = 0; j < phones.size(); j++) {
              s phone = phones.get(j).j();
              // Stored as "type:number".
              String cont = phone.a("type").l() + ":" + phone.a("number").l();
              facility.phone_no[j] = cont;
            }
          }
        }

        if (element.e("peps") && !element.a("peps").m()) {
          n peps = element.b("peps");
          if (peps.size() != 0) {
            for (int k = 0; k < peps.size(); k++) {
              Facility.Pep pep = new Facility.Pep();
              s pepElement = peps.get(k).j();
              pep.azimuth = pepElement.a("pepAz").h();
              n pepPt = pepElement.a("pepPt").i();
              // pepPt is also [lng, lat].
              pep.loc = new LatLng(pepPt.get(1).f(), pepPt.get(0).f());
              facility.peps.add(pep);
              facility.peps.add(pep);
            }
          }
        }

        if (element.e("flag_for_street_team") && !element.a("flag_for_street_team").m()) {
          facility.isNotifyStreetTeam = element.d("flag_for_street_team").c();
        }
        facilities.add(facility);
      }

      String.valueOf(System.currentTimeMillis() - start);

      // Filtering runs after the whole list is parsed, so it also removes non-reservable entries
      // that were already in the caller's list.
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
