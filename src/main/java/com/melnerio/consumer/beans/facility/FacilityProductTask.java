/*
 * Loads the reservation products for one facility on a background task and adjusts that facility
 * from them. run asks the server for products by facility id, entry time and a pipe-joined list of
 * all product durations. sortProducts adds only products that keep usable price points to
 * facility.products. For addresses containing Brazil, only ONSITE products are kept, and the
 * facility becomes non-reservable if a product needs a printed pass. No onFinish is given to the
 * parent, and postExecute only notifies callBack.
 */
package com.melnerio.consumer.beans.facility;

import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.parkable.ParkableFetchTask;
import com.melnerio.consumer.service.ServerAgent;

import app.parkings.ParkingPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacilityProductTask extends ParkableFetchTask {

  public static final Logger logger = LoggerFactory.getLogger(FacilityProductTask.class);
  public final Facility facility;
  public final ProductsTaskCallBack callBack;

  public FacilityProductTask(Facility facility, ProductsTaskCallBack callBack) {
    super(null);

    this.facility = facility;
    this.callBack = callBack;
  }

  /**
   * Runs only while the facility is reservable. The first product that needs a printed pass sets
   * nonReservable and ends the scan.
   */
  public void checkOnNonReservableProducts() {
    if (facility.isReservable()) {
      for (ReservationProduct product : facility.products) {
        if (product.isPrintedPassRequired()) {
          facility.nonReservable = true;
          break;
        }
      }
    }
  }

  public String generateEntryTime() {
    // the later of the chosen entry time and now, formatted in UTC
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(ParkingPrefs.parkingEntryTime);

    Calendar NOW = Calendar.getInstance();

    // An entry time in the past is replaced by now, and a future one is kept. Seconds are dropped
    // by the pattern, and "Z" is appended after formatting in UTC.
    if (cal.before(NOW)) {
      cal = NOW;
    }

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

    return sdf.format(cal.getTime()) + "Z";
  }

  public String getAllDurationsString() {
    StringBuilder durations = new StringBuilder("");
    for (int duration : ReservationProduct.productDurations) {
      durations.append(duration);
      // A pipe follows each duration whose value differs from the array's last element. For
      // example, {60, 120, 240} gives "60|120|240".
      if (duration != ReservationProduct.productDurations[ReservationProduct.productDurations.length - 1]) {
        durations.append("|");
      }
    }

    return durations.toString();
  }

  @Override public void postExecute(Integer outcome) {
    if (callBack != null) {
      callBack.onComplete();
    }
  }

  public void removeNotBrazilOnSiteProducts() {
    // The Brazil match is a substring check on the formatted address. It applies only to
    // reservable facilities and removes every product whose type is not ONSITE, ignoring case.
    if (facility.address.contains("Brazil")) {
      if (facility.isReservable()) {
        Iterator<ReservationProduct> iterator = facility.products.iterator();
        while (iterator.hasNext()) {
          if (!iterator.next().getType().equalsIgnoreCase("ONSITE")) {
            iterator.remove();
          }
        }
      }
    }
  }

  @Override public void run() {
    try {
      long start = System.currentTimeMillis();
      List<ReservationProduct> products = ServerAgent.getProducts(generateEntryTime(), getAllDurationsString(), facility.id);
      long elapsed = System.currentTimeMillis() - start;
      logger.info("Response TIME = {}", String.valueOf(elapsed));

      // A null or empty list adds nothing, but the two checks below still run on whatever products
      // the facility already holds.
      if (products == null) {
        logger.trace("Products list is empty");
      } else if (products.size() == 0) {
        logger.trace("ProductCount obtained: 0");
      } else {
        sortProducts(products);
      }

      removeNotBrazilOnSiteProducts();
      checkOnNonReservableProducts();
    } catch (ServerAgent.ServerException se) {
      // Only ServerException is caught. It sets outcome 4, and onPostExecute still runs
      // afterwards.
      outcome = 4;
    }

    onPostExecute(outcome);
  }

  /**
   * Drops price points with no spots or a rate of -1. It also drops any point whose rate is shared
   * by a longer one with spots, e.g. rate 10 at 60 and 120 keeps only 120. Products left with no
   * points are not added.
   */
  public void sortProducts(List<ReservationProduct> products) {
    for (int i = 0; i < products.size(); i++) {
      ReservationProduct product = products.get(i);
      Iterator<ReservationProduct.PricePoint> it = product.getPricePoints().iterator();
      while (it.hasNext()) {
        ReservationProduct.PricePoint price = it.next();
        if (price.getAvailableSpots() == 0) {
          it.remove();
          continue;
        }
        if (price.getRate() == -1) {
          it.remove();
          continue;
        }

        // Each point is also compared with itself, which never removes it because the durations
        // are equal. Only a point with the same rate, spots and a longer duration removes it.
        for (ReservationProduct.PricePoint rate : product.getPricePoints()) {
          if (price.getRate() == rate.getRate() && rate.getAvailableSpots() != 0) {
            if (price.getDuration() < rate.getDuration()) {
              it.remove();
              break;
            }
          }
        }
      }
      if (product.getPricePoints().size() > 0) {
        facility.products.add(product);
      }
    }
  }

  public interface ProductsTaskCallBack {
    void onComplete();
  }
}
