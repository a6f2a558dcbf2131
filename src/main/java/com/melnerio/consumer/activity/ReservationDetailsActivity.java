package com.melnerio.consumer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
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
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.StepIndicator;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;

import app.common.support.util.CameraHelper;
import app.location.CardTokenHelper;
import app.location.ToastUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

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

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * A card scanned from the payment picker: a guest pays with its token, a signed-in user's goes
     * on file first; either way the picker closes on the card.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || !data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) return;
        CreditCard card = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
        new CardTokenHelper(this).createToken(card.cardNumber, card.expiryMonth, card.expiryYear, card.cvv, new TokenCallback() {
            @Override
            public void onError(Exception error) {
                ToastUtils.showToast(R.string.error_add_ccard, Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(Token token) {
                if (guestCheckout) {
                    guestCardToken = token.getId();
                    reservationSelectedFragment.melnerioCardMode = true;
                    onCardChosen();
                } else {
                    new AddCardTask().execute(token.getId());
                }
            }
        });
    }

    public void onCardChosen() {
        reservationSelectedFragment.updateReserveButton();
        paymentMethodDialog.close();
    }

    public class AddCardTask extends ServerAgent.NetworkAsyncTask<String, Void> {
        @Override
        public void runInBackground(String... token) {
            ServerAgent.updateUserToken(token[0]);
        }

        @Override
        public void onSuccess() {
            user = new User();
            reservationSelectedFragment.showMelnerioCard();
            onCardChosen();
        }

        @Override
        public void onError(int outcome) {
            ToastUtils.showToast(R.string.error_add_ccard, Toast.LENGTH_LONG);
        }
    }

    public void onEmailConfirmed() {
        stepIndicator.setVisibility(View.VISIBLE);
    }

    /** Two decimal digits of a price: "5" of 12.5 gives "50". */
    public String formatDecimals(String decimals) {
        return (decimals + "00").substring(0, 2);
    }
}
