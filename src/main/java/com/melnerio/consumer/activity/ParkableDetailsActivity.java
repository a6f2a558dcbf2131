/*
 * Shows the detail screen for one parking place, either a Facility or a Meter, taken from the
 * launching intent's extras or fetched over the network by lot id. onCreate picks the source,
 * sizes the thumbnail arrays and calls showLotDetails. showLotDetails fills every section from the
 * Parkable and starts one LoadThumbTask per image; facilities then go through updateReserveButton,
 * whose product request and ReserveCheckTask enable reserving only when the user's email is
 * confirmed. Loaded bitmaps land in thumbBitmaps by index, and createThumbAdapter turns the
 * non-null ones into pager fragments. The shared MelnerioChooser overlay serves both sharing and
 * dialing, and it is closed by an outside touch or the back key.
 */
package com.melnerio.consumer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.facility.FacilityReview;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.MelnerioChooser;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.RobotoButton;

import app.support.AnalyticsEvents;
import app.support.AppConfig;
import app.facility.FacilityApi;
import app.databinding.AmenityBinding;
import app.databinding.DescriptionBinding;
import app.databinding.PaymentTextBinding;
import app.databinding.RateBinding;
import app.databinding.RatingBinding;
import app.databinding.TextPairBinding;
import app.ui.listeners.AdapterRefreshRunnable;
import app.ui.listeners.AmenityChoiceListener;
import app.ui.listeners.AmenitySortComparator;
import app.ui.listeners.DialogDismissListener;
import app.ui.listeners.TitleScrollListener;
import app.parkings.ParkingPrefs;
import app.location.AnalyticsTracker;
import app.location.ApiRequest;
import app.location.LocationTracker;
import app.location.ToastUtils;

