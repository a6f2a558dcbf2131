/*
 * Maps layout resource ids to generated data-binding classes for the data-binding library. The
 * single-view getDataBinder first translates the resource id to a small internal id through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * "layout/<name>_0" form and constructs the matching binding; unknown layouts give null. The
 * view-array overload, getLayoutId and convertBrIdToString resolve nothing, and
 * collectDependencies adds the base-adapters mapper as a dependency.
 */
package app.support;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

import app.databinding.SearchBarBindingImpl;
import app.databinding.DateEntryBindingImpl;
import app.databinding.HoursItemBindingImpl;
import app.databinding.ImageRemoveBindingImpl;
import app.databinding.PaymentIdBindingImpl;
import app.databinding.PhoneBindingImpl;
import app.databinding.PhotoItemBindingImpl;
import app.databinding.RateBindingImpl;
import app.databinding.ReservationPointsItemBindingImpl;
import app.databinding.RatingBindingImpl;
import app.databinding.ReviewsBindingImpl;
import app.databinding.SimpleLayoutBindingImpl;
import app.databinding.DescriptionBindingImpl;
import app.databinding.AmenityBindingImpl;
import app.databinding.IntentChooserBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class ViewBinderMapper extends DataBinderMapper  {
    /**
     * Internal ids run from 1 to 15 and start above 0 because SparseIntArray.get returns 0 for a
     * missing key, which getDataBinder treats as an unknown layout.
     */
    private static final int LAYOUT_ACTIONBAR = 1;
    private static final int LAYOUT_CHOOSENIMAGE = 2;
    private static final int LAYOUT_HOURSROW = 3;
    private static final int LAYOUT_INTENTCHOOSER = 4;
    private static final int LAYOUT_NOTEITEM = 5;
    private static final int LAYOUT_PARKINGAMENITYLAYOUT = 6;
    private static final int LAYOUT_PAYMENTIDITEM = 7;
    private static final int LAYOUT_PHONEROW = 8;
    private static final int LAYOUT_PHOTOLAYOUT = 9;
    private static final int LAYOUT_RATEROW = 10;
    private static final int LAYOUT_RESERVATIONPRODUCTPRICEPOINT = 11;
    private static final int LAYOUT_REVIEW = 12;
    private static final int LAYOUT_REVIEWSLAYOUT = 13;
    private static final int LAYOUT_SPLASHSCREENLAYOUT = 14;
    private static final int LAYOUT_UPDATELAYOUT = 15;

    /**
     * The initial capacity of 15 matches the fifteen entries filled below; the array is public and
     * mutable, so any code can add mappings.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);
    static {
        // Which binding class each entry builds is decided in getDataBinder, not here, so adding a
        // layout needs a new constant, a line here and a switch case.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.action_bar, LAYOUT_ACTIONBAR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.choosen_image, LAYOUT_CHOOSENIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hours_row, LAYOUT_HOURSROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.intent_chooser, LAYOUT_INTENTCHOOSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.note_item, LAYOUT_NOTEITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.parking_amenity_layout, LAYOUT_PARKINGAMENITYLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paymentid_item, LAYOUT_PAYMENTIDITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.phone_row, LAYOUT_PHONEROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.photo_layout, LAYOUT_PHOTOLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rate_row, LAYOUT_RATEROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reservation_product_price_point, LAYOUT_RESERVATIONPRODUCTPRICEPOINT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.review, LAYOUT_REVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reviews_layout, LAYOUT_REVIEWSLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.splash_screen_layout, LAYOUT_SPLASHSCREENLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.update_layout, LAYOUT_UPDATELAYOUT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // R.layout.hours_row yields 3, while a layout not put in the table yields 0 and falls
        // through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is checked only for known layouts, so an unknown layout with an untagged
            // view still returns null without throwing.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No default case is needed, since every internal id stored in the table above has a
            // case, and each case either returns or throws.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIONBAR: {
                    // The tag must equal the literal exactly, so a non-String tag or any other
                    // suffix fails; calling equals on the literal also works for any tag type.
                    if ("layout/action_bar_0".equals(tag)) {
                        return new SearchBarBindingImpl(bindingComponent, view);
                    }
                    // A known layout with the wrong tag throws instead of returning null, so
                    // callers see the mismatch at bind time.
                    throw new IllegalArgumentException("The tag for action_bar is invalid. Received: " + tag);
                }
                case  LAYOUT_CHOOSENIMAGE: {
                    // Binding class names here do not follow the layout names, so only these cases
                    // fix which class each layout gets.
                    if ("layout/choosen_image_0".equals(tag)) {
                        return new ImageRemoveBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for choosen_image is invalid. Received: " + tag);
                }
                case  LAYOUT_HOURSROW: {
                    if ("layout/hours_row_0".equals(tag)) {
                        return new HoursItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for hours_row is invalid. Received: " + tag);
                }
                case  LAYOUT_INTENTCHOOSER: {
                    if ("layout/intent_chooser_0".equals(tag)) {
                        return new IntentChooserBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for intent_chooser is invalid. Received: " + tag);
                }
                case  LAYOUT_NOTEITEM: {
                    if ("layout/note_item_0".equals(tag)) {
                        return new DescriptionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for note_item is invalid. Received: " + tag);
                }
                case  LAYOUT_PARKINGAMENITYLAYOUT: {
                    if ("layout/parking_amenity_layout_0".equals(tag)) {
                        return new AmenityBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for parking_amenity_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_PAYMENTIDITEM: {
                    if ("layout/paymentid_item_0".equals(tag)) {
                        return new PaymentIdBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for paymentid_item is invalid. Received: " + tag);
                }
                case  LAYOUT_PHONEROW: {
                    if ("layout/phone_row_0".equals(tag)) {
                        return new PhoneBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for phone_row is invalid. Received: " + tag);
                }
                case  LAYOUT_PHOTOLAYOUT: {
                    if ("layout/photo_layout_0".equals(tag)) {
                        return new PhotoItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for photo_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_RATEROW: {
                    if ("layout/rate_row_0".equals(tag)) {
                        return new RateBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for rate_row is invalid. Received: " + tag);
                }
                case  LAYOUT_RESERVATIONPRODUCTPRICEPOINT: {
                    if ("layout/reservation_product_price_point_0".equals(tag)) {
                        return new ReservationPointsItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for reservation_product_price_point is invalid. Received: " + tag);
                }
                case  LAYOUT_REVIEW: {
                    if ("layout/review_0".equals(tag)) {
                        return new RatingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for review is invalid. Received: " + tag);
                }
                case  LAYOUT_REVIEWSLAYOUT: {
                    if ("layout/reviews_layout_0".equals(tag)) {
                        return new ReviewsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for reviews_layout is invalid. Received: " + tag);
                }
                // As in every case, only the _0 tag variant is accepted, and any other tag reaches
                // the throw below.
                case  LAYOUT_SPLASHSCREENLAYOUT: {
                    if ("layout/splash_screen_layout_0".equals(tag)) {
                        return new SimpleLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for splash_screen_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_UPDATELAYOUT: {
                    if ("layout/update_layout_0".equals(tag)) {
                        return new DateEntryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for update_layout is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from the table, because every known id has either
        // returned or thrown above.
        return null;
    }

    /**
     * Overload for layouts whose root is several views; none of the fifteen layouts is built here,
     * so it only validates the first view's tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        // A null or empty array returns null before any lookup, so view[0] below is never read out
        // of range.
        if(view == null || view.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // Only view[0]'s tag is checked; the other views in the array are not examined.
        if (localizedLayoutId > 0 && view[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        // A tagged view of a known layout also returns null, as does any unknown layout.
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The result always holds exactly one base-adapters mapper, matching the capacity of 1.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base-adapters mapper comes from the androidx data-binding library.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Layouts are found by their id alone, and no layout binds a variable.
     */
    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for every tag, including known tags such as "layout/review_0".
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for every localId, so no id is given a name.
        return null;
    }
}
