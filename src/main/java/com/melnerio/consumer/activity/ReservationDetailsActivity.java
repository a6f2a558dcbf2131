package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.MaskedWallet;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.fragment.PaymentMethDialog;
import com.melnerio.consumer.fragment.ReservationPointsFragment;
import com.melnerio.consumer.fragment.ReservationSelectedFragment;
import com.melnerio.consumer.ui.StepIndicator;

import app.common.support.util.CameraHelper;
import app.location.ToastUtils;

/**
 * The in-app reservation screen of one lot, opened with the lot's bundle under "facility": its
 * flipper shows the lot's price points, then the chosen one with its payment.
 */
public class ReservationDetailsActivity extends MelnerioActivity {

    public static ReservationDetailsActivity instance;
    public Facility lot;
    public User user = new User();
    public boolean productsLoaded, guestCheckout, reservePending;
    public String guestCardToken;
    public ReservationProduct.SelectedPricePoint selectedPricePoint;

    // Google Pay: checked, set up by the user, and the wallet picked for this reservation
    public boolean androidPayAvailable, androidPayPreauthorized;
    public MaskedWallet maskedWallet;
    public GoogleApiClient googleApiClient;

    public ReservationPointsFragment productSelector;
    public ReservationSelectedFragment reservationSelectedFragment;
    public PaymentMethDialog paymentMethodDialog;
    public CameraHelper cardScanner;
    public ViewFlipper layoutFlipper;
    public StepIndicator stepIndicator;
    public View addCardProgress, reserveProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        lot = Facility.createFromBundle(getIntent().getBundleExtra("facility"));
        setContentView(R.layout.reservation_details_layout);
        ToastUtils.setupActionBar(getSupportActionBar(), lot.getTitle(), true);
        layoutFlipper = findViewById(R.id.layout_flipper);
        stepIndicator = findViewById(R.id.step_indicator);
        addCardProgress = findViewById(R.id.add_card_progress);
        reserveProgress = findViewById(R.id.reserve_progress);
        cardScanner = new CameraHelper(this);
        productSelector = new ReservationPointsFragment();
        reservationSelectedFragment = new ReservationSelectedFragment();
        paymentMethodDialog = new PaymentMethDialog();
        getFragmentManager().beginTransaction()
                .add(R.id.points_container, productSelector)
                .add(R.id.selected_container, reservationSelectedFragment)
                .add(R.id.payment_container, paymentMethodDialog)
                .commitNow();
    }

    public void onEmailConfirmed() {
        stepIndicator.setVisibility(View.VISIBLE);
    }

    /** Two decimal digits of a price: "5" of 12.5 gives "50". */
    public String formatDecimals(String decimals) {
        return (decimals + "00").substring(0, 2);
    }
}
