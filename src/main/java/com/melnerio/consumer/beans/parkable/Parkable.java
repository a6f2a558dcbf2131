/*
 * Models a parking location that a Google Map shows as either a full marker or a smaller dot, with
 * concrete subclasses supplying the icons, rates and details. Icon bitmaps go into one static LRU
 * cache keyed by subclass-provided ids. Each marker placed on the map is registered in the static
 * visibleMarkers map so a tapped map marker can be traced back to its Parkable. The flags
 * markerShown, dotShown and hidden record what is on the map: showMarker, createMarker, showDot
 * and hideMarker keep them in step with mapMarker. getBundle and inflateFromBundle write and read
 * the same Bundle keys so an instance can be passed between Android components.
 */
package com.melnerio.consumer.beans.parkable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.melnerio.abm.R;
import com.melnerio.consumer.MapSearchProvider;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.TimeBucketFilter;

import app.location.BucketFilterManager;
import app.parkings.ParkingPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class Parkable {
    public static final int HAS_NO_RATE    = -1;
    public static final int NO_RATE_APPLIES = 0;

    public static final int UNKNOWN = -1;
    public static final int CLOSED  =  0;
    public static final int OPEN    =  1;

    public static final int RATE_UNKNOWN = -1;

    public static final String MONTHLY_SYMBOL = "L";
    public static final int OCCUPANCY_HEIGHT = 10;
    public static final int DOT_DIAMETER = 12;
    public static final boolean USE_RATE_COLOR_SCHEME = true;
    public enum Color { Green, Orange, Red, Blue, Gray, GrayR, DarkGray, DarkGrayR, Yellow }

    /**
     * Index order matches OCCUPANCY_LOW, OCCUPANCY_MED and OCCUPANCY_HIGH (0, 1, 2), so an
     * occupancy level can index this array directly.
     */
    public static final int[] OCCUPANCY_COLORS = {
        R.color.occupancy_green,
        R.color.occupancy_orange,
        R.color.occupancy_red,
    };

    public static final int NA = -1;

    /**
     * Shared by every Parkable and used for both marker and dot bitmaps, so marker ids and dot ids
     * must not collide. Without a sizeOf override, LruCache counts entries, so it holds at most 50
     * bitmaps.
     */
    public static LruCache<String, Bitmap> bitmapDescriptorCache = new LruCache<String, Bitmap>(50);
    public BitmapDescriptor bitmapDescriptor;
    /**
     * Keyed by the Google Map Marker id. Entries are added in createMarker and showDot and removed
     * in createMarker and hideMarker.
     */
    public static HashMap<String, Parkable> visibleMarkers = new HashMap<String, Parkable>();

    public static int OCCUPANCY_LOW  = 0;
    public static int OCCUPANCY_MED  = 1;
    public static int OCCUPANCY_HIGH = 2;
    public static int[] OCCUPANCIES = { OCCUPANCY_LOW, OCCUPANCY_MED, OCCUPANCY_HIGH };

    public static final int MOTORCYCLE = 4;
    public static final int CAR = 1;
    public static final int TRUCK = 2;

    public LatLng pos;
    public String address;
    public Color rateColor = Color.Green;
    public ArrayList<TransactionApi> reservations = new ArrayList<TransactionApi>(0);
    /**
     * NA means the value has not been set; inflateFromBundle replaces it with 0 if the Bundle
     * lacks the key, because Bundle.getInt defaults to 0.
     */
    public int occPct = NA;
    public int occAvail = NA;
    public int spaceTotal = NA;
    public String type = "Unknown";

    public static int markerWidth = 120;
    public static int markerHeight = 120;

    @SerializedName("f_id")
    public String id;

    public String paymentTypes[];
    public String timeHours[];
    public String thumbsUri[];

    public String operator;
    public String currency;
    public String name;
    public boolean sticky;
    public boolean haveOccupancy;
    public boolean occFull;
    public boolean isNotifyStreetTeam;

    public Marker mapMarker;
    /**
     * Read by isStale, which treats it as a timestamp in the same milliseconds as its now
     * argument.
     */
    public long markerFetchTime;
    public boolean markerShown = false;
    public boolean dotShown    = false;
    /**
     * While true, createMarker does nothing; only showMarker clears it.
     */
    public boolean hidden      = false;
    public boolean isSelectedParking = false;

    public List<Amenity> amenities = new ArrayList<Amenity>(0);

    public static class Amenity {
        public int id;
        public String name;
        public String value;
        public String metric;
    }

    public static class TransactionApi {
        public String label;
        public String uri;
    }

    // abstract methods
    public abstract String getMarkerId(Context context);
    public abstract int getMarkerResource();
    public abstract boolean isPep(Marker selMarker);
    public abstract void infoWindowClick(Context context);
    public abstract Bitmap generateMarker(Activity activity);
    public abstract LatLng getMarkerPos();
    public abstract Color getMarkerColor();

    public abstract String mainAddress();
    public abstract String getOccupancyText();
    public abstract Color getOccupancyColor();

    public abstract int  getPinHeight();
    public abstract int  getPinWidth();

    public abstract void showDetails(MapActivity activity, boolean createObjectBtn);
    public abstract void hideDetails();

    public abstract boolean haveRate();
    public abstract boolean isOpen();
    public abstract boolean isReservable();

    public abstract float getRate();
    public abstract String[] getRates();

    public abstract String getDotId();
    public abstract Bitmap generateDot(Activity mapActivity);
    public abstract int findAmenityResourseById(int amenityId, boolean savedAmenity);
    public abstract int getCalculatedRates();
    /**
     * Checks if list of selected amenities contains this parkable
     *
     * @param amenityFilters list of selected amenities
     * @return true if contains
     */
    public abstract boolean checkOnAmenities(int[] amenityFilters);

    public abstract String getTitle();

    /**
     *  Implementation of parkable object
     **/

    public static void inflateFromBundle(Parkable parkable, Bundle extras) {
        // Reads the keys that getBundle writes. pos_lat_lon and the four amenity arrays must be
        // present, or this throws NullPointerException.
        parkable.name    = extras.getString("name");
        parkable.address = extras.getString("address");
        parkable.id      = extras.getString("id");
        parkable.spaceTotal = extras.getInt("space_total");
        double[] poslatlon = extras.getDoubleArray("pos_lat_lon");
        parkable.pos     = new LatLng(poslatlon[0], poslatlon[1]);
        parkable.sticky  = extras.getBoolean("sticky");
        parkable.haveOccupancy = extras.getBoolean("haveOccupancy");
        parkable.occPct  = extras.getInt("occPct");
        parkable.occAvail = extras.getInt("occAvail");
        parkable.occFull = extras.getBoolean("occFull");
        parkable.currency = extras.getString("currency");
        parkable.paymentTypes = extras.getStringArray("paymentTypes");
        parkable.timeHours = extras.getStringArray("timeHours");
        parkable.operator = extras.getString("operator");
        parkable.type = extras.getString("type");
        parkable.thumbsUri = extras.getStringArray("thumbsUri");
        parkable.isNotifyStreetTeam = extras.getBoolean("notify_street_team");

        int[] ids = extras.getIntArray("amenity_ids");
        String[] names = extras.getStringArray("amenity_names");
        String[] values = extras.getStringArray("amenity_values");
        String[] metrics = extras.getStringArray("amenity_metric_values");

        // Init amenities
        for(int i = 0; i < names.length; i++) {
            Amenity amenity = new Amenity();
            amenity.id = ids[i];
            amenity.name = names[i];
            amenity.value = values[i];
            amenity.metric = metrics[i];
            parkable.amenities.add(amenity);
        }
    }

    /**
     * Decodes the well-known Google encoded polyline format. Each point is stored as two
     * variable-length deltas, latitude then longitude, of the previous point's coordinates scaled
     * by 100000. A null input gives an empty list.
     */
    public static ArrayList<LatLng> decodePolyLine(final String poly) {
        ArrayList<LatLng> list = new ArrayList<LatLng>(10);
        if( poly == null ) return list;
        int len = poly.length();
        int index = 0;
        double lat = 0;
        double lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 gives 5 data bits, plus a continuation bit 0x20 that
                // says more chunks follow. For example, '?' (63) gives 0 and ends the value.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag sign decoding: an odd result is negative. For example, '@' gives result 1 and
            // delta -1, which is -0.00001 degrees, while 'A' gives result 2 and delta +1.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            shift = 0;
            result = 0;
            // Unlike the latitude loop, this loop also stops at the end of the string, so a string
            // that ends after a latitude still yields a point.
            while (index < len) {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
                if (b < 0x20)
                    break;
            }
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            list.add(new LatLng(lat / 100000d, lng / 100000d));
        }
        return list;
    }

    /**
     *
     *  Below are all externally available functions
     *
     **/

    // Stale once less than 12 seconds remain of the 60 second marker lifetime
    public boolean isStale(long now) {
        // With markerFetchTime 0, now 48000 leaves exactly 12000 ms and is not stale, while now
        // 48001 is stale.
        return markerFetchTime + 60000L - now < 12000L;
    }

    public boolean ccAccepted() {
        // Matching is exact and case-sensitive against the three card labels. A null array counts
        // as no cards.
        if( paymentTypes == null ) return false;
        for( String pay : paymentTypes )
            if( pay.equals("MC/Visa") || pay.equals("Amex") || pay.equals("Discover") )
                return true;
        return false;
    }

    public Color getColor() {
        return rateColor;
    }

    public void setColor(Color rateColor) {
        this.rateColor = rateColor;
    }

    public String getIsUpdatedId(Context context) {
        // Returns one of two fixed tokens. "updated" needs both the internal-mode preference and
        // the bucket filter's updated check; isUpdated below applies only the filter check.
        if(ParkingPrefs.userInternalMode && BucketFilterManager.isUpdated(id, TimeBucketFilter.getInstance(context)))
            return "updated";

        return "not_updated";
    }

    public boolean isUpdated(Context context) {
        return BucketFilterManager.isUpdated(id, TimeBucketFilter.getInstance(context));
    }

    public BitmapDescriptor getMarkerBitmapDescriptor(Activity activity) {
        // The cache is checked by subclass marker id, so parkables with equal ids share one
        // generated bitmap. Either branch also stores the descriptor in the instance field
        // bitmapDescriptor.
        String markerId = getMarkerId(activity);
        Bitmap bitmap = bitmapDescriptorCache.get(markerId);
        if(bitmap == null) {
            Bitmap generated = generateMarker(activity);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(generated);
            bitmapDescriptorCache.put(markerId, generated);
        } else {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return bitmapDescriptor;
    }

    public BitmapDescriptor getDotBitmapDescriptor(Activity mapActivity) {
        // Same caching as getMarkerBitmapDescriptor, but keyed by getDotId and drawn with
        // generateDot. Both methods write the same instance field.
        String dotId = getDotId();
        Bitmap bitmap = bitmapDescriptorCache.get(dotId);
        if(bitmap == null) {
            Bitmap generated = generateDot(mapActivity);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(generated);
            bitmapDescriptorCache.put(dotId, generated);
        } else {
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return bitmapDescriptor;
    }

    public void createMarker(MapActivity activity) {
        if(hidden)
            return;

        // This skips when a marker is already shown. A shown dot is replaced by the marker.
        if( !markerShown ) {
            // A leftover map object is a dot here, because markerShown is false. Its
            // visibleMarkers entry is removed before the map marker is removed, so no stale id
            // still points to this object.
            if( mapMarker != null ) {
                visibleMarkers.remove(mapMarker.getId());
                mapMarker.remove();
                mapMarker = null;
                dotShown = false;
            }
            MarkerOptions markerOpts = new MarkerOptions();
            markerOpts.position(getMarkerPos());
            markerOpts.icon(getMarkerBitmapDescriptor(activity));
            // activity.googleMap must be ready. The new marker's id becomes this object's key in
            // visibleMarkers.
            mapMarker = activity.googleMap.addMarker(markerOpts);
            visibleMarkers.put(mapMarker.getId(), this);
            markerShown = true;
        }
    }

    public void refreshMarker(MapActivity activity) {
        // Needs an existing mapMarker. A new icon is looked up by the current marker id, so a
        // state change that changes getMarkerId gets a different cached bitmap.
        BitmapDescriptor markerBitmapDescriptor = getMarkerBitmapDescriptor(activity);
        getMapMarker().setIcon(markerBitmapDescriptor);
    }

    public void showMarker(MapActivity activity) {
        // hidden is cleared first, because createMarker returns early while it is set.
        // createMarker also skips when markerShown is true, so in effect a marker is created only
        // when none is shown.
        hidden = false;
        if( !dotShown || !markerShown )
            createMarker(activity);
    }

    /**
     * zoomIn is ignored. This behaves exactly like showMarker(activity).
     */
    public void showMarker(MapActivity activity, boolean zoomIn) {
        showMarker(activity);
    }

    public void showDot(MapActivity activity) {
        MarkerOptions markerOpts = new MarkerOptions();
        // hide() goes through hideMarker, which sets hidden to true and markerShown to false, and
        // then calls hideDetails. In that case hidden stays true after the dot is added.
        if(mapMarker != null)
            hide();
        // Uses pos directly, whereas createMarker places the marker at getMarkerPos.
        markerOpts.position(pos);
        markerOpts.icon(getDotBitmapDescriptor(activity));
        mapMarker = activity.googleMap.addMarker(markerOpts);
        visibleMarkers.put(mapMarker.getId(), this);
        dotShown = true;
    }

    public Marker getMapMarker() {
        return mapMarker;
    }

    public boolean isMarkerShown() {
        return markerShown;
    }

    public boolean isDotShown() {
        return dotShown;
    }

    public void hideMarker() {
        // The registry entry is removed before the map object, as in createMarker. All three flags
        // are reset whether or not a marker existed.
        if( mapMarker != null ) {
            visibleMarkers.remove(mapMarker.getId());
            mapMarker.remove();
            mapMarker = null;
        }
        markerShown = false;
        dotShown = false;
        hidden = true;
    }

    public void hide() {
        hideMarker();
        hideDetails();
    }

    public String getSelectedId() {
        // Returns a fixed token rather than a boolean, in the same style as getIsUpdatedId.
        if(isSelected())
            return "selected";

        return "not_selected";
    }

    public boolean isSelected() {
        return isSelectedParking;
    }

    public void setIsSelectedParking(boolean isSelectedParking) {
        this.isSelectedParking = isSelectedParking;

    }

    public int getCost() {
        // Adds a surcharge of 20 when there is no rate, then a surcharge based on the marker
        // colour. For example, no rate, Red and a rate of 3.2 give 20 + 5 + ceil(3.2) = 29; Gray
        // with a rate gives 20 + ceil(rate).
        int commission = haveRate() ? 0 : 20;
        switch( getMarkerColor() ) {
        case Orange:
            commission += 2;
            break;
        case Red:
            commission += 5;
            break;
        case Gray:
            commission += 20;
            break;
        default:
            break;
        }

        return (int) (Math.ceil(getRate()) + commission);
    }

    /**
     * Returns the distance in meters from pos to latLng, computed by
     * android.location.Location.distanceTo.
     */
    public float distanceTo(LatLng latLng) {
        Location here = new Location("here");
        here.setLatitude(pos.latitude);
        here.setLongitude(pos.longitude);
        Location there = new Location("there");
        there.setLatitude(latLng.latitude);
        there.setLongitude(latLng.longitude);
        return here.distanceTo(there);
    }

    /**
     * Get distance between searched location(or your location) and parkable marker
     *
     * @param location    - you location
     * @param searchPos   - searched location pos
     * @return       - distance in meters
     */
    public float getDistance(Location location, LatLng searchPos) {
        float distance;

        double lat;
        double lng;

        // The reference point is chosen in order of priority: the search marker if one exists,
        // otherwise the device location, otherwise searchPos, which must then be non-null.
        Marker searchMarker = MapSearchProvider.getInstance().getSearchMarker();
        if(searchMarker != null) {
            lat = searchMarker.getPosition().latitude;
            lng = searchMarker.getPosition().longitude;
        } else if(location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            lat = searchPos.latitude;
            lng = searchPos.longitude;
        }

        float[] results = { 0, 0 };
        // With a two-element array, distanceBetween fills both the distance in meters and the
        // initial bearing.
        Location.distanceBetween(lat, lng, pos.latitude, pos.longitude, results);

        // First element holds calculated distance
        distance = results[0];
        // The second element holds initial bearing between two points
        float initialBearing = results[1];

        return distance;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Parkable))
            return false;
        if (o == this)
            return true;
        Parkable rhs = (Parkable) o;
        // Equality uses id alone, so this object's id must be non-null. Two subclass instances
        // with the same id are treated as equal.
        return id.equals(rhs.id);
    }

    public Bundle getBundle() {
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putString("address", address);
        extras.putString("id", id);
        extras.putInt("space_total", spaceTotal);
        // Written as a two-element array because Bundle cannot hold a LatLng directly;
        // inflateFromBundle reads index 0 as latitude and index 1 as longitude.
        extras.putDoubleArray("pos_lat_lon", new double[] { pos.latitude, pos.longitude });
        extras.putBoolean("sticky", sticky);
        extras.putBoolean("haveOccupancy", haveOccupancy);
        extras.putInt("occPct", occPct);
        extras.putInt("occAvail", occAvail);
        extras.putBoolean("occFull", occFull);
        extras.putString("currency", currency);
        extras.putStringArray("paymentTypes", paymentTypes);
        extras.putStringArray("timeHours", timeHours);
        extras.putString("operator", operator);
        extras.putString("type", type);
        extras.putStringArray("thumbsUri", thumbsUri);
        extras.putBoolean("notify_street_team", isNotifyStreetTeam);
        // Put amenities
        int[] amenityIds = new int[amenities.size()];
        String[] amenityNames = new String[amenities.size()];
        String[] amenityValues = new String[amenities.size()];
        String[] amenityMetrics = new String[amenities.size()];

        for(int i = 0; i < amenities.size(); i++) {
            amenityIds[i] = amenities.get(i).id;
            amenityNames[i] = amenities.get(i).name;
            amenityValues[i] = amenities.get(i).value;
            amenityMetrics[i] = amenities.get(i).metric;
        }

        extras.putIntArray("amenity_ids", amenityIds);
        extras.putStringArray("amenity_names", amenityNames);
        extras.putStringArray("amenity_values", amenityValues);
        extras.putStringArray("amenity_metric_values", amenityMetrics);
        return extras;
    }
}
