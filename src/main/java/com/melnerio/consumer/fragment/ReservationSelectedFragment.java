/*
 * Shows one selected parking reservation and lets the user pick a payment route, adjust entry and
 * exit times and book it. onCreateView caches the hosting ReservationDetailsActivity and binds the
 * views, so every other method depends on it having run. onResume decides between Android Pay and
 * the saved card and sets the reserve button. The two date listeners check the picked time, then
 * start LoadPricePointTask, which fetches a new price point in the background and redraws dates,
 * duration and price. ReserveTask books with whichever price point is current (fetched first, else
 * default), then shows a success dialog. The calendars, both price points and the activity's
 * payment fields are shared state.
 */
package com.melnerio.consumer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnFocusChange;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Payments;
import com.google.android.gms.wallet.Wallet;
import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.activity.WebViewActivity;
import com.melnerio.consumer.beans.Coupon;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.Reservation;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

import app.support.AppConfig;
import app.common.core.ui.CalendarPicker;
import app.common.core.ui.MessageDialogFragment;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;
import app.util.MiscUtilsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ReservationSelectedFragment extends Fragment {

    /**
     * Assigned in onCreateView by casting getActivity(), so it is null until the view has been
     * created.
     */
    public ReservationDetailsActivity activity;
    /**
     * Neither calendar is created in this class. The date listeners and LoadPricePointTask
     * dereference both, so they must be non-null before a picker or price fetch runs.
     */
    public Calendar entryCalendar, outCalendar;
    /**
     * Passed unchanged to createReservation when booking.
     */
    public Coupon coupon;
    public AnalyticsTracker analytics;

    /**
     * Set by showMelnerioCard and cleared by showAndroidPayMode and onResume, so at most one of
     * the two mode flags is true.
     */
    public boolean melnerioCardMode;

    /**
     * androidPayDisabled is read by updateReserveButton; when it is true, that method leaves the
     * button enabled.
     */
    public boolean androidPayMode, androidPayDisabled;

    // Set when the chosen product is paid on site, where no card is asked for
    public boolean isOnsite;

    // Price point passed in, and the one fetched after a date change
    public ReservationProduct.SelectedPricePoint defaultPricePoint, fetchedPricePoint;

    /**
     * All view fields below are injected by ButterKnife.bind in onCreateView and are unusable
     * before then.
     */
    @BindView(R.id.details_scroll) public ScrollView detailsScroll;
    @BindView(R.id.title) public RobotoTextView title;
    @BindView(R.id.price_main) public RobotoTextView priceMain;
    @BindView(R.id.price_secondary) public RobotoTextView priceSecondary;
    @BindView(R.id.entry_date) public RobotoTextView entryDate;
    @BindView(R.id.entry_time) public RobotoTextView entryTime;
    @BindView(R.id.out_date) public RobotoTextView outDate;
    @BindView(R.id.out_time) public RobotoTextView outTime;
    @BindView(R.id.duration) public RobotoTextView durationTxt;
    @BindView(R.id.fee) public RobotoTextView feeTxt;
    @BindView(R.id.promo_text) public RobotoTextView promoText;
    @BindView(R.id.reserve) public RobotoButton reserveBtn;
    @BindView(R.id.card_selector) public RobotoTextView cardSelector;
    @BindView(R.id.additional_card_info) public RobotoTextView additionalCardInfo;
    @BindView(R.id.use_android_pay) public RobotoTextView useAndroidPay;

    @BindView(R.id.card_info) public RelativeLayout cardInfo;
    @BindView(R.id.android_pay_icon) public ImageView androidPayIcon;

    @BindView(R.id.info_flipper) public ViewFlipper infoFlipper;
    @BindView(R.id.info_arrow) public ImageView infoArrow;

    @BindView(R.id.driver_wrapper) public LinearLayout driverWrapper;
    @BindView(R.id.email_edit) public AppCompatEditText emailEdit;
    @BindView(R.id.first_name_edit) public AppCompatEditText firstNameEdit;
    @BindView(R.id.last_name_edit) public AppCompatEditText lastNameEdit;

    @BindView(R.id.email_input_layout) public TextInputLayout emailInputLayout;
    @BindView(R.id.first_name_input_layout) public TextInputLayout firstNameInputLayout;
    @BindView(R.id.last_name_input_layout) public TextInputLayout lastNameInputLayout;

    /**
     * Empty text marks the field as failed: it can take focus, shows the given error string and
     * returns false. Any other text, including spaces only, clears the error and returns true.
     */
    public final boolean validateField(EditText editBox, TextInputLayout label, boolean requestFocus, int stringId) {
        if (editBox.getText().toString().isEmpty()) {
            if (requestFocus) {
                ConnectivityUtils.requestFocus(getActivity(), editBox);
            }
            label.setError(getString(stringId));
            label.setErrorEnabled(true);
            return false;
        }
        label.setErrorEnabled(false);
        return true;
    }

    /**
     * Requires activity.maskedWallet to be non-null, because its Google transaction id ties the
     * full-wallet request to the earlier masked one. The total is rate plus service fee as a
     * string; for example, rate 12.5 and fee 1.5 give "14.0" for both the line item and the cart.
     * Request code 102 tells this result apart from the masked-wallet request's 101.
     */
    public void requestFullWallet() {
        int requestCode = 102;
        Payments payments = Wallet.Payments;
        GoogleApiClient googleApiClient = activity.googleApiClient;
        MaskedWallet maskedWallet = activity.maskedWallet;
        Parkable lot = activity.lot;
        ReservationProduct.SelectedPricePoint selectedPricePoint = activity.selectedPricePoint;
        String spotRate = String.valueOf(selectedPricePoint.rate + selectedPricePoint.productServiceFee);
        LineItem lineItem = LineItem.newBuilder().setDescription(lot.address).setTotalPrice(spotRate)
                .setRole(0).setCurrencyCode("USD").build();
        Cart cart = Cart.newBuilder().setTotalPrice(spotRate).setCurrencyCode("USD").addLineItem(lineItem).build();
        FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                .setGoogleTransactionId(maskedWallet.getGoogleTransactionId()).setCart(cart).build();
        payments.loadFullWallet(googleApiClient, fullWalletRequest, requestCode);
    }

    /**
     * The request is built from the activity's lot and selected price point; the result comes back
     * under request code 101.
     */
    public void requestMaskedWallet() {
        Payments payments = Wallet.Payments;
        payments.loadMaskedWallet(activity.googleApiClient,
                MiscUtilsKt.buildWalletRequest(activity.lot, activity.selectedPricePoint), 101);
    }

    /**
     * The service fee always comes from defaultPricePoint, while the main price uses the fetched
     * point when present. Each value is split on its first dot into whole and fractional parts, so
     * its string form must contain a dot, as a float or double does. For example, 14.0 shows as
     * "$14." plus formatDecimals("0").
     */
    public void updatePriceDisplay() {
        String baseRateStr = String.valueOf(defaultPricePoint.productServiceFee);
        ReservationProduct.SelectedPricePoint pp = fetchedPricePoint != null ? fetchedPricePoint : defaultPricePoint;
        String finalRateStr = String.valueOf(pp.rate + pp.productServiceFee);
        feeTxt.setText(String.format(getString(R.string.service_fee),
                    activity.lot.currency + baseRateStr.split("\\.")[0],
                    activity.formatDecimals(baseRateStr.split("\\.")[1])));
        priceMain.setText(activity.lot.currency + finalRateStr.split("\\.")[0] + ".");
        priceSecondary.setText(activity.formatDecimals(finalRateStr.split("\\.")[1]));
    }

    /**
     * First branch: Android Pay is available, not preauthorized and has no wallet yet, so the user
     * can still choose it and the button is enabled. Second branch: there is no saved card, no
     * wallet and Android Pay is not disabled, so nothing can pay and the button is disabled. Any
     * other case, including androidPayDisabled being true, enables the button.
     */
    public void updateReserveButton() {
        if (activity.androidPayAvailable && !activity.androidPayPreauthorized && activity.maskedWallet == null
                && !androidPayDisabled) {
            reserveBtn.setEnabled(true);
        } else if (activity.user.cardNumber.equals("") && activity.maskedWallet == null && !androidPayDisabled) {
            reserveBtn.setEnabled(false);
        } else {
            reserveBtn.setEnabled(true);
        }
    }

    /**
     * The mode flags change even with no saved card. The card views are only updated when
     * cardNumber is non-empty, and then show "name-number".
     */
    public void showMelnerioCard() {
        androidPayMode = false;
        melnerioCardMode = true;
        User user = activity.user;
        if (!user.cardNumber.equals("")) {
            additionalCardInfo.setVisibility(View.VISIBLE);
            additionalCardInfo.setText(user.cardName + "-" + user.cardNumber);
            cardSelector.setVisibility(View.VISIBLE);
            cardSelector.setText(R.string.credit_card);
            androidPayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the flags to Android Pay and redraws the card area for it.
     */
    public void showAndroidPayMode() {
        androidPayMode = true;
        melnerioCardMode = false;
        showAndroidPayCard();
    }

    /**
     * The cast throws ClassCastException if this fragment is hosted by any other activity type.
     * The inflated view is not attached to the container; the caller's transaction attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ReservationDetailsActivity) getActivity();
        analytics = new AnalyticsTracker();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.selected_reservation_layout, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Clears the error on whichever name field gains or loses focus. The email field is not
     * included, so its error stays until it is validated again.
     */
    @OnFocusChange({R.id.first_name_edit, R.id.last_name_edit})
    public void onFocusChange(View field) {
        if (field == firstNameEdit) {
            firstNameInputLayout.setErrorEnabled(false);
        } else if (field == lastNameEdit) {
            lastNameInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Replaces activity.user with a fresh User on every resume and branches on its loggedIn flag.
     * Logged-in users have the guest driver fields hidden and the payment display rebuilt. Anyone
     * else checks out as a guest, with the driver fields shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.user = new User();
        if (activity.user.loggedIn) {
            driverWrapper.setVisibility(View.GONE);
            activity.guestCheckout = false;

            // Reset card modes
            androidPayMode = false;
            melnerioCardMode = false;
            ReservationSelectedFragment fragment = activity.reservationSelectedFragment;
            cardSelector.setVisibility(View.INVISIBLE);
            androidPayIcon.setVisibility(View.GONE);
            additionalCardInfo.setVisibility(View.GONE);
            MaskedWallet mw = activity.maskedWallet;
            // Android Pay takes priority: preauthorized with no wallet fetches one, not
            // preauthorized shows Android Pay mode, and only otherwise is the saved card shown.
            // Calls go through activity.reservationSelectedFragment, not this.
            if (activity.androidPayAvailable && activity.androidPayPreauthorized && mw == null) {
                fragment.requestMaskedWallet();
            } else if (activity.androidPayAvailable && !activity.androidPayPreauthorized && mw == null) {
                fragment.showAndroidPayMode();
            } else if (!activity.user.cardNumber.equals("")) {
                fragment.showMelnerioCard();
            }

            // The product selector is refreshed only once a default price point exists, which
            // keeps it from running before the fragment has price data.
            if (defaultPricePoint != null) {
                activity.productSelector.update();
            }

            fragment.updateReserveButton();

        } else {
            driverWrapper.setVisibility(View.VISIBLE);
            activity.guestCheckout = true;
        }
        // Runs for both branches; for logged-in users it repeats the call already made through
        // activity.reservationSelectedFragment.
        updateReserveButton();
    }

    /**
     * A one-button error dialog whose OK button cancels it; the message comes from the given
     * string resource.
     */
    public void showErrorDialog(int messageId) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(messageId).setTitle(R.string.error_ellipsis).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).create();
        dialog.show();
    }

    /**
     * Positive button: takes the picked entry time and moves the exit time so the current duration
     * is kept. If the new times pass the checks, it fetches a new price point. Negative button:
     * dismisses the dialog.
     */
    public class EntryDateListener implements DialogInterface.OnClickListener {
        public final CalendarPicker picker;

        public EntryDateListener(CalendarPicker picker) {
            this.picker = picker;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    // Fetch calendar input
                    int currentDuration = fetchedPricePoint != null ? fetchedPricePoint.duration : defaultPricePoint.duration;
                    entryCalendar = picker.getCalendar();

                    // Keep the current duration for the new out time
                    outCalendar.setTimeInMillis(entryCalendar.getTimeInMillis() + (currentDuration * 60L * 1000));

                    boolean newDateAccepted = true;
                    // True when the entry time is now or later; an entry time in the past takes
                    // the else branch. Both failure paths show the same message.
                    boolean horizTolerance = entryCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() >= 0;

                    if (horizTolerance) {
                        // Entry time must not be after out time
                        if (entryCalendar.compareTo(outCalendar) == 1) {
                            newDateAccepted = false;
                            showErrorDialog(R.string.start_date_must_be_after_current_time_after_out_time);
                        }
                    } else {
                        newDateAccepted = false;
                        showErrorDialog(R.string.start_date_must_be_after_current_time_after_out_time);
                    }

                    if (newDateAccepted) {
                        // Perform fetch for new point
                        new LoadPricePointTask().execute();
                    }
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Positive button: replaces outCalendar with the picker's calendar and rejects an exit time
     * strictly earlier than entry. An exit equal to entry is accepted and fetches a new price
     * point. Entry is not touched.
     */
    public class OutDateListener implements DialogInterface.OnClickListener {
        public final CalendarPicker picker;

        public OutDateListener(CalendarPicker picker) {
            this.picker = picker;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Fetch calendar input
                    outCalendar = picker.getCalendar();

                    boolean newDateAccepted = true;
                    // Out time before entry time
                    boolean horizTolerance = outCalendar.compareTo(entryCalendar) == -1;

                    if (horizTolerance) {
                        newDateAccepted = false;
                        showErrorDialog(R.string.end_date_must_be_before_start_date);
                    }
                    if (newDateAccepted) {
                        // Perform fetch for new point
                        new LoadPricePointTask().execute();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Splits on single spaces and puts a line break after every second token, except after the
     * last one. "2 hours 30 minutes" becomes "2 hours\n30 minutes". An odd token count leaves a
     * trailing space; "a b c" becomes "a b\nc ".
     */
    public final String splitLines(String base) {

        StringBuilder builder = new StringBuilder();
        String[] clauses = base.split(" ");
        int clauseCounter = 1;
        for (String clause : clauses) {
            builder.append(clause);
            if (clauseCounter % 2 == 0) {
                if (clauses.length != clauseCounter) {
                    builder.append("\n");
                }
            } else {
                builder.append(" ");
            }
            clauseCounter++;
        }
        return builder.toString();
    }

    /**
     * Shows the wallet's first payment description when a masked wallet exists; otherwise the
     * previous text in additionalCardInfo stays. The card selector text is set but kept invisible,
     * and the Android Pay icon takes its place.
     */
    public void showAndroidPayCard() {
        additionalCardInfo.setVisibility(View.VISIBLE);
        MaskedWallet maskedWallet = activity.maskedWallet;
        if (maskedWallet != null) {
            additionalCardInfo.setText(maskedWallet.getPaymentDescriptions()[0]);
        }
        cardSelector.setText(R.string.android_pay);
        cardSelector.setVisibility(View.INVISIBLE);
        androidPayIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the price for the current entry and exit times. The constructor runs on the calling
     * thread and records both times when the task is created, so later calendar changes do not
     * affect a fetch that is already running.
     */
    public class LoadPricePointTask extends ServerAgent.NetworkAsyncTask<Void, Void> {
        public ReservationProduct product;
        public String dateFormat, durStr;

        public LoadPricePointTask() {
            // The start time is formatted in UTC with "Z" appended. The duration is whole minutes,
            // truncated; for example, 10:00 to 12:30 gives "150".
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String startDate = sdf.format(entryCalendar.getTime());
            dateFormat = startDate + "Z";
            durStr = String.valueOf((int) ((outCalendar.getTimeInMillis() - entryCalendar.getTimeInMillis()) / 1000 / 60));
        }

        @Override
        public void runInBackground(Void... args) {
            // Always queries with the lot id of defaultPricePoint, not of any fetched point.
            List<ReservationProduct> productList = ServerAgent.getProducts(dateFormat, durStr,
                            defaultPricePoint.lotId);
            // Only the first product and its first price point are used. A null or empty list
            // clears fetchedPricePoint, so the default point applies again.
            if (productList != null && productList.size() != 0) {
                product = productList.get(0);
                fetchedPricePoint = new ReservationProduct.SelectedPricePoint();
                fetchedPricePoint.lotId = product.getLotId();
                fetchedPricePoint.pkId = product.getPkReservationProduct();
                fetchedPricePoint.productName = product.getName();
                fetchedPricePoint.productServiceFee = product.getServiceFee();
                fetchedPricePoint.productPromoText = product.getPromoText();
                fetchedPricePoint.productType = product.getType();
                fetchedPricePoint.duration = product.getPricePoints().get(0).getDuration();
                fetchedPricePoint.rate = product.getPricePoints().get(0).getRate();
                fetchedPricePoint.startDateTime = product.getPricePoints().get(0).getStartDateTime();
                fetchedPricePoint.endDateTime = product.getPricePoints().get(0).getEndDateTime();
            }  else {
                fetchedPricePoint = null;
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The activity's add-card progress view doubles as the loading indicator for this
            // fetch and is hidden in onFinished.
            activity.addCardProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinished() {
            activity.addCardProgress.setVisibility(View.GONE);
        }

        /**
         * A missing product or a first price point with zero available spots shows an error, and
         * the zero-spot case also drops the fetched point. In every case the screen is then
         * redrawn from whichever point remains, so a rejected fetch resets the calendars to the
         * default point's times.
         */
        @Override
        public void onSuccess() {

            if (product == null) {
                showErrorDialog(R.string.product_point_not_found);
            } else if (product.getPricePoints().get(0).getAvailableSpots() == 0) {
                showErrorDialog(R.string.product_point_has_no_available_space);
                product = null;
                fetchedPricePoint = null;
            }
            // Apply regardless
            ReservationProduct.SelectedPricePoint pp = fetchedPricePoint == null ? defaultPricePoint : fetchedPricePoint;
            // Set new entry and out date/time
            entryCalendar.setTime(pp.startDateTime);
            outCalendar.setTime(pp.endDateTime);

            // Dates are formatted in the device's default time zone, while the request above used
            // UTC.
            entryDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(entryCalendar.getTime()));
            entryTime.setText(new SimpleDateFormat("h:mm a").format(entryCalendar.getTime()));
            outDate.setText(new SimpleDateFormat("MMM dd, yyyy").format(outCalendar.getTime()));
            outTime.setText(new SimpleDateFormat("h:mm a").format(outCalendar.getTime()));
            // The duration is taken in seconds from the reset calendars, formatted by ToastUtils,
            // then wrapped two words per line by splitLines.
            int durtionInSeconds = (int) ((outCalendar.getTimeInMillis() - entryCalendar.getTimeInMillis()) / 1000);
            durationTxt.setText(splitLines(ToastUtils.formatDuration(durtionInSeconds, ToastUtils.DEFAULT_FORMAT)));

            // Set price display
            updatePriceDisplay();
        }

        /**
         * Shows the outcome message up to its first dot, followed by lastError.message.
         */
        @Override
        public void onError(int code) {
            MessageDialogFragment dlg = new MessageDialogFragment(
                    getString(Outcome.getResource(code)).split("\\.")[0] +
                            " " + lastError.message);
            dlg.show(getFragmentManager(), null);
        }
    }

    /**
     * Reloads the user in the background; no result callbacks are overridden, so nothing on screen
     * changes when it finishes.
     */
    public class RefreshCardsTask extends ServerAgent.NetworkAsyncTask<Void, Void> {
        @Override
        public void runInBackground(Void... params) {
            ServerAgent.fetchUser();
        }
    }

    /**
     * Books the reservation. Passing a token argument marks the payment as Android Pay. With no
     * argument the card route is used: the guest card token in guest checkout, otherwise an empty
     * token.
     */
    public class ReserveTask extends ServerAgent.NetworkAsyncTask<String, Void> {
        public Reservation reservation;
        public ReservationProduct.SelectedPricePoint pricePoint;
        public String paymentMethod;

        @Override
        public void runInBackground(String... args) {
            String token;
            if (args.length > 0) {
                token = args[0];
                paymentMethod = "Google Android Pay";
            } else {
                paymentMethod = "Acme Credit Card";
                token = activity.guestCheckout ? activity.guestCardToken : "";
            }
            // Uses the fetched price point if one exists, else the default, the same choice the
            // price display makes.
            pricePoint = fetchedPricePoint == null ? defaultPricePoint : fetchedPricePoint;
            // Only the first reservation in the returned list is kept.
            reservation = ServerAgent.createReservation(activity.lot.id, pricePoint, token, coupon, activity.guestCheckout).get(0);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Disabling the button while the request runs stops repeat bookings from extra taps.
            // onFinished then re-applies updateReserveButton's rules instead of simply enabling
            // the button.
            reserveBtn.setEnabled(false);
            activity.reserveProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinished() {
            updateReserveButton();
            activity.reserveProgress.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {

            // The analytics payload is built field by field; a JSONException is only printed, and
            // whatever fields were added before it are still tracked.
            JSONObject payload = new JSONObject();
            try {
                payload.put("app client", AppConfig.getAppClient());
                payload.put("$method", paymentMethod);
                payload.put("lot id", activity.lot.id);
                payload.put("lot address", activity.lot.address);
                payload.put("purchase date", new Date());
                payload.put("reservation date", pricePoint.startDateTime);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            // The receipt event is sent only if the user has not opted out of tracking.
            if (!MelnerioApplication.mixpanel.hasOptedOutTracking()) {
                MelnerioApplication.mixpanel.track("reserve - receipt", payload);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.reservation_successful));
            builder.setMessage(getString(R.string.reservation_reserved));
            // "View Details" opens the reservation's details URL in WebViewActivity and then
            // finishes the details activity through its static instance.
            builder.setPositiveButton("View Details", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Open the reservation details page
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.reservation));
                    Reservation result = ReserveTask.this.reservation;
                    // A null reservation here ends in an AssertionError naming the lot id and lot
                    // name.
                    if (result == null) {
                        throw new AssertionError("Reservation  " + activity.lot.id +
                                                " with name " + activity.lot.name + " was crashed");
                    }
                    intent.putExtra("uri", result.detailsUrl);
                    activity.startActivity(intent);
                    ReservationDetailsActivity.instance.supportFinishAfterTransition();
                }
            });
            // "Continue" only finishes the hosting details activity.
            builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Navigate back one screen
                    ReservationDetailsActivity detailsActivity = (ReservationDetailsActivity) getActivity();
                    detailsActivity.supportFinishAfterTransition();
                }
            });
            final AlertDialog dlg = builder.create();
            // The dialog cannot be cancelled by back or an outside touch, so the user must pick
            // one of the two buttons.
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
            // After a guest checkout the user data is reloaded in the background.
            if (activity.guestCheckout) {
                new RefreshCardsTask().execute();
            }
        }

        /**
         * Shows the full outcome message followed by the part of lastError.message before its
         * first colon, or nothing after it when that message is null.
         */
        @Override
        public void onError(int code) {
            MessageDialogFragment dlg = new MessageDialogFragment(getString(Outcome.getResource(code))
                    + " " + (lastError.message != null ? lastError.message.split(":")[0] : ""));
            dlg.show(getActivity().getFragmentManager(), null);
        }
    }
}
