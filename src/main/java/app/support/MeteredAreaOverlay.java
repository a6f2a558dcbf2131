/*
 * Loads metered street areas for the map's visible region and keeps matching polygons drawn on the
 * map. A remote update records the requested bounds and zoom and sends a request.
 * MeteredAreaCallback then fills meteredAreas and calls the local update, which removes polygons
 * whose area left the view and adds polygons for newly visible areas. hideMeteredAreas cancels any
 * request in flight and clears all of this shared static state.
 */
package app.support;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.GsonBuilder;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.MeteredArea;
import com.melnerio.consumer.service.RetrofitService;

import app.facility.FacilityApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MeteredAreaOverlay {

    public static final Logger log = LoggerFactory.getLogger(MeteredAreaOverlay.class);

    public static List<MeteredArea> meteredAreas = new ArrayList<>();
    public static List<Polygon> drawnPolygons = new ArrayList<>();
    /**
     * Bounds and zoom of the last requested load; null bounds make the next remote update load.
     */
    public static LatLngBounds visibleBounds;
    public static float visibleZoom;
    private static Call<List<MeteredArea>> pendingCall;

    public static void hideMeteredAreas() {
        if (pendingCall != null) {
            // Cancelling keeps a late response from refilling the list that is cleared below.
            pendingCall.cancel();
            pendingCall = null;
        }
        for (Polygon drawnPolygon : drawnPolygons) {
            drawnPolygon.remove();
        }
        drawnPolygons.clear();
        meteredAreas.clear();
        visibleBounds = null;
        log.trace("Metered Area is hidden.");
    }

    public static void updateMeteredAreas(MapActivity activity, boolean isRemote) {
        if (isRemote) {
            LatLngBounds bounds = activity.calculateVisibleBounds();
            float zoom = activity.zoomLevel;

            // Reload only when the new bounds leave the last loaded bounds or the zoom changed noticeably
            if (visibleBounds == null || !(visibleBounds.contains(bounds.northeast) &&
                                           visibleBounds.contains(bounds.southwest) &&
                                           Math.abs(zoom - visibleZoom) < 2.)) {

                // Reached on first load, when the view leaves the old bounds, or when zoom moves
                // by 2 or more. Starting from zoom 14, zoom 15.5 inside the old bounds is skipped,
                // while zoom 16 reloads. The values are stored before the request is sent, so
                // calls within them while it is in flight send nothing.
                visibleBounds = bounds;
                visibleZoom = zoom;

                FacilityApi facilityApi =  new FacilityApi();

                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(AppConfig.getWwwHost())
                        .client(facilityApi.createHttpClient());
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Gson parses any List-typed body with MeteredAreaConverter, an inner-class
                // instance bound to this facilityApi.
                gsonBuilder.registerTypeAdapter(List.class, facilityApi.new MeteredAreaConverter());
                Retrofit retrofit = builder
                        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                        .build();

                // The geometry query joins four coordinates with "|", south-west corner first,
                // longitude before latitude.
                pendingCall = retrofit.create(RetrofitService.class)
                        .getStreetGeometry(bounds.southwest.longitude + "|" + bounds.southwest.latitude + "|" + bounds.northeast.longitude + "|" + bounds.northeast.latitude, "onstreet", AppConfig.publisherId, 20);
                // For a south-west corner at latitude 10, longitude 20 and a north-east corner at
                // latitude 11, longitude 21, the query reads "20.0|10.0|21.0|11.0". The reply
                // arrives later in MeteredAreaCallback.
                pendingCall.enqueue(new MeteredAreaCallback(activity));
            } else {
                log.trace("Metered Area is loaded already.");
            }
        } else {
            // The local pass uses the activity's stored bounds rather than a new calculation; with
            // meteredAreas empty, nothing is visible and every drawn polygon is removed.
            LatLngBounds currentLatLngBounds = activity.visibleBounds;
            List<MeteredArea> visibleMeteredAreas = new ArrayList<>();
            for (MeteredArea meteredArea : meteredAreas) {
                // An area is visible once any one of its vertices lies inside the bounds; break
                // keeps it from being added twice.
                for (LatLng point : meteredArea.getCoordinates()) {
                    if (currentLatLngBounds.contains(point)) {
                        visibleMeteredAreas.add(meteredArea);
                        break;
                    }
                }
            }

            if (drawnPolygons.size() != 0) {
                log.trace("Hide");
                // The iterator lets it.remove drop polygons during the loop without
                // ConcurrentModificationException.
                for (Iterator<Polygon> it = drawnPolygons.iterator(); it.hasNext(); ) {
                    Polygon polygon = it.next();
                    boolean isVisible = false;

                    for (MeteredArea meteredArea : visibleMeteredAreas) {
                        // Points are read back from the map object on every comparison.
                        List<LatLng> points = polygon.getPoints();

                        // List.equals compares vertices in order, so the same ring starting at
                        // another vertex counts as a different area.
                        if (points.equals(meteredArea.getCoordinates())) {
                            isVisible = true;
                            break;
                        }
                    }
                    if (!isVisible) {
                        polygon.remove();
                        it.remove();
                    }
                }
            }

            log.trace("Draw");
            for (MeteredArea meteredArea : visibleMeteredAreas) {
                boolean exists = false;

                if (drawnPolygons.size() != 0) {
                    for (Polygon loadedPolygon : drawnPolygons) {
                        List<LatLng> points = loadedPolygon.getPoints();
                        // Polygons kept by the hide pass set exists, so a visible area is not
                        // drawn a second time.
                        if (points.equals(meteredArea.getCoordinates())) {
                            exists = true;
                            break;
                        }
                    }
                }

                if (!exists) {
                    PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.addAll(meteredArea.getCoordinates());

                    Resources resources = activity.getResources();

                    polygonOptions.fillColor(resources.getColor(R.color.metered_area_red_light));

                    Polygon polygon = activity.googleMap.addPolygon(polygonOptions);
                    int strokeColor = resources.getColor(R.color.metered_area_red_dark);
                    polygon.setStrokeColor(strokeColor);
                    // One dp in pixels, so the stroke is 3 pixels wide at density 3.0.
                    float strokeWidth = 1 * AppConfig.onePixelDp;
                    polygon.setStrokeWidth(strokeWidth);
                    drawnPolygons.add(polygon);
                }
            }
        }
    }
}
