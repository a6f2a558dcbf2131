package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.MaskedWallet;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.fragment.ReservationPointsFragment;
import com.melnerio.consumer.fragment.ReservationSelectedFragment;
import com.melnerio.consumer.ui.StepIndicator;

import app.location.ToastUtils;

/**
 * The in-app reservation screen of one lot, opened with the lot's bundle under "facility": its
 * flipper shows the lot's price points, then the chosen one with its payment.
 */
public class ReservationDetailsActivity extends MelnerioActivity {

    public static ReservationDetailsActivity instance;
    public Facility lot;
    public User user = new User();
    public boolean productsLoaded, guestCheckout;
    public String guestCardToken;
    public ReservationProduct.SelectedPricePoint selectedPricePoint;

    // Google Pay: checked, set up by the user, and the wallet picked for this reservation
    public boolean androidPayAvailable, androidPayPreauthorized;
    public MaskedWallet maskedWallet;
    public GoogleApiClient googleApiClient;

    public ReservationPointsFragment productSelector;
    public ReservationSelectedFragment reservationSelectedFragment;
    public ViewFlipper layoutFlipper;
    public StepIndicator stepIndicator;
    public View addCardProgress, reserveProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        lot = Facility.createFromBundle(getIntent().getBundleExtra("facility"));
        ToastUtils.setupActionBar(getSupportActionBar(), lot.getTitle(), true);
    }

    public void onEmailConfirmed() {
        stepIndicator.setVisibility(View.VISIBLE);
    }

    /** Two decimal digits of a price: "5" of 12.5 gives "50". */
    public String formatDecimals(String decimals) {
        return (decimals + "00").substring(0, 2);
    }
}
