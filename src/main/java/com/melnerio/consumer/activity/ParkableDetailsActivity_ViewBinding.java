/*
 * Connects a parking-details screen to its layout and holds most of its click behaviour inline,
 * rather than delegating to activity methods. The constructor finds each required view, stores
 * most of them on the ParkableDetailsActivity, and attaches debounced listeners. Those listeners
 * read shared state from the activity at click time: the static currentUser, the parkable,
 * facility and meter fields, the chooser and the analytics helper. Reserve and update-lot first
 * check login and show a sign-in dialog to a user who is not logged in. Otherwise they navigate
 * and record a "view lot" Mixpanel event. unbind clears everything once, in reverse order.
 */
package com.melnerio.consumer.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.ui.RobotoButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dialogs.library.StyledDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import app.support.AppConfig;
import app.support.dialogs.SignInDialogClickListener;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkableDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null; the click handlers capture the constructor
   * parameter, not this field.
   */
  public ParkableDetailsActivity target;

  /**
   * The view fields below exist only so that unbind can remove each listener; several of these
   * views have no matching field on the activity.
   */
  public View viewReserve;

  public View viewMoreReviews;

  public View viewUpdateLot;

  public View viewDirections;

  public View viewCall;

  public View viewLater;

  public View viewFullImagePagerWatcher;

  public View viewAddReview;

  /**
   * The lookups run in the order written, and the first missing id or wrong type throws. An
   * incomplete layout therefore fails here, before any listener is attached.
   */
  public ParkableDetailsActivity_ViewBinding(final ParkableDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.thumbProgress = Utils.findRequiredViewAsType(source, R.id.thumb_progress, "field 'thumbProgress'", ProgressBar.class);
    ProgressBar mainProgress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mainProgress'", ProgressBar.class);
    target.mainProgressContainer = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'mainProgressContainer'", RelativeLayout.class);
    target.pmtTypesHeader = Utils.findRequiredViewAsType(source, R.id.payment_types_header, "field 'pmtTypesHeader'", RelativeLayout.class);
    target.hoursHeader = Utils.findRequiredViewAsType(source, R.id.hours_header, "field 'hoursHeader'", RelativeLayout.class);
    target.amenitiesHeader = Utils.findRequiredViewAsType(source, R.id.amenities_header, "field 'amenitiesHeader'", RelativeLayout.class);
    target.reserveLayout = Utils.findRequiredViewAsType(source, R.id.reserve_wrapper, "field 'reserveLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.reserve, "field 'reserveBtn' and method 'onReserveClick'");
    target.reserveBtn = Utils.castView(view, R.id.reserve, "field 'reserveBtn'", RobotoButton.class);
    viewReserve = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ParkableDetailsActivity activity = target;
        // Login is read from a static field at click time, not at bind time, so a sign-in that
        // happens after binding is picked up without rebinding.
        if (!ParkableDetailsActivity.currentUser.loggedIn) {
          // Ask the user to sign in before reserving
          StyledDialog.Builder builder = new StyledDialog.Builder(null);
          builder.context = activity;
          builder.type = StyledDialog.Type.NOTIFICATION;
          builder.title = activity.getString(R.string.sign_in);
          builder.message = activity.getString(R.string.please_signin_reserve);
          String signInText = activity.getString(R.string.sign_in);
          int color = activity.getResources().getColor(R.color.app_primary);
          StyledDialog.ButtonType actionStyle = StyledDialog.ButtonType.POSITIVE;
          StyledDialog.Gravity alignment = StyledDialog.Gravity.START;
          // The sign-in choice opens the sign-in screen, as the update-lot prompt's does.
          DialogInterface.OnClickListener listener = new SignInDialogClickListener(activity);
          StyledDialog.Button button = new StyledDialog.Button(builder.context, signInText, -1, color, actionStyle, alignment, listener);
          builder.buttons.add(button);
          StyledDialog dialog;
          // A theme of 0 selects the constructor without a theme; any other value is passed on as
          // the dialog's theme.
          if (builder.theme == 0) {
            dialog = new StyledDialog(builder.context, null);
          } else {
            dialog = new StyledDialog(builder.context, builder.theme, null);
          }
          // The dismiss listener is copied from the builder, and that listener is never set here.
          dialog.setOnDismissListener(builder.dismissListener);
          dialog.builder = builder;
          dialog.show();
        } else {
          // If the intent that launched this screen carries a true boolean extra keyed by
          // ReservationDetailsActivity's simple name, the screen closes with its exit transition.
          // In that case it opens no new reservation screen.
          if (activity.getIntent().getBooleanExtra(ReservationDetailsActivity.class.getSimpleName(), false)) {
            activity.supportFinishAfterTransition();
          } else {
            Intent intent;
            // The static preference picks the path. When it is true, the native reservation screen
            // gets the facility bundle. When it is false, a web view gets the reservation URI, the
            // meter bundle and the title.
            if (ParkingPrefs.useNativeReservation) {
              intent = new Intent(activity, ReservationDetailsActivity.class);
              intent.putExtra("facility", activity.facility.getBundle());
            } else {
              intent = new Intent(activity, WebViewActivity.class);
              // This path needs parkable.reservations to hold at least one entry, because only the
              // first entry's uri is used.
              intent.putExtra("uri", activity.parkable.reservations.get(0).uri)
                  .putExtra("meter", activity.meter.getBundle())
                  .putExtra("title", activity.parkable.getTitle());
            }
            activity.startActivity(intent);
          }
          // The event is recorded on every logged-in path, including the one that only closes the
          // screen. Its properties are the parkable id, a fixed context and the reserve action.
          String id = activity.parkable.id;
          try {
            JSONObject properties = new JSONObject();
            properties.put("id", id);
            properties.put("context", "Parking Details");
            properties.put("action", "reserve");
            MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
            // Nothing is sent once the user has opted out of Mixpanel tracking, but navigation has
            // already taken place either way.
            if (!mixpanel.hasOptedOutTracking()) {
              mixpanel.track("view lot", properties);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
    target.reserveBtnProgress = Utils.findRequiredViewAsType(source, R.id.reserve_progress, "field 'reserveBtnProgress'", ProgressBar.class);
    target.reviewHeader = Utils.findRequiredViewAsType(source, R.id.review_header, "field 'reviewHeader'", RelativeLayout.class);
    target.paymentMethodsWrapper = Utils.findRequiredViewAsType(source, R.id.payment_methods_wrapper, "field 'paymentMethodsWrapper'", RelativeLayout.class);
    target.fullPagerWrapper = Utils.findRequiredViewAsType(source, R.id.full_pager_wrapper, "field 'fullPagerWrapper'", RelativeLayout.class);
    target.contentScrollView = Utils.findRequiredViewAsType(source, R.id.content_scroll_view, "field 'contentScrollView'", NestedScrollView.class);
    target.parkingNameTxt = Utils.findRequiredViewAsType(source, R.id.parking_name, "field 'parkingNameTxt'", TextView.class);
    target.addressTxt = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressTxt'", TextView.class);
    target.paymentMethodsTxt = Utils.findRequiredViewAsType(source, R.id.payment_methods, "field 'paymentMethodsTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_reviews, "field 'moreReviews' and method 'onMoreReviewsClick'");
    target.moreReviews = Utils.castView(view, R.id.more_reviews, "field 'moreReviews'", RobotoButton.class);
    viewMoreReviews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ParkableDetailsActivity activity = target;
        // The reviews list receives the facility bundle, so activity.facility must be set before
        // this button is tapped.
        Intent intent = new Intent(activity, ReviewsActivity.class);
        intent.putExtra("facility", activity.facility.getBundle());
        activity.startActivity(intent);
      }
    });
    target.updateLotWrapper = Utils.findRequiredViewAsType(source, R.id.update_lot_wrapper, "field 'updateLotWrapper'", LinearLayout.class);
    target.occupancyHolder = Utils.findRequiredViewAsType(source, R.id.occupancy_holder, "field 'occupancyHolder'", RelativeLayout.class);
    target.occupancyLabel = Utils.findRequiredViewAsType(source, R.id.occupancy_label, "field 'occupancyLabel'", RelativeLayout.class);
    target.occupancyTxt = Utils.findRequiredViewAsType(source, R.id.occupancy, "field 'occupancyTxt'", TextView.class);
    target.hoursWrapper = Utils.findRequiredViewAsType(source, R.id.hours_wrapper, "field 'hoursWrapper'", LinearLayout.class);
    target.phonesWrapper = Utils.findRequiredViewAsType(source, R.id.phones_wrapper, "field 'phonesWrapper'", LinearLayout.class);
    target.ratesWrapper = Utils.findRequiredViewAsType(source, R.id.rates_wrapper, "field 'ratesWrapper'", LinearLayout.class);
    target.surfaceTypeWrapper = Utils.findRequiredViewAsType(source, R.id.surface_type_wrapper, "field 'surfaceTypeWrapper'", RelativeLayout.class);
    target.surfaceTypeTxt = Utils.findRequiredViewAsType(source, R.id.surface_type, "field 'surfaceTypeTxt'", TextView.class);
    target.reviewsWrapper = Utils.findRequiredViewAsType(source, R.id.reviews_wrapper, "field 'reviewsWrapper'", LinearLayout.class);
    target.amenitiesWrapper = Utils.findRequiredViewAsType(source, R.id.amenities_wrapper, "field 'amenitiesWrapper'", LinearLayout.class);
    LinearLayout phoneNumbers = Utils.findRequiredViewAsType(source, R.id.phone_numbers, "field 'phoneNumbers'", LinearLayout.class);
    target.addReviewButtonDivider = Utils.findRequiredView(source, R.id.add_review_button_divider, "field 'addReviewButtonDivider'");
    target.reserveButtonDivider = Utils.findRequiredView(source, R.id.reserve_button_divider, "field 'reserveButtonDivider'");
    target.reviewsSection = Utils.findRequiredViewAsType(source, R.id.reviews_section, "field 'reviewsSection'", CardView.class);
    target.noteHeader = Utils.findRequiredViewAsType(source, R.id.note_header, "field 'noteHeader'", RelativeLayout.class);
    target.notesWrapper = Utils.findRequiredViewAsType(source, R.id.notes_wrapper, "field 'notesWrapper'", LinearLayout.class);
    target.notesSection = Utils.findRequiredViewAsType(source, R.id.notes_section, "field 'notesSection'", CardView.class);
    target.paymentIdHeader = Utils.findRequiredViewAsType(source, R.id.paymentId_header, "field 'paymentIdHeader'", RelativeLayout.class);
    target.paymentIdWrapper = Utils.findRequiredViewAsType(source, R.id.paymentId_wrapper, "field 'paymentIdWrapper'", LinearLayout.class);
    target.paymentIdSection = Utils.findRequiredViewAsType(source, R.id.paymentId_section, "field 'paymentIdSection'", CardView.class);
    target.phonesArrow = Utils.findRequiredViewAsType(source, R.id.phones_arrow, "field 'phonesArrow'", ImageView.class);
    target.directionsArrow = Utils.findRequiredViewAsType(source, R.id.directions_arrow, "field 'directionsArrow'", ImageView.class);
    target.updateLotArrow = Utils.findRequiredViewAsType(source, R.id.update_lot_arrow, "field 'updateLotArrow'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.fullPager = Utils.findRequiredViewAsType(source, R.id.full_pager, "field 'fullPager'", ViewPager.class);
    target.ratesTitle = Utils.findRequiredViewAsType(source, R.id.rates_title, "field 'ratesTitle'", RelativeLayout.class);
    target.surfaceTypeTitle = Utils.findRequiredViewAsType(source, R.id.structure_types_title, "field 'surfaceTypeTitle'", RelativeLayout.class);
    // The update-lot row gets no activity field; it is looked up only so that the handler below
    // can be attached to it.
    view = Utils.findRequiredView(source, R.id.update_lot_layout, "method 'onUpdateLotClick'");
    viewUpdateLot = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ParkableDetailsActivity activity = target;
        if (!ParkableDetailsActivity.currentUser.loggedIn) {
          // Ask the user to sign in before updating the lot
          StyledDialog.Builder builder = new StyledDialog.Builder(null);
          builder.context = activity;
          builder.type = StyledDialog.Type.NOTIFICATION;
          builder.title = activity.getString(R.string.sign_in);
          // This prompt is the same as the reserve one except for the message string.
          builder.message = activity.getString(R.string.please_signin);
          String signInText = activity.getString(R.string.sign_in);
          int color = activity.getResources().getColor(R.color.app_primary);
          StyledDialog.ButtonType actionStyle = StyledDialog.ButtonType.POSITIVE;
          StyledDialog.Gravity alignment = StyledDialog.Gravity.START;
          SignInDialogClickListener listener = new SignInDialogClickListener(activity);
          StyledDialog.Button button = new StyledDialog.Button(builder.context, signInText, -1, color, actionStyle, alignment, listener);
          builder.buttons.add(button);
          StyledDialog dialog;
          if (builder.theme == 0) {
            dialog = new StyledDialog(builder.context, null);
          } else {
            dialog = new StyledDialog(builder.context, builder.theme, null);
          }
          dialog.setOnDismissListener(builder.dismissListener);
          dialog.builder = builder;
          dialog.show();
        } else {
          Intent intent = new Intent(activity, UpdateSpaceActivity.class);
          Parkable parkable = activity.parkable;
          // The extras depend on the runtime type. A Facility sends f_id and facility. A Meter
          // sends pk_meter and meter, plus pk_segment when a segment is selected. Any other
          // parkable opens the screen with no extras.
          if (parkable instanceof Facility) {
            intent.putExtra("f_id", parkable.id).putExtra("facility", activity.parkable.getBundle());
          } else if (parkable instanceof Meter) {
            intent.putExtra("pk_meter", parkable.id).putExtra("meter", activity.parkable.getBundle());
            if (((Meter) activity.parkable).getSelectedSegment() != null) {
              intent.putExtra("pk_segment", ((Meter) activity.parkable).getSelectedSegment().segmentId);
            }
          }
          // Request code 2 routes the update screen's result back to the activity's
          // onActivityResult under that code.
          activity.startActivityForResult(intent, 2);
          try {
            JSONObject properties = new JSONObject();
            // Unlike the reserve event, this one records the app version instead of the parkable
            // id.
            properties.put("action", "update lot");
            properties.put("app client", AppConfig.getAppVersion());
            MixpanelAPI mixpanel = MelnerioApplication.mixpanel;
            if (!mixpanel.hasOptedOutTracking()) {
              mixpanel.track("view lot", properties);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.direction_layout, "method 'onDirectionsClick'");
    viewDirections = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ParkableDetailsActivity activity = target;
        Parkable parkable = activity.parkable;
        // Meters get directions to their position, every other parkable to its address, offered
        // through the screen's chooser.
        if (parkable instanceof Meter) {
          ToastUtils.openDirections(activity, parkable.pos, activity.chooser);
        } else {
          ToastUtils.openDirections(activity, parkable.address, activity.chooser);
        }
        // Directions are tracked after the directions request is handed to ToastUtils, through the
        // activity's own analytics helper rather than Mixpanel directly.
        activity.analytics.trackDirections();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_layout, "method 'onPhonesClick'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ParkableDetailsActivity activity = target;
        // The dialog is shown through the framework fragment manager, not the support one, with a
        // null tag.
        new ParkableDetailsActivity.CallChooserDialog(activity).show(activity.getFragmentManager(), null);
      }
    });
    // Both this view and the full-image watcher hide the full-size pager that a tapped thumbnail
    // makes visible.
    view = Utils.findRequiredView(source, R.id.later, "method 'onCloseFullSizeThumbClick'");
    viewLater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fullPagerWrapper.setVisibility(View.GONE);
      }
    });
    view = Utils.findRequiredView(source, R.id.full_image_pager_watcher, "method 'onCloseFullSizeThumbClick'");
    viewFullImagePagerWatcher = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fullPagerWrapper.setVisibility(View.GONE);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_review, "method 'onAddReviewClick'");
    viewAddReview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ParkableDetailsActivity activity = target;
        // Like the reviews list, the add-review screen depends on activity.facility being
        // non-null.
        Intent intent = new Intent(activity, AddReviewActivity.class);
        intent.putExtra("facility", activity.facility.getBundle());
        activity.startActivity(intent);
      }
    });
  }

  @Override
  public void unbind() {
    ParkableDetailsActivity target = this.target;
    // A second call finds target already cleared and throws, so this binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The views looked up only into locals in the constructor have no target field, so only the
    // fields assigned there are cleared.
    target.thumbProgress = null;
    target.mainProgressContainer = null;
    target.pmtTypesHeader = null;
    target.hoursHeader = null;
    target.amenitiesHeader = null;
    target.reserveLayout = null;
    target.reserveBtn = null;
    target.reserveBtnProgress = null;
    target.reviewHeader = null;
    target.paymentMethodsWrapper = null;
    target.fullPagerWrapper = null;
    target.contentScrollView = null;
    target.parkingNameTxt = null;
    target.addressTxt = null;
    target.paymentMethodsTxt = null;
    target.moreReviews = null;
    target.updateLotWrapper = null;
    target.occupancyHolder = null;
    target.occupancyLabel = null;
    target.occupancyTxt = null;
    target.hoursWrapper = null;
    target.phonesWrapper = null;
    target.ratesWrapper = null;
    target.surfaceTypeWrapper = null;
    target.surfaceTypeTxt = null;
    target.reviewsWrapper = null;
    target.amenitiesWrapper = null;
    target.addReviewButtonDivider = null;
    target.reserveButtonDivider = null;
    target.reviewsSection = null;
    target.noteHeader = null;
    target.notesWrapper = null;
    target.notesSection = null;
    target.paymentIdHeader = null;
    target.paymentIdWrapper = null;
    target.paymentIdSection = null;
    target.phonesArrow = null;
    target.directionsArrow = null;
    target.updateLotArrow = null;
    target.toolbar = null;
    target.appbar = null;
    target.collapsingToolbar = null;
    target.pager = null;
    target.fullPager = null;
    target.ratesTitle = null;
    target.surfaceTypeTitle = null;

    // Each kept view's listener is removed, because the handlers capture the activity and would
    // otherwise keep it reachable.
    viewReserve.setOnClickListener(null);
    viewReserve = null;
    viewMoreReviews.setOnClickListener(null);
    viewMoreReviews = null;
    viewUpdateLot.setOnClickListener(null);
    viewUpdateLot = null;
    viewDirections.setOnClickListener(null);
    viewDirections = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewLater.setOnClickListener(null);
    viewLater = null;
    viewFullImagePagerWatcher.setOnClickListener(null);
    viewFullImagePagerWatcher = null;
    viewAddReview.setOnClickListener(null);
    viewAddReview = null;
  }
}
