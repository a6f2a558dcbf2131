/*
 * Supplies the parent filter class with four meter filters and no icons, ids 1 to 4 paired by
 * position with their labels, for example id 2 with filter_metered.
 */
package app.ui.fragments;

import android.widget.CheckBox;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.ParkableFiltersFragment;

import app.parkings.ParkingPrefs;

import java.util.ArrayList;
import java.util.List;

public class MeterFiltersFragment extends ParkableFiltersFragment {

    public List<Integer> filterIds = new ArrayList<Integer>() {{
        add(1);
        add(2);
        add(3);
        add(4);
    }};

    public List<Integer> filterLabels = new ArrayList<Integer>() {{
        add(R.string.filter_free);
        add(R.string.filter_metered);
        add(R.string.filter_overnight);
        add(R.string.filter_residential);
    }};

    @Override
    public List<Integer> getFilterIds() {
        return filterIds;
    }

    @Override
    public List<Integer> getFilterTitles() {
        return filterLabels;
    }

    @Override
    public void refresh() {
        // Flips each box whose id is stored in meterParkingFilters, so an already checked box
        // becomes unchecked, and a second call restores the earlier state.
        for (int i = 0; i < ParkingPrefs.meterParkingFilters.length; i++) {
            CheckBox checkBox = checkBoxes.get(ParkingPrefs.meterParkingFilters[i]);
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    @Override
    public List<Integer> getFilterIcons() {
        return null;
    }

}