import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.BufferedInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkableDetailsActivity extends MelnerioActivity {

    /**
     * Filled from the payment_types string array in onCreate before showLotDetails reads it; its
     * order fixes the order in which payment methods are listed, and a type missing from it is
     * never shown.
     */
    public static String[] paymentTypes;
    /**
     * Replaced with a fresh User on every onResume and again in ReserveCheckTask.onSuccess, so it
     * holds the profile state read at those moments.
     */
    public static User currentUser;
    public final Logger logger = LoggerFactory.getLogger(ParkableDetailsActivity.class);
    /**
     * One slot per image URI, in URI order. A slot stays null until its LoadThumbTask finishes,
     * and stays null when loading fails or is skipped; createThumbAdapter leaves null slots out.
     */
    public Bitmap[] thumbBitmaps;
    // UI fields
    @BindView(R.id.root_container)
    public RelativeLayout mainProgressContainer;
    @BindView(R.id.content_scroll_view)
    public NestedScrollView contentScrollView;
    @BindView(R.id.parking_details_thumb_pager)
    public ViewPager pager;
    @BindView(R.id.parking_details_full_pager)
    public ViewPager fullPager;
    @BindView(R.id.full_pager_wrapper)
    public RelativeLayout fullPagerWrapper;

    @BindView(R.id.parking_details_thumb_progress)
    public ProgressBar thumbProgress;
    @BindView(R.id.reserve_button)
    public RobotoButton reserveBtn;
    @BindView(R.id.reserve_button_pb)
    public ProgressBar reserveBtnProgress;
    @BindView(R.id.reserve_button_divider)
    public View reserveButtonDivider;
    @BindView(R.id.reserve_button_layout)
    public RelativeLayout reserveLayout;
    @BindView(R.id.more_reviews_button)
    public RobotoButton moreReviews;
    @BindView(R.id.add_review_button_divider)
    public View addReviewButtonDivider;
    @BindView(R.id.parking_call_by_phone_wrapper)
    public LinearLayout phonesWrapper;
    @BindView(R.id.parking_call_by_phone_arrow)
    public ImageView phonesArrow;
    @BindView(R.id.parking_details_parking_name)
    public TextView parkingNameTxt;
    @BindView(R.id.parking_details_address)
    public TextView addressTxt;
    @BindView(R.id.parking_status_header)
    public RelativeLayout occupancyHolder;
    @BindView(R.id.parking_status_label)
    public RelativeLayout occupancyLabel;
    @BindView(R.id.parking_status)
    public TextView occupancyTxt;
    @BindView(R.id.parking_payment_methods_header)
    public RelativeLayout pmtTypesHeader;
    @BindView(R.id.parking_payment_methods)
    public TextView paymentMethodsTxt;
    @BindView(R.id.parking_payment_methods_wrapper)
    public RelativeLayout paymentMethodsWrapper;
    @BindView(R.id.parking_details_directions_layout)
    public ImageView directionsArrow;
    @BindView(R.id.parking_rates_title)
    public RelativeLayout ratesTitle;
    @BindView(R.id.parking_rates_wrapper)
    public LinearLayout ratesWrapper;
    @BindView(R.id.parking_surface_type_title)
    public RelativeLayout surfaceTypeTitle;
    @BindView(R.id.parking_surface_wrapper)
    public RelativeLayout surfaceTypeWrapper;
    @BindView(R.id.parking_reviews_header)
    public RelativeLayout reviewHeader;
    @BindView(R.id.parking_reviews_section)
    public CardView reviewsSection;
    @BindView(R.id.parking_reviews_wrapper)
    public LinearLayout reviewsWrapper;
    @BindView(R.id.parking_surface_type)
    public TextView surfaceTypeTxt;
    @BindView(R.id.parking_details_hours_header)
    public RelativeLayout hoursHeader;
    @BindView(R.id.parking_details_hours_wrapper)
    public LinearLayout hoursWrapper;
    @BindView(R.id.parking_note_header)
    public RelativeLayout noteHeader;
    @BindView(R.id.parking_note_section)
    public CardView notesSection;
    @BindView(R.id.parking_note_wrapper)
    public LinearLayout notesWrapper;
    @BindView(R.id.pay_system_id_header)
    public RelativeLayout paymentIdHeader;
    @BindView(R.id.pay_system_id_section)
    public CardView paymentIdSection;
    @BindView(R.id.pay_system_id_wrapper)
    public LinearLayout paymentIdWrapper;
    @BindView(R.id.amenities_header)
    public RelativeLayout amenitiesHeader;
    @BindView(R.id.amenities_wrapper)
    public LinearLayout amenitiesWrapper;
    @BindView(R.id.update_parking)
    public LinearLayout updateLotWrapper;
    @BindView(R.id.update_lot_arrow)
    public ImageView updateLotArrow;

    /**
     * Looked up in onCreate; its visible flag decides whether an outside touch or the back key
     * closes the overlay instead of reaching the screen underneath.
     */
    public MelnerioChooser chooser;

    /**
     * Always the same object as either meter or facility, so code that needs only common Parkable
     * data reads this field.
     */
    public Parkable parkable;
    /**
     * Set only when the intent carries a meter bundle; null on the facility paths.
     */
    public Meter meter;
    /**
     * Set on the lot id and facility bundle paths and null for meters; updateReserveButton does
     * nothing while it is null.
     */
    public Facility facility;

    public FacilityApi lotService;
    /**
     * Parallel to thumbBitmaps and sized with it in onCreate; showLotDetails stores task i in slot
     * i.
     */
    public LoadThumbTask[] thumbTasks;

    public MenuItem shareItem;

    public AnalyticsTracker analytics;
    @BindView(R.id.appbar)
    public AppBarLayout appbar;
    @BindView(R.id.collapsing_toolbar)
    public CollapsingToolbarLayout collapsingToolbar;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked. A press outside the chooser's visible rectangle hides
        // the chooser and returns true, so the touch is swallowed and does not also reach the view
        // under it; presses inside it, later move or up events, and every touch while the chooser
        // is hidden pass on normally.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(chooser.visible) {
                Rect rect = new Rect();
                chooser.intentChooserView.getGlobalVisibleRect(rect);

                if(!rect
                        .contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    chooser.hideChooser();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Fills every section from parkable. It needs parkable, the matching meter or facility field,
     * thumbTasks sized to the image list and the static paymentTypes all set beforehand, which
     * both onCreate paths and the fetch callback do. Rows are appended to the wrappers without
     * clearing them first.
     */
    public final void showLotDetails() {

        logger.trace("Lot\\Meter id=" + parkable.id);

        // Swaps the progress container for the content, which ends the loading state that onCreate
        // shows while a lot id is being fetched.
        mainProgressContainer.setVisibility(View.GONE);
        contentScrollView.setVisibility(View.VISIBLE);

        String parkableTitleMessage = parkable.getTitle();
        // Installs the toolbar only if no action bar exists yet. The title is left empty because
        // TitleScrollListener receives the title text and reacts to the app bar's scroll offset.
        if(getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        appbar.addOnOffsetChangedListener(new TitleScrollListener(this, parkableTitleMessage));

        ToastUtils.setStatusBarColor(this, android.R.color.transparent, false);

        // Meters always load from thumbsUri; facilities prefer lotImageUris and fall back to
        // thumbsUri only when there are no lot images, the same rule onCreate used to size
        // thumbTasks. Each task gets its slot index so its bitmap returns to the right place.
        if(parkable instanceof Meter) {
            for(int i = 0; i < parkable.thumbsUri.length; i++) {
                thumbTasks[i] = new LoadThumbTask(i);
                // The array is passed as the single varargs argument, so doInBackground receives
                // it directly as a String[] and reads the URI at index 0.
                thumbTasks[i].execute(new String[]{parkable.thumbsUri[i]});
            }
        } else if(parkable instanceof Facility) {
            if(facility.lotImageUris.length != 0) {
                for(int i = 0; i < facility.lotImageUris.length; i++) {
                    thumbTasks[i] = new LoadThumbTask(i);
                    if(facility.lotImageUris.length != 0) {
                        thumbTasks[i].execute(new String[]{facility.lotImageUris[i]});
                    }
                }
            } else {
                // In this branch parkable and facility are the same object, so the loop bound and
                // the array being read have the same length.
                for(int i = 0; i < parkable.thumbsUri.length; i++) {
                    thumbTasks[i] = new LoadThumbTask(i);
                    if(facility.thumbsUri.length != 0) {
                        thumbTasks[i].execute(new String[]{facility.thumbsUri[i]});
                    }
                }
            }
        }

        // When the name is empty or equals the first line of the normalized raw address, and the
        // normalized main address has exactly two lines, those two lines become the title and the
        // address; otherwise the name is the title and the whole normalized main address goes
        // below it. An empty name with a main address of "Lot A" and "Riverside" shows title "Lot
        // A" over "Riverside"; with three lines the empty name is shown.
        String normalizedFacilityAddress = ToastUtils.normalize((parkable.mainAddress()));
        String[] rawFacilityAddressSubCount = ToastUtils.normalize(parkable.address).split("\n");
        String[] normalizedFacilityAddressSubCount = normalizedFacilityAddress.split("\n");
        if(rawFacilityAddressSubCount.length > 0 &&
                normalizedFacilityAddressSubCount.length == 2 &&
                (parkable.name.equals(rawFacilityAddressSubCount[0]) ||
                        parkable.name.length() == 0)) {
            parkingNameTxt.setText(normalizedFacilityAddressSubCount[0]);
            addressTxt.setText(normalizedFacilityAddressSubCount[1]);
        } else {
            parkingNameTxt.setText(parkable.name);
            addressTxt.setText(normalizedFacilityAddress);
        }

        // Applied after the title is chosen, so the restricted suffix follows either title source;
        // the type comparison ignores case.
        if(parkable.type.equalsIgnoreCase("Restricted")) {
            parkingNameTxt.setText(parkingNameTxt.getText().toString() +
                    " (" + getString(R.string.restricted) + ")");
        }

        if(parkable instanceof Facility) {
            // Payment system ids belong only to meters, so a facility hides all three parts of
            // that section.
            paymentIdHeader.setVisibility(View.GONE);
            paymentIdSection.setVisibility(View.GONE);
            paymentIdWrapper.setVisibility(View.GONE);


            String strSurfaceType = null;
            // A null or empty format leaves the surface type section at its layout visibility.
            if(facility.format != null && !facility.format.isEmpty()) {
                strSurfaceType = facility.format;
            }
            if(strSurfaceType != null) {
                surfaceTypeWrapper.setVisibility(View.VISIBLE);
                surfaceTypeTitle.setVisibility(View.VISIBLE);
                surfaceTypeTxt.setText(strSurfaceType);
            }

            // The phone row appears only when phone_no exists; the call dialog and dialPhoneNumber
            // index into that array.
            if(facility.phone_no != null) {
                phonesWrapper.setVisibility(View.VISIBLE);
            }

            // Shows at most the first three reviews; with more than three the more reviews button
            // appears, and with no reviews the add-review divider is shown instead.
            if((facility.reviews != null) && (facility.reviews.length > 0)) {
                int reviewsToShow = facility.reviews.length;
                if(facility.reviews.length > 3) {
                    reviewsToShow = 3;
                }
                for(int idx = 0; idx < reviewsToShow; idx++) {
                    final FacilityReview review = facility.reviews[idx];
                    final LinearLayout layout = reviewsWrapper;

                    // Review dates arrive as year-month-day, a literal T and hour:minute, and are
                    // shown as day-month-year. A date that fails to parse leaves the date text
                    // unset and only prints the stack trace.
                    final SimpleDateFormat inputDtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                    final SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                    final RatingBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                            R.layout.review, null, false);

                    final LayerDrawable drawable = (LayerDrawable) binding.reviewsScore.getProgressDrawable();
                    // Before API 21 only layer 2 of the rating bar's layer drawable gets the star
                    // color through a color filter; from API 21 on the whole layer drawable is
                    // tinted.
                    if(Build.VERSION.SDK_INT < 21) {
                        drawable.getDrawable(2)
                                .setColorFilter(getResources().getColor(R.color.reservation_star_rating),
                                        PorterDuff.Mode.SRC_ATOP);
                    } else {
                        drawable.setTint(getResources().getColor(R.color.reservation_star_rating));
                    }

                    binding.reviewsScore.setRating(review.stars);
                    binding.author.setText(review.author);
                    binding.description.setText(review.description);
                    try {
                        binding.date.setText(outputDateFormat.format(inputDtFormat.parse(review.date)));
                    } catch(ParseException e) {
                        e.printStackTrace();
                    }

                    layout.addView(binding.getRoot());

                }
                if(facility.reviews.length > 3) {
                    moreReviews.setVisibility(View.VISIBLE);
                }
            } else {
                addReviewButtonDivider.setVisibility(View.VISIBLE);
            }

            //Displays Note... title and section if present
            String note = facility.note;
            // A note adds one row; the child count check after that hides the header, card and
            // wrapper together whenever no row was added.
            if(note == null || note.length() == 0) {
                noteHeader.setVisibility(View.GONE);
                notesSection.setVisibility(View.GONE);
            }

            if(facility.note != null && facility.note.length() > 0) {
                final LinearLayout layout = notesWrapper;

                final String currentNote = facility.note;

                final DescriptionBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                        R.layout.note_item, null, false);

                binding.description.setText(currentNote);

                layout.addView(binding.getRoot());

            }
            //hide Notes title/section if its empty
            if(notesWrapper.getChildCount() == 0) {
                noteHeader.setVisibility(View.GONE);
                notesSection.setVisibility(View.GONE);
                notesWrapper.setVisibility(View.GONE);
            }


        } else {

            //for Meter or other parkable objects
            noteHeader.setVisibility(View.GONE);
            // Meters have no notes or reviews, so both sections are hidden outright.
            notesSection.setVisibility(View.GONE);
            notesWrapper.setVisibility(View.GONE);
            reviewHeader.setVisibility(View.GONE);
            reviewsSection.setVisibility(View.GONE);
        }

        if(parkable instanceof Meter) {
            // Payment ids come from the meter's selected segment, one "company - id" row each.
            // With no selected segment the section keeps its layout visibility.
            Meter.Segment selectedSegment = ((Meter) parkable).getSelectedSegment();
            if(selectedSegment != null) {
                if(selectedSegment.paymentIds == null || selectedSegment.paymentIds.size() == 0) {
                    paymentIdHeader.setVisibility(View.GONE);
                    paymentIdSection.setVisibility(View.GONE);
                }
                //Displays Payment System ID title and section if present
                if(selectedSegment.paymentIds != null && selectedSegment.paymentIds.size() > 0) {
                    for(int idx = 0; idx < selectedSegment.paymentIds.size(); idx++) {
                        final LinearLayout layout = paymentIdWrapper;

                        final Meter.Segment.PaymentID currentPayment = selectedSegment.paymentIds.get(idx);

                        final PaymentTextBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                                R.layout.paymentid_item, null, false);

                        binding.text.setText(currentPayment.company + " - " + currentPayment.id);

                        layout.addView(binding.getRoot());

                    }
                }
                //hide payment system title/section if its empty
                if(paymentIdWrapper.getChildCount() == 0) {
                    paymentIdHeader.setVisibility(View.GONE);
                    paymentIdSection.setVisibility(View.GONE);
                    paymentIdWrapper.setVisibility(View.GONE);
                }
            }
        }

        // Only the occupancy header depends on the open state; the percentage text below is set
        // whenever occupancy data exists.
        if(parkable.isOpen()) {
            occupancyHolder.setVisibility(View.VISIBLE);
            occupancyLabel.setVisibility(View.VISIBLE);
        }

        // Availability is 100 minus occPct, so 35 percent occupied shows 65; an occPct of -1 is
        // treated as full and shows 0.
        if(parkable.haveOccupancy) {
            occupancyTxt
                    .setText(String.valueOf(100 - (parkable.occPct == -1 ? 100 : parkable.occPct)) + getString(R.string.percent_available));
        }

        // Collects the known payment types into the payment methods text

        String allTypes = "";
        // 1 while the previous rate entry failed to match, telling the next iteration to prepend
        // that entry.
        int offset = 0;
        // Payment methods are filled only inside this branch; with no rates the payment methods
        // wrapper and the rates title are both hidden.
        if(parkable.getRates() != null) {
            ratesWrapper.setVisibility(View.VISIBLE);

            // Group 1 is everything before the first "(" and group 3 the text inside the
            // parentheses. The whole cost must match, so a leading "(", an unclosed "(" or text
            // after ")" makes it fail.
            String rateCostPattern = "([^\\(]+)(\\(([^\\)]+)\\))?"; // title with an optional parenthesized fine print
            Pattern pCost = Pattern.compile(rateCostPattern);
            for(int rIdx = 0; rIdx < parkable.getRates().length; rIdx++) {
                String[] subRate;
                // A previous entry that failed is glued directly onto this one with no separator
                // before splitting: "$5 (max" followed by "2h): Hourly" becomes "$5 (max2h):
                // Hourly". Only the single previous raw entry is prepended, never earlier ones.
                if(offset != 0) {
                    subRate = (parkable.getRates()[rIdx - 1] + parkable.getRates()[rIdx])
                            .split(":");
                } else {
                    subRate = parkable.getRates()[rIdx].split(":");
                }

                String rateCost = "";
                String rateDesc = "";
                // All parts but the last, rejoined with colons, form the cost, and the last part
                // is the description: "$5 (max 2h): Hourly" gives cost "$5 (max 2h)" and
                // description "Hourly", while "Early: 6:30: $10" gives "Early: 6:30" and "$10".
                // Without a colon the whole entry is the cost and the description stays empty.
                if(subRate.length > 1) {
                    StringBuilder costBuilder = new StringBuilder();
                    for(int s = 0; s < subRate.length - 1; s++) {
                        costBuilder.append(subRate[s]);
                        if(s != subRate.length - 2) {
                            costBuilder.append(":");
                        }
                    }
                    rateCost = costBuilder.toString().trim();
                    rateDesc = subRate[subRate.length - 1].trim();
                } else {
                    rateCost = subRate[0].trim();
                }

                // Splits the rate title from its parenthesized fine print; an unmatched rate is joined with the next one
                Matcher m = pCost.matcher(rateCost);
                // An unmatched cost adds no row and sets offset so the next entry retries joined
                // to it; an unmatched last entry adds no row at all.
                if(!m.matches()) {
                    offset = 1;
                    continue;
                } else {
                    offset = 0;
                }
                // For "$5 (max 2h)" group 1 is "$5 " with its trailing space and group 3 is "max
                // 2h"; without parentheses group 3 is null and the fine print view is hidden.
                String rateTitleTxt = m.group(1);
                String ratingFinePrintTxt = m.group(3);

                final LinearLayout layout = ratesWrapper;

                final RateBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                        R.layout.rate_row, null, false);

                binding.rateCost.setText(rateTitleTxt);
                binding.rateText.setText(rateDesc);
                if(ratingFinePrintTxt == null) {
                    binding.rateFinePrint.setVisibility(View.GONE);
                } else {
                    binding.rateFinePrint.setText(ratingFinePrintTxt);
                }

                layout.addView(binding.getRoot());
            }

            if(parkable.paymentTypes != null) {
                // Two incoming spellings are mapped to the names used in the payment_types array,
                // and the set drops duplicates. The outer loop over the array then fixes both
                // which types appear and their order: if the array lists Cash before PayByPhone,
                // input "Pay by Phone" and "Cash" gives "Cash, PayByPhone".
                HashSet<String> strPaymentTypes = new HashSet<>();
                for(final String paymentType : parkable.paymentTypes) {
                    if(paymentType.equals("Debit card")) {
                        strPaymentTypes.add("Debit");
                    } else if(paymentType.equals("Pay by Phone")) {
                        strPaymentTypes.add("PayByPhone");
                    } else {
                        strPaymentTypes.add(paymentType);
                    }
                }
                for(int j = 0; j < paymentTypes.length; j++) {
                    for(String type : strPaymentTypes) {

                        if(type.equalsIgnoreCase(paymentTypes[j])) {
                            if(allTypes.length() > 0) {
                                allTypes = allTypes.concat(", ");
                            }
                            allTypes = allTypes.concat(paymentTypes[j]);
                        }
                    }
                }
                pmtTypesHeader.setVisibility(View.VISIBLE);
                paymentMethodsTxt.setText(allTypes);
                // If no type matched, the header is hidden again right after being made visible,
                // together with the wrapper.
                if(allTypes.isEmpty()){
                    pmtTypesHeader.setVisibility(View.GONE);
                    paymentMethodsWrapper.setVisibility(View.GONE);
                }
            } else {
                pmtTypesHeader.setVisibility(View.GONE);
                paymentMethodsWrapper.setVisibility(View.GONE);
            }

        } else {
            paymentMethodsWrapper.setVisibility(View.GONE);
            ratesTitle.setVisibility(View.GONE);
        }

        //checks if we have hours to show
        if(parkable.timeHours != null) {
            // The hours section is shown even when timeHours is an empty array, just without rows.
            hoursWrapper.setVisibility(View.VISIBLE);
            hoursHeader.setVisibility(View.VISIBLE);

            //Populate hours by appropriated views
            for(final String currentHour : parkable.timeHours) {
                final LinearLayout layout = hoursWrapper;

                final TextPairBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                        R.layout.hours_row, null, false);

                // Each entry is split on colon-space. One part fills only the left column;
                // otherwise the loop leaves the second-to-last part on the left and the last part
                // goes right. "Mon-Fri: 8am-6pm" gives "Mon-Fri" and "8am-6pm", "A: B: C" gives
                // "B" and "C" and drops "A", and a time like 8:00 is not split because no space
                // follows its colon.
                String[] subStrings = currentHour.split(": ");

                if(subStrings.length == 1) {
                    binding.hoursCost.setText(subStrings[0]);
                } else {
                    String rateTxt = null;
                    for(int i = 0; i < subStrings.length - 1; i++) {
                        rateTxt = subStrings[i];
                    }

                    binding.hoursCost.setText(rateTxt);
                    binding.hoursName.setText(subStrings[subStrings.length - 1]);
                }

                layout.addView(binding.getRoot());

            }
        }

        if((parkable instanceof Facility) && (facility.amenities.size() > 0)) {
            // Sorts the facility's own amenity list in place before rows are built, so row order
            // follows AmenitySortComparator.
            Collections.sort(facility.amenities, new AmenitySortComparator(this));
            amenitiesHeader.setVisibility(View.VISIBLE);

            for(final Parkable.Amenity amenity : facility.amenities) {
                AmenityBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this),
                        R.layout.parking_amenity_layout, null, false);
                binding.amenityDescription.setText(amenity.name);

                // Amenity 2 carries a length, shown in feet and inches for the US locale, else in meters
                if(amenity.id == 2) {
                    // Only the exact US locale takes this branch. The value is read as inches,
                    // rounded to two decimals, then split by truncation into whole feet and
                    // remaining whole inches: 81.5 gives 6 feet 9 inches. Other locales round the
                    // metric value to two decimals, so 2.456 shows 2.46 meters. A missing value
                    // leaves just the name.
                    if(getResources().getConfiguration().locale.equals(Locale.US)) {
                        if(amenity.value != null && !amenity.value.isEmpty()) {
                            final double v = Math.round(Double.valueOf(amenity.value) * 100) / 100.0;
                            int f = (int) (v / 12);
                            int i = (int) (v % 12);
                            binding.amenityDescription.setText(amenity.name +
                                    " - " + f + " " + getString(R.string.feet) +
                                    " " + i + " " + getString(R.string.inches));
                        }
                    } else {
                        if(amenity.metric != null && !amenity.metric.isEmpty()) {
                            double metric = Math.round(Double.valueOf(amenity.metric) * 100) / 100.0;
                            binding.amenityDescription.setText(amenity.name + " - " + metric + " " + getString(R.string.meters));
                        }
                    }
                }

                // A result of 0 means no icon is known for this id, and the image stays unset.
                int itemId = facility.findAmenityResourseById(amenity.id, false);

                if(itemId != 0) {
                    binding.amenityImage.setImageResource(itemId);
                    binding.amenityImage.getDrawable()
                            .setColorFilter(new PorterDuffColorFilter(getResources()
                                    .getColor(R.color.amenity_porter), PorterDuff.Mode.MULTIPLY));
                }

                if(binding.getRoot() != null) {
                    amenitiesWrapper.addView(binding.getRoot());
                }
            }
        }

        // The three action arrows get the same multiply tint with the action arrow color.
        phonesArrow.getDrawable()
                .setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color
                        .action_arrow_icon), PorterDuff.Mode.MULTIPLY));
        directionsArrow.getDrawable()
                .setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color
                        .action_arrow_icon), PorterDuff.Mode.MULTIPLY));
        updateLotArrow.getDrawable()
                .setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color
                        .action_arrow_icon), PorterDuff.Mode.MULTIPLY));

        // Reports the screen load as a hit map through the application's Google Analytics tracker.
        Tracker tracker = ((MelnerioApplication) getApplication()).getTracker();
        HashMap<String, String> event = new HashMap<>();
        event.put("Parkable Details activity loaded", AnalyticsEvents.facilityDetailsScreen);
        tracker.send(event);

    }

    /**
     * Each phone_no entry is expected as a label, a colon and a number; the dial URI uses only the
     * part after the first colon, so "Main:123" dials tel:123. phoneNum must be a valid index into
     * that array.
     */
    public static void dialPhoneNumber(ParkableDetailsActivity activity, final int phoneNum) {
        // Creates a dial-chooser intent
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +
                activity.facility.phone_no[phoneNum].split(":")[1]));

        // Checks if there is an app that can handle call intent
        final List<ResolveInfo> callApps = MelnerioApplication.instance.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // If no installed activity resolves the dial intent, nothing is shown and nothing is
        // tracked.
        final boolean isIntentSafe = callApps.size() > 0;

        // Shows intent chooser
        if(isIntentSafe) {
            activity.logger.trace("Opening dialer for phone number: " + activity.facility.phone_no[phoneNum]);
            // Dialing goes through the shared chooser overlay rather than starting the dialer
            // directly.
            activity.chooser.showChooser(intent);
            final String phone = activity.facility.phone_no[phoneNum];
            try {
                final JSONObject properties = new JSONObject();
                // The Mixpanel event reuses the "view lot" name with action "call" and the full
                // label:number entry, and is skipped when the user has opted out.
                properties.put("action", "call").put("phone", phone).put("app client", AppConfig.getAppVersion());
                MixpanelAPI tracking = MelnerioApplication.mixpanel;
                if(!tracking.hasOptedOutTracking()) {
                    tracking.track("view lot", properties);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A reservable facility shows the bar with the button disabled and a white spinner while
     * products are requested. A non-reservable facility shows the bar disabled with the not
     * reservable text and a hidden spinner. With no facility, which is the meter case, nothing
     * here changes.
     */
    public final void updateReserveButton() {
        if(facility != null && facility.isReservable()) {

            reserveLayout.setVisibility(View.VISIBLE);
            reserveButtonDivider.setVisibility(View.VISIBLE);

            reserveBtn.setEnabled(false);
            reserveBtnProgress.setVisibility(View.VISIBLE);
            reserveBtnProgress.getIndeterminateDrawable()
                    .setColorFilter(android.graphics.Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            // The callback checks reservability and the product count again. With products it
            // starts ReserveCheckTask, which enables the button only for a confirmed email;
            // otherwise the button stays disabled, shows the not-available text and the spinner is
            // hidden.
            facility.requestProducts(() -> {

                // Checks if Reservation is possible.

                if(facility.isReservable() && facility.products.size() > 0) {
                    // Checks if email is verified
                    new ReserveCheckTask().execute();
                } else {
                    reserveBtn.setEnabled(false);
                    reserveBtn.setText(R.string.reservation_not_available_now);
                    reserveBtnProgress.setVisibility(View.GONE);

                }
            });
        } else if(facility != null && !facility.isReservable()) {

            reserveLayout.setVisibility(View.VISIBLE);
            reserveButtonDivider.setVisibility(View.VISIBLE);

            reserveBtn.setEnabled(false);
            reserveBtnProgress.setVisibility(View.INVISIBLE);
            reserveBtnProgress.getIndeterminateDrawable()
                    .setColorFilter(android.graphics.Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            reserveBtn.setText(R.string.not_reservable);
        }
    }

    public ThumbPagerAdapter createThumbAdapter(final ImageView.ScaleType scaleType) {
        ThumbPagerAdapter pagerAdapter = new ThumbPagerAdapter(getSupportFragmentManager());
        // Only slots whose bitmap loaded get a fragment, and each fragment's index argument is its
        // slot in thumbBitmaps, not its pager position: if slot 1 failed, pager position 1 shows
        // slot 2. The onClick flag and the scale type are passed along in the same arguments.
        for(int idx = 0; idx < thumbBitmaps.length; idx++) {
            if(thumbBitmaps[idx] != null) {
                Bundle params = new Bundle();
                params.putInt("index", idx);
                params.putBoolean("onClick", true);
                params.putSerializable("scaleType", scaleType);

                ParkableDetailsThumbFragment thumb = new ParkableDetailsThumbFragment();
                thumb.setArguments(params);

                pagerAdapter.fragments.add(thumb);
            }
        }
        return pagerAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 2 matters: it sets a flag extra on this activity's
        // own intent and returns that intent as this activity's result, passing the flag on to
        // whoever started this screen. Other codes and results are ignored.
        switch(resultCode) {
            case RESULT_OK:
                switch(requestCode) {
                    case 2:
                        getIntent().putExtra("LOT_UPDATED_THROUGH_PARKING_DETAILS", true);
                        setResult(RESULT_OK, getIntent());
                        break;
                    default:
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in priority order: the chooser first, then the full-size image pager,
        // and only then the screen, with its exit transition.
        if(chooser.visible) {
            chooser.hideChooser();
        } else if(fullPagerWrapper.getVisibility() == View.VISIBLE) {
            fullPagerWrapper.setVisibility(View.GONE);
        } else {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new AnalyticsTracker();

        // Must run before any call to showLotDetails, which reads this static array while listing
        // payment methods.
        paymentTypes = getResources().getStringArray(R.array.payment_types);

        lotService = new FacilityApi();

        LocationTracker.start(this, true);
        setContentView(R.layout.parkable_details_layout);

        // Window transitions exist only from Lollipop on: a long fade for entering and an
        // arc-motion change-bounds for shared elements.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Transition enterTransition = TransitionInflater.from(this)
                    .inflateTransition(R.transition.fade_long);
            getWindow().setEnterTransition(enterTransition);
        }
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Transition sharedElementEnterTransition = TransitionInflater.from(this)
                    .inflateTransition(R.transition.changebounds_with_arcmotion);
            getWindow().setSharedElementEnterTransition(sharedElementEnterTransition);
        }

        // Finds the intent chooser fragment
        chooser = (MelnerioChooser) getSupportFragmentManager().findFragmentById(R.id.intent_chooser);

        // Tints the thumb progress bar
        thumbProgress.getIndeterminateDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);


        // Loads parkable from intent
        Bundle params = getIntent().getExtras();


        // Three launch forms are checked in order: a lot id, fetched asynchronously while the
        // progress container is shown; a facility bundle; and a meter bundle. When none is present
        // no details are filled in.
        if(params.getString("lotID") != null) {

            String lotId = params.getString("lotID");
            // Get lot info
            lotService.fetchFacility(lotId).enqueue(new Callback<Facility>() {
                @Override
                public void onFailure(Call<Facility> call, Throwable t) {
                    // A failed fetch only logs and hides the progress container, leaving the
                    // content hidden.
                    logger.trace(t.getMessage());
                    mainProgressContainer.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(Call<Facility> call, Response<Facility> response) {
                    // A response without a body does nothing, so the progress container stays
                    // visible.
                    if(response.body() != null) {
                        parkable = response.body();
                        facility = (Facility) parkable;

                        // With no lot images the slots follow thumbsUri, because showLotDetails
                        // indexes thumbTasks by image position.
                        if(facility.lotImageUris.length != 0) {
                            thumbBitmaps = new Bitmap[facility.lotImageUris.length];
                            thumbTasks = new LoadThumbTask[facility.lotImageUris.length];
                        } else {
                            thumbBitmaps = new Bitmap[facility.thumbsUri.length];
                            thumbTasks = new LoadThumbTask[facility.thumbsUri.length];
                        }

                        showLotDetails();
                        updateReserveButton();
                    }

                }
            });

            // Shown right after the request is queued; showLotDetails hides it again when a body
            // arrives.
            mainProgressContainer.setVisibility(View.VISIBLE);
        } else if(params.getBundle("facility") != null) {
            facility = Facility.createFromBundle(params.getBundle("facility"));
            parkable = facility;

            // Same sizing rule as the fetch callback, so showLotDetails finds one task slot per
            // image it loads.
            if(facility.lotImageUris.length != 0) {
                thumbBitmaps = new Bitmap[facility.lotImageUris.length];
                thumbTasks = new LoadThumbTask[facility.lotImageUris.length];
            } else {
                thumbBitmaps = new Bitmap[facility.thumbsUri.length];
                thumbTasks = new LoadThumbTask[facility.thumbsUri.length];
            }

            showLotDetails();
            updateReserveButton();
        } else if(params.getBundle("meter") != null) {
            // Meters skip updateReserveButton, so the reserve bar keeps its layout visibility.
            meter = Meter.createFromBundle(params.getBundle("meter"));
            parkable = meter;

            thumbBitmaps = new Bitmap[meter.thumbsUri.length];
            thumbTasks = new LoadThumbTask[meter.thumbsUri.length];
            showLotDetails();
        }

        // The update lot row is kept only in internal mode.
        if(!ParkingPrefs.userInternalMode){
            updateLotWrapper.setVisibility(View.GONE);
        }

        // Shows the tap target prompt over the update lot row. Resetting the extra and returning
        // the intent as the result tells the caller the prompt was shown.
        if(params.getBoolean("FIRST_RUN", false)){
            // Shows a one-time prompt pointing at the update lot feature
            new MaterialTapTargetPrompt.Builder(this)
                    .setBackgroundColour(getResources().getColor(R.color.tooltip_color))
                    .setTarget(updateLotWrapper)
                    .setPrimaryText(this.getString(R.string.update_lot_feature))
                    .setSecondaryText(this.getString(R.string.update_lot_feature_details))
                    .setPromptFocal(new RectanglePromptFocal())
                    .show();
            getIntent().putExtra("FIRST_RUN", false);
            setResult(RESULT_OK, getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_parkable_details, menu);

        // Sharing goes through the shared chooser overlay, not the system chooser.
        shareItem = menu.findItem(R.id.share);


        shareItem.setOnMenuItemClickListener(item -> {

            // The subject combines the parking lot label with parkable.pos.
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.parking_lot) + " - " + parkable.pos);

            // The shared text is the fixed invitation line, a blank line and a web link built from
            // the host plus "/lot/" or "/meter/" and the id.
            final String Url;
            if(parkable instanceof Facility) {

                final String strSubject = getString(R.string.take_a_look_at_this_lot);

                Url = AppConfig.getWwwHost() +
                        "/lot/"
                        + parkable.id;

                intent.putExtra(Intent.EXTRA_TEXT, strSubject + "\n\n" + Url);
            } else if(parkable instanceof Meter) {
                final String strSubject = getString(R.string.take_a_look_at_this_lot);

                Url = AppConfig.getWwwHost() +
                        "/meter/"
                        + parkable.id;

                intent.putExtra(Intent.EXTRA_TEXT, strSubject + "\n\n" + Url);
            }

            chooser.showChooser(intent);

            try {
                final JSONObject properties = new JSONObject();
                properties.put("action", "share");
                properties.put("app client", AppConfig.getAppVersion());
                // Sends the tracking event
                MixpanelAPI tracking = MelnerioApplication.mixpanel;
                if(!tracking.hasOptedOutTracking()) {
                    // Same "view lot" event name as dialing, with action "share", and likewise
                    // skipped when the user has opted out.
                    tracking.track("view lot", properties);
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            // Returning false leaves the click unconsumed, so the menu still reaches
            // onOptionsItemSelected, which ignores this item.
            return false;
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        logger.trace("Destroy activity");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as back, so it also closes the chooser or the full
        // pager first; the method always returns false.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onPause() {
        // Location updates are removed here and resumed in onResume, while onStart and onStop
        // start and stop the tracker itself.
        LocationTracker.removeUpdates();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gets the current user profile
        currentUser = new User();
        LocationTracker.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also started in onCreate; onStart repeats it because onStop stops the tracker whenever
        // the screen leaves view.
        LocationTracker.start(this, true);
    }

    @Override
    public void onStop() {
        logger.trace("Stopping activity");
        LocationTracker.stop();
        super.onStop();
    }

    /**
     * Lint's ValidFragment check is suppressed because the dialog receives the activity through
     * its constructor, or from getActivity() when it is recreated.
     */
    @SuppressLint("ValidFragment")
    public static class CallChooserDialog extends DialogFragment {

        /**
         * Set by the one-argument constructor. After the system recreates the dialog through the
         * no-argument constructor it is null until onCreateDialog takes it from getActivity().
         */
        public ParkableDetailsActivity activity;

        public CallChooserDialog() {
        }

        public CallChooserDialog(ParkableDetailsActivity a) {
            this.activity = a;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if(activity == null) {
                activity = (ParkableDetailsActivity) getActivity();
            }
            // Fills with items
            final String[] items = new String[activity.facility.phone_no.length];

            // The title uses the same name-or-address rule as showLotDetails, without the
            // restricted suffix.
            String normalizedFacilityAddress = ToastUtils.normalize((activity.parkable.mainAddress()));
            String[] rawFacilityAddressSubCount = ToastUtils.normalize(activity.parkable.address).split("\n");
            String[] normalizedFacilityAddressSubCount = normalizedFacilityAddress.split("\n");
            String parkingTitle;
            if(rawFacilityAddressSubCount.length > 0 &&
                    normalizedFacilityAddressSubCount.length == 2 &&
                    (activity.parkable.name.equals(rawFacilityAddressSubCount[0]) ||
                            activity.parkable.name.length() == 0)) {
                parkingTitle = normalizedFacilityAddressSubCount[0];
            } else {
                parkingTitle = activity.parkable.name;
            }

            // Each label:number entry is shown number first, so "Main:123" becomes "123 - Main".
            for(int idx = 0; idx < activity.facility.phone_no.length; idx++) {
                String[] phoneString = activity.facility.phone_no[idx].split(":");
                items[idx] = phoneString[1] + " - " + phoneString[0];
            }
            // Creates a chooser
            final AlertDialog chooser = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.call_by_phone) + " " + parkingTitle)
                    .setItems(items, new AmenityChoiceListener(this))
                    .setNegativeButton(R.string.close, new DialogDismissListener(this))
                    .create();
            return chooser;
        }

    }

    /**
     * Raw AsyncTask that fetches one image in the background and writes it into the thumbBitmaps
     * slot given as index.
     */
    public class LoadThumbTask extends AsyncTask {

        public final int index;
        /**
         * The outer activity this task writes into.
         */
        public final ParkableDetailsActivity activity = ParkableDetailsActivity.this;

        public LoadThumbTask(final int index) {
            this.index = index;
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] param = (String[]) params;
            logger.trace("Loading for " + index + " icon");

            final String uri = param[0];
            Bitmap bitmap = null;
            try {
                // URIs containing "googleapis" are skipped and yield null. Others are fetched with
                // a GET and decoded, and the stream is closed even when decoding throws.
                if(!uri.contains("googleapis")) {
                    ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET);
                    request.baseUrl = uri;
                    final BufferedInputStream stream = request.sendRequest();

                    try {
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        stream.close();
                    }
                }
            } catch(Exception e) {
                logger.trace("Failed to decode icon bitmap: " + uri);
                logger.trace("Exception: " + e);
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread. The bitmap, possibly null, is stored in its slot, and an
            // AdapterRefreshRunnable built with this task is posted to the main thread's queue, so
            // it runs after this callback returns.
            final Bitmap currentBitmap = ((Bitmap) result);
            thumbBitmaps[index] = currentBitmap;

            new Handler().post(new AdapterRefreshRunnable(this));
        }

    }

    /**
     * Confirms the email before reserving. The background step reads the locally stored User and
     * calls ServerAgent.fetchUser only when the email is unconfirmed; onSuccess then reads the
     * profile again and enables the button only if the email is now confirmed.
     */
    public class ReserveCheckTask extends ServerAgent.NetworkAsyncTask<Void, Void> {

        @Override
        public void runInBackground(final Void... params) {
            final User user = new User();

            // If the user profile is not up to date, issues an online update
            if(!user.emailConfirmed) {
                ServerAgent.fetchUser();
            }
        }

        @Override
        public void onSuccess() {
            // A new User is built rather than reusing the one from the background step, so a
            // profile refreshed by fetchUser is picked up.
            currentUser = new User();
            if(currentUser.emailConfirmed) {
                reserveBtn.setEnabled(true);
            } else {
                ToastUtils.showToast(R.string.email_not_confirmed_message, Toast.LENGTH_LONG);

            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onFinished() {
            // Hides the spinner that updateReserveButton showed while products and the profile
            // were checked.
            reserveBtnProgress.setVisibility(View.GONE);
        }

        @Override
        public void onError(final int error) {
            // Maps the numeric error to a string resource through Outcome and shows it as a long
            // toast.
            ToastUtils.showToast(getString(Outcome.getResource(error)), Toast.LENGTH_LONG);
        }

    }

    /**
     * Same parameters as DialogInterface.OnClickListener; opens the login screen and closes the
     * dialog, ignoring which.
     */
    public void onLoginClicked(final DialogInterface dialog, final int which) {
        startActivity(new Intent(this, LoginActivity.class));
        dialog.dismiss();
    }

    public class ThumbPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled by createThumbAdapter; getCount and getItem read it directly, so it must be
         * complete before the adapter is attached to a pager.
         */
        public final List<Fragment> fragments = new ArrayList<>();

        public ThumbPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
