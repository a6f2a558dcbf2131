/*
 * Supplies the parent filter class with the amenity filters for lots: three parallel lists of ids,
 * icon drawables and label strings. refresh checks boxes using the lot filter ids saved in
 * ParkingPrefs. The getters return the same list instances on every call, so changes made through
 * them stay in the fragment.
 */
package app.ui.fragments;

import android.widget.CheckBox;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.ParkableFiltersFragment;

import app.parkings.ParkingPrefs;

import java.util.ArrayList;
import java.util.List;

public class AmenityFiltersFragment extends ParkableFiltersFragment {

    /**
     * The three lists each hold 26 entries and line up by position; index 1 pairs id 18 with the
     * amenity_ccaccepted icon and the cc_accepted label. Index 0 (id 223, label opened) and the
     * last eight positions have a null icon. Double-brace initialization makes each list an
     * anonymous ArrayList subclass tied to this fragment instance.
     */
    public List<Integer> amenityIcons = new ArrayList<Integer>() {{
        add(null);
        add(R.drawable.amenity_ccaccepted);
        add(R.drawable.amenity_ev_charger);
        add(R.drawable.amenity_handicapped);
        add(R.drawable.amenity_shutle);
        add(R.drawable.amenity_validation);
        add(R.drawable.amenity_zipcar);
        add(R.drawable.amenity_carwash);

        add(R.drawable.amenity_covered);
        add(R.drawable.amenity_venue_official);
        add(R.drawable.amenity_in_out);
        add(R.drawable.amenity_247);
        add(R.drawable.amenity_7ftclearence);
        add(R.drawable.amenity_tailgating_permitted);
        add(R.drawable.amenity_unobstructed);
        add(R.drawable.amenity_printed_pass);
        add(R.drawable.amenity_rv_parking);
        add(R.drawable.amenity_restrooms);
        add(null);
        add(null);
        add(null);
        add(null);
        add(null);
        add(null);
        add(null);
        add(null);
    }};

    public List<Integer> amenityIds = new ArrayList<Integer>() {{
        // Ids are not in numeric order, so an id is not its position: position 2 holds 4.
        add(223);
        add(18);
        add(4);
        add(7);
        add(6);
        add(8);
        add(3);
        add(5);
        add(9);
        add(17);
        add(11);
        add(10);
        add(19);
        add(15);
        add(13);
        add(12);
        add(14);
        add(16);
        add(20);
        add(21);
        add(22);
        add(23);
        add(24);
        add(25);
        add(26);
        add(27);
    }};

    public List<Integer> amenityLabels = new ArrayList<Integer>() {{
        add(R.string.opened);
        add(R.string.cc_accepted);
        add(R.string.ev_charger);
        add(R.string.handicapped_spaces);
        add(R.string.airport_shuttle);
        add(R.string.validation);
        add(R.string.zip_car);
        add(R.string.car_wash);

        add(R.string.covered_parking);
        add(R.string.venue_official);
        add(R.string.in_out);
        add(R.string.open247);
        add(R.string.over7ft_clearance);
        add(R.string.tailgating_permitted);
        add(R.string.unobstructed);
        add(R.string.printed_pass_required);
        add(R.string.rv_parking);
        add(R.string.restrooms);
        add(R.string.women_family_parking);
        add(R.string.semi_parking);
        add(R.string.video_monitoring);
        add(R.string.bicycle_parking);
        add(R.string.onsite_elevator);
        add(R.string.parking_lighting);
        add(R.string.pay_and_display);
        add(R.string.guidance_system);
    }};

    @Override
    public List<Integer> getFilterIds() {
        return amenityIds;
    }

    @Override
    public List<Integer> getFilterIcons() {
        return amenityIcons;
    }

    @Override
    public List<Integer> getFilterTitles() {
        return amenityLabels;
    }

    /**
     * Only ever checks boxes: a box whose id is absent from lotParkingFilters keeps whatever state
     * it had. lotParkingFilters is read without a null check, so ParkingPrefs must have loaded
     * first; after loading it is at least an empty array, which checks nothing.
     */
    @Override
    public void refresh() {
        // This checks each box whose id is stored in lotParkingFilters, so repeated calls give
        // the same result. Every stored id is expected to have a box in
        // checkBoxes.
        for (int i = 0; i < ParkingPrefs.lotParkingFilters.length; i++) {
            CheckBox checkBox = checkBoxes.get(ParkingPrefs.lotParkingFilters[i]);
            checkBox.setChecked(true);
        }
    }
}
