/*
 * Connects ReservationSelectedFragment to its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields, and attaches click and focus listeners.
 * These listeners act directly on the fragment, its ReservationDetailsActivity and that activity's
 * payment dialog. The reserve click validates guest details, starts one of the payment paths and
 * logs an analytics event. The card-info click fills in and reveals the payment method selector,
 * and the other clicks flip info panels, open date pickers or launch login. unbind may run only
 * once; it clears every fragment field assigned here and every listener set here.
 */
package com.melnerio.consumer.fragment;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.wallet.InstrumentInfo;
import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.LoginActivity;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import app.support.AppConfig;
import app.client.core.dialog.DateSelectionDialog;
import app.location.ConnectivityUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the bound fragment and, for each view that gets a listener, a reference to that view so
 * unbind can detach the listener later.
 */
public class ReservationSelectedFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value is what marks the binding as already cleared.
   */
  public ReservationSelectedFragment target;

  /**
   * This and the other View fields below are kept only so unbind can remove the listeners attached
   * to them.
   */
  public View cardInfoView;

  public View firstNameEditView;

  public View lastNameEditView;

  public View promoView;

  public View additionalInfoView;

  public View entryDateWrapperView;

  public View reserveView;

  public View outDateWrapperView;

  public View signInView;

  public ReservationSelectedFragment_ViewBinding(final ReservationSelectedFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the description string names
    // the field and method in that error. castView then checks that the view really is a
    // RelativeLayout before it is stored.
    view = Utils.findRequiredView(source, R.id.card_info, "field 'cardInfo' and method 'onCardInfoClick'");
    target.cardInfo = Utils.castView(view, R.id.card_info, "field 'cardInfo'", RelativeLayout.class);
    cardInfoView = view;
    // Card-info taps work through the activity's paymentMethodDialog rather than a fragment
    // method. They refresh the wallet and saved-card labels and then reveal the selector.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        PaymentMethDialog dialog = target.activity.paymentMethodDialog;
        // Show the wallet card summary when a wallet has been loaded
        if (dialog.activity.maskedWallet != null) {
          dialog.walletLayoutTitle.setVisibility(View.VISIBLE);
          dialog.walletFragmentContainer.setVisibility(View.GONE);
          dialog.walletCard.setVisibility(View.VISIBLE);
          dialog.editWalletCard.setVisibility(View.VISIBLE);
          // Only the first instrument of the masked wallet is read.
          InstrumentInfo info = dialog.activity.maskedWallet.getInstrumentInfos()[0];
          String cardName;
          String cardDetails;
          // Label choice, for example: details "Visa Debit-1234" split on "-" give two parts, so
          // "Visa" (the first word of part one) goes through shorten with 4, 0 and "1234" becomes
          // the details. If neither type nor details contains "-", the type's first word and the
          // whole details are used. Anything else falls back to the first payment description,
          // shortened with 8, 0, and empty details.
          if (info.getInstrumentDetails().split("-").length >= 2) {
            String[] parts = info.getInstrumentDetails().split("-");
            cardName = ConnectivityUtils.shorten(parts[0].split(" ")[0], 4, 0);
            cardDetails = parts[1];
          } else if (info.getInstrumentType().split("-").length == 1 && info.getInstrumentDetails().split("-").length == 1) {
            cardName = ConnectivityUtils.shorten(info.getInstrumentType().split(" ")[0], 4, 0);
            cardDetails = info.getInstrumentDetails();
          } else {
            cardName = ConnectivityUtils.shorten(dialog.activity.maskedWallet.getPaymentDescriptions()[0], 8, 0);
            cardDetails = "";
          }
          dialog.walletCard.setText(cardName + "-" + cardDetails);
        }
        User user = dialog.activity.user;
        // user.cardNumber is read with equals, so it must not be null here. An empty number shows
        // the add-card prompt in the card_selector colour; otherwise the saved card name and
        // number are shown in the ccard_name colour.
        if (user.cardNumber.equals("")) {
          dialog.addCard.setText(R.string.add_card_reservation);
          dialog.addCard.setTextColor(dialog.getResources().getColor(R.color.card_selector));
        } else if (!user.cardNumber.equals("")) {
          dialog.addCard.setText(user.cardName + "-" + user.cardNumber);
          dialog.addCard.setTextColor(dialog.getResources().getColor(R.color.ccard_name));
        }
        // Fade in the payment method selector
        if (dialog.selectPaymentMethod.getVisibility() != View.VISIBLE) {
          RelativeLayout selectPaymentMethod = dialog.selectPaymentMethod;
          // Alpha goes from 0 to 1 over 100 ms with deceleration. The visibility check above keeps
          // a selector that is already on screen from being faded in again.
          Animation animation = new AlphaAnimation(0.0F, 1.0F);
          animation.setInterpolator(new DecelerateInterpolator());
          animation.setDuration(100);
          selectPaymentMethod.setAnimation(animation);
          dialog.selectPaymentMethod.setVisibility(View.VISIBLE);
        }
      }
    });
    // These are plain fields with no listener. findRequiredViewAsType looks up and casts in one
    // step and fails if the id is missing or the view has a different type.
    target.driverWrapper = Utils.findRequiredViewAsType(source, R.id.driver_wrapper, "field 'driverWrapper'", LinearLayout.class);
    target.infoArrow = Utils.findRequiredViewAsType(source, R.id.info_arrow, "field 'infoArrow'", ImageView.class);
    target.androidPayIcon = Utils.findRequiredViewAsType(source, R.id.android_pay_icon, "field 'androidPayIcon'", ImageView.class);
    target.entryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'entryDate'", RobotoTextView.class);
    target.entryTime = Utils.findRequiredViewAsType(source, R.id.entry_time, "field 'entryTime'", RobotoTextView.class);
    target.outDate = Utils.findRequiredViewAsType(source, R.id.out_date, "field 'outDate'", RobotoTextView.class);
    target.outTime = Utils.findRequiredViewAsType(source, R.id.out_time, "field 'outTime'", RobotoTextView.class);
    target.promoText = Utils.findRequiredViewAsType(source, R.id.promo_text, "field 'promoText'", RobotoTextView.class);
    target.feeTxt = Utils.findRequiredViewAsType(source, R.id.fee, "field 'feeTxt'", RobotoTextView.class);
    target.priceSecondary = Utils.findRequiredViewAsType(source, R.id.price_secondary, "field 'priceSecondary'", RobotoTextView.class);
    target.priceMain = Utils.findRequiredViewAsType(source, R.id.price_main, "field 'priceMain'", RobotoTextView.class);
    target.cardSelector = Utils.findRequiredViewAsType(source, R.id.card_selector, "field 'cardSelector'", RobotoTextView.class);
    target.additionalCardInfo = Utils.findRequiredViewAsType(source, R.id.additional_card_info, "field 'additionalCardInfo'", RobotoTextView.class);
    target.useAndroidPay = Utils.findRequiredViewAsType(source, R.id.use_android_pay, "field 'useAndroidPay'", RobotoTextView.class);
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", RobotoTextView.class);
    target.durationTxt = Utils.findRequiredViewAsType(source, R.id.duration, "field 'durationTxt'", RobotoTextView.class);
    target.infoFlipper = Utils.findRequiredViewAsType(source, R.id.info_flipper, "field 'infoFlipper'", ViewFlipper.class);
    target.detailsScroll = Utils.findRequiredViewAsType(source, R.id.details_scroll, "field 'detailsScroll'", ScrollView.class);
    // Both name fields share the fragment's onFocusChange. The hasFocus flag is dropped, so the
    // fragment is called on both gaining and losing focus and receives only the view.
    view = Utils.findRequiredView(source, R.id.first_name_edit, "field 'firstNameEdit' and method 'onFocusChange'");
    target.firstNameEdit = Utils.castView(view, R.id.first_name_edit, "field 'firstNameEdit'", AppCompatEditText.class);
    firstNameEditView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.last_name_edit, "field 'lastNameEdit' and method 'onFocusChange'");
    target.lastNameEdit = Utils.castView(view, R.id.last_name_edit, "field 'lastNameEdit'", AppCompatEditText.class);
    lastNameEditView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p0);
      }
    });
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.email_edit, "field 'emailEdit'", AppCompatEditText.class);
    target.firstNameInputLayout = Utils.findRequiredViewAsType(source, R.id.first_name_input_layout, "field 'firstNameInputLayout'", TextInputLayout.class);
    target.lastNameInputLayout = Utils.findRequiredViewAsType(source, R.id.last_name_input_layout, "field 'lastNameInputLayout'", TextInputLayout.class);
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.email_input_layout, "field 'emailInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.reserve, "field 'reserveBtn' and method 'onReserveClick'");
    target.reserveBtn = Utils.castView(view, R.id.reserve, "field 'reserveBtn'", RobotoButton.class);
    reserveView = view;
    // The reserve handler is the only one that both changes stored user data and starts payment,
    // and it returns early on any failed check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSelectedFragment fragment = target;
        // Validate and store the driver details before reserving
        if (fragment.activity.guestCheckout) {
          // First name is checked before last name, each through validateField with true and the
          // required_field message. Any failure returns before payment or analytics run.
          boolean firstNameValid = fragment.validateField(fragment.firstNameEdit, fragment.firstNameInputLayout, true, R.string.required_field);
          if (!firstNameValid || !fragment.validateField(fragment.lastNameEdit, fragment.lastNameInputLayout, true, R.string.required_field)) {
            return;
          }
          String email = fragment.emailEdit.getText().toString();
          boolean emailValid;
          // Email is optional: an empty field passes. A non-empty one must pass isValidEmail;
          // otherwise the keyboard is reopened on the field and the error is shown.
          if (!email.isEmpty()) {
            if (!ConnectivityUtils.isValidEmail(email)) {
              ConnectivityUtils.showKeyboard(fragment.getActivity(), fragment.emailEdit);
              fragment.emailInputLayout.setError(fragment.getString(R.string.please_enter_a_valid_email));
              fragment.emailInputLayout.setErrorEnabled(true);
              emailValid = false;
            } else {
              fragment.emailInputLayout.setErrorEnabled(false);
              emailValid = true;
            }
          } else {
            emailValid = true;
          }
          if (!emailValid) {
            return;
          }
          // The typed values are copied into the activity's User and persisted with
          // saveToPreferences only after all three checks pass.
          User user = fragment.activity.user;
          user.firstName = fragment.firstNameEdit.getText().toString();
          user.lastName = fragment.lastNameEdit.getText().toString();
          user.email = fragment.emailEdit.getText().toString();
          user.saveToPreferences();
        }
        // In Android Pay mode, a missing masked wallet sets reservePending before
        // requestMaskedWallet is called, and a loaded wallet leads straight to requestFullWallet.
        // Card mode or disabled Android Pay runs ReserveTask directly. If none of the three flags
        // is set, no payment step starts, but the event below is still tracked.
        if (fragment.androidPayMode) {
          ReservationDetailsActivity activity = fragment.activity;
          if (activity.maskedWallet == null) {
            activity.reservePending = true;
            fragment.requestMaskedWallet();
          } else {
            fragment.requestFullWallet();
          }
        } else if (fragment.melnerioCardMode || fragment.androidPayDisabled) {
          fragment.new ReserveTask().execute(new String[0]);
        }
        ReservationProduct.SelectedPricePoint selected = fragment.fetchedPricePoint;
        // The fetched price point takes priority over the default one. Whichever is chosen must be
        // non-null, since its startDateTime is read below.
        ReservationProduct.SelectedPricePoint point = selected == null ? fragment.defaultPricePoint : selected;
        Parkable parkable = fragment.activity.lot;
        String id = parkable.id;
        String address = parkable.address;
        Date startDateTime = point.startDateTime;
        JSONObject object = new JSONObject();
        // A JSONException is caught and printed, so the track call below still runs with whatever
        // keys were already added.
        try {
          object.put("app client", AppConfig.getAppClient());
          object.put("", id);
          object.put("lot address", address);
          object.put("purchase date", new Date());
          object.put("reservation date", startDateTime);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        MixpanelAPI tracker = MelnerioApplication.mixpanel;
        // The event is sent only when the user has not opted out of Mixpanel tracking.
        if (!tracker.hasOptedOutTracking()) {
          tracker.track("reserve - confirm payment", object);
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.promo, "method 'onPromoClick'");
    promoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSelectedFragment fragment = target;
        ReservationDetailsActivity activity = fragment.activity;
        ViewFlipper infoFlipper = fragment.infoFlipper;
        // Promo and additional info move infoFlipper in opposite directions with mirrored
        // animations. Promo goes to the previous child, and each click reloads the animations from
        // the activity.
        infoFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_animation_go_prev_in));
        infoFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_animation_go_next_out));
        infoFlipper.showPrevious();
      }
    });
    view = Utils.findRequiredView(source, R.id.additional_info, "method 'onAdditionalinfoClick'");
    additionalInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSelectedFragment fragment = target;
        ReservationDetailsActivity activity = fragment.activity;
        ViewFlipper infoFlipper = fragment.infoFlipper;
        // Additional info goes to the next child, using next-in and prev-out, the mirror of the
        // promo handler.
        infoFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_animation_go_next_in));
        infoFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_animation_go_prev_out));
        infoFlipper.showNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.entry_date_wrapper, "method 'onEntryDateWrapperClick'");
    entryDateWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSelectedFragment fragment = target;
        // The details are scrolled to the top before the picker opens. The dialog is seeded with
        // entryCalendar and gets an EntryDateListener built around that same dialog instance.
        fragment.detailsScroll.fullScroll(View.FOCUS_UP);
        DateSelectionDialog dialog = new DateSelectionDialog(fragment.getString(R.string.select_entry_date), fragment.entryCalendar);
        dialog.listener = fragment.new EntryDateListener(dialog);
        dialog.show(fragment.getFragmentManager(), "Lotfinder/ReservationSelectedFragment");
      }
    });
    view = Utils.findRequiredView(source, R.id.out_date_wrapper, "method 'onOutDateWrapperClick'");
    outDateWrapperView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSelectedFragment fragment = target;
        fragment.detailsScroll.fullScroll(View.FOCUS_UP);
        // Mirrors the entry picker but uses outCalendar and OutDateListener. Both pickers are
        // shown under the same fragment tag.
        DateSelectionDialog dialog = new DateSelectionDialog(fragment.getString(R.string.select_out_date), fragment.outCalendar);
        dialog.listener = fragment.new OutDateListener(dialog);
        dialog.show(fragment.getFragmentManager(), "Lotfinder/ReservationSelectedFragment");
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'onSignInClick'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSelectedFragment fragment = target;
        Intent intent = new Intent(fragment.activity, LoginActivity.class);
        // LoginActivity is started from the activity with return_to_map set to false.
        intent.putExtra("return_to_map", false);
        fragment.activity.startActivity(intent);
      }
    });
  }

  @Override
  public void unbind() {
    ReservationSelectedFragment target = this.target;
    // The guard makes a second unbind throw. target is nulled first, so the guard still holds even
    // if a later line here fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each fragment field this binding assigned, so the fragment keeps no views once its
    // view is gone.
    target.cardInfo = null;
    target.driverWrapper = null;
    target.infoArrow = null;
    target.androidPayIcon = null;
    target.entryDate = null;
    target.entryTime = null;
    target.outDate = null;
    target.outTime = null;
    target.promoText = null;
    target.feeTxt = null;
    target.priceSecondary = null;
    target.priceMain = null;
    target.cardSelector = null;
    target.additionalCardInfo = null;
    target.useAndroidPay = null;
    target.title = null;
    target.durationTxt = null;
    target.infoFlipper = null;
    target.detailsScroll = null;
    target.firstNameEdit = null;
    target.lastNameEdit = null;
    target.emailEdit = null;
    target.firstNameInputLayout = null;
    target.lastNameInputLayout = null;
    target.emailInputLayout = null;
    target.reserveBtn = null;

    // Listeners are detached before the view references are dropped. Each anonymous listener
    // captures target and would otherwise keep the fragment reachable from the views.
    cardInfoView.setOnClickListener(null);
    cardInfoView = null;
    firstNameEditView.setOnFocusChangeListener(null);
    firstNameEditView = null;
    lastNameEditView.setOnFocusChangeListener(null);
    lastNameEditView = null;
    reserveView.setOnClickListener(null);
    reserveView = null;
    promoView.setOnClickListener(null);
    promoView = null;
    additionalInfoView.setOnClickListener(null);
    additionalInfoView = null;
    entryDateWrapperView.setOnClickListener(null);
    entryDateWrapperView = null;
    outDateWrapperView.setOnClickListener(null);
    outDateWrapperView = null;
    signInView.setOnClickListener(null);
    signInView = null;
  }
}
