/*
 * Finds which parking meter lies around a reported location on a background HandlerThread and
 * reports found or lost meters through the handler of the thread that built the MeterFinder. The
 * constructor starts SearchThread, and once its looper is prepared, searchHandler accepts messages
 * with what 1 and a Location as obj. Each search scores every Meter among meterRegion's filtered
 * parkables with existsInBounds over a small box and stores the best one in meter. After five
 * misses in a row it clears meter and reports it lost. meterRegion and listener must be set before
 * messages arrive.
 */
package app.location;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.meter.MeterRegion;
import com.melnerio.consumer.beans.parkable.Parkable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeterFinder {

    public final Logger log = LoggerFactory.getLogger(MeterFinder.class);
    public final MainActivity activity;

    public MeterRegion meterRegion;

    public SearchThread searchThread;

    public List<LatLng> boundsPoints = new ArrayList<>(10);

    /**
     * The no-argument Handler binds to the looper of the thread running the constructor, so
     * listener callbacks are posted back to that thread.
     */
    public final Handler handler = new Handler();

    public Meter meter = null;

    public MeterListener listener;

    /**
     * Reset to 0 when a meter is found and when a lost meter is reported.
     */
    public int missCount; // times that the meter has not been found

    public MeterFinder(final MainActivity activity) {
        super();

        this.activity = activity;

        searchThread = new SearchThread(handler);
        searchThread.start();
    }

    public class SearchThread extends HandlerThread {

        public final Logger log = LoggerFactory.getLogger(SearchThread.class);

        public Handler callbackHandler;
        /**
         * Null until onLooperPrepared runs on the new thread, so messages can only be sent after
         * that point.
         */
        public Handler searchHandler;

        public SearchThread(Handler callbackHandler) {
            super(SearchThread.class.getSimpleName());
            this.callbackHandler = callbackHandler;
        }

        /**
         * Reads the meter field when the posted task runs, not when it was posted.
         */
        public void notifyFound() {
            listener.onMeterFound(meter);
        }

        public void notifyLost() {
            listener.onMeterLost(meter);
        }

        @Override
        public void onLooperPrepared() {

            // Created inside onLooperPrepared, so this Handler uses the search thread's looper and
            // all searches run off the caller's thread.
            searchHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // Only what == 1 is handled, and any other message is ignored.
                    switch (msg.what) {

                        case 1: {

                            // Find the Block
                            Location location = (Location) msg.obj;

                            log.trace("FInd the block is received");

                            // Getting the meter with most points included
                            Meter bestMeter = null;

                            int highestPointCount = 0;
                            for (Parkable parkable : getMeterFinder().meterRegion.metersCollection.getFilteredParkables()) {
                                if (parkable instanceof Meter) {
                                    Meter meter = (Meter) parkable;
                                    int pointsInside;
                                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                    // The box spans ±0.0003 degrees in latitude and longitude. For
                                    // example, latitude 10.0 gives 9.9997 to 10.0003. It is
                                    // rebuilt identically for each meter.
                                    boundsBuilder.include(new LatLng(location.getLatitude() - 0.0003, location.getLongitude() - 0.0003));
                                    boundsBuilder.include(new LatLng(location.getLatitude() + 0.0003, location.getLongitude() + 0.0003));
                                    LatLngBounds targetArea = boundsBuilder.build();

                                    PolygonOptions polygonOptions = new PolygonOptions();
                                    polygonOptions.fillColor(R.color.updated_parking);

                                    // Corners of the target area
                                    polygonOptions.add(targetArea.southwest);
                                    polygonOptions.add(new LatLng(targetArea.southwest.latitude, targetArea.northeast.longitude));
                                    polygonOptions.add(targetArea.northeast);
                                    polygonOptions.add(new LatLng(targetArea.northeast.latitude, targetArea.southwest.longitude));
                                    pointsInside = meter.existsInBounds(targetArea);

                                    // The strict comparison keeps the earliest meter on ties, and
                                    // a meter with 0 points inside never wins.
                                    if (highestPointCount < pointsInside) {
                                        highestPointCount = pointsInside;
                                        bestMeter = meter;
                                    }

                                }
                            }

                            // A found meter needs a positive point count and a set listener.
                            // Without a listener the search counts as a miss.
                            if (highestPointCount > 0 && getMeterFinder().listener != null) {

                                log.trace("Meter is found");

                                getMeterFinder().meter = bestMeter;
                                callbackHandler.post(SearchThread.this::notifyFound);

                                getMeterFinder().missCount = 0;
                            } else if ((getMeterFinder().missCount++) + 1 == 5) {

                                // Reached when the post-incremented missCount has just become 5,
                                // for example from 4. Lost is reported only if a meter is current,
                                // and only then is missCount reset.
                                if(getMeterFinder().meter!=null) {
                                    final Meter lostMeter = getMeterFinder().meter;
                                    getMeterFinder().meter = null;
                                    // The meter is copied before the field is cleared, so the
                                    // listener receives the meter that was lost rather than null.
                                    callbackHandler.post(() -> listener.onMeterLost(lostMeter));

                                    getMeterFinder().missCount = 0;
                                }

                            }

                        }
                    }
                }
            };
        }

        final MeterFinder getMeterFinder() {
            return MeterFinder.this;
        }

    }

    /**
     * Both callbacks run on the thread whose handler was passed as callbackHandler.
     */
    public interface MeterListener {
        public void onMeterFound(Meter meter);

        public void onMeterLost(Meter meter);
    }

}
