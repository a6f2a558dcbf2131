/*
 * Receives the metered-area response from Retrofit, stores the areas in MeteredAreaOverlay's
 * shared list, and redraws the map locally from that list.
 */
package app.support;

import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.MeteredArea;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final  class MeteredAreaCallback  implements Callback<List<MeteredArea>> {

    public final MapActivity activity;

    public MeteredAreaCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<List<MeteredArea>> call, Throwable t) {
        // Failures are only logged; the stored areas and drawn polygons stay as they were.
        MeteredAreaOverlay.log.trace("Metered Area - " + t.getMessage());
    }

    @Override
    public void onResponse(Call<List<MeteredArea>> call, Response<List<MeteredArea>> response) {
        List<MeteredArea> areas = response.body();
        // A null body leaves the previous areas in place, but the redraw below still runs against
        // them.
        if (areas != null) {
            MeteredAreaOverlay.meteredAreas.clear();
            MeteredAreaOverlay.meteredAreas.addAll(areas);
        }
        MeteredAreaOverlay.log.trace("Metered areas = " + MeteredAreaOverlay.meteredAreas.size());
        MeteredAreaOverlay.updateMeteredAreas(activity, false);
    }
}
