package com.melnerio.consumer.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.ReservationDetailsActivity;

/**
 * The payment method picker over the selected reservation: the wallet's card, the saved card or a
 * card to add. The selected reservation's card row shows it; picking or cancelling closes it.
 */
public class PaymentMethDialog extends Fragment {

    public ReservationDetailsActivity activity;
    public RelativeLayout selectPaymentMethod, walletFragmentContainer;
    public TextView walletCard, addCard, walletLayoutTitle;
    public Button editWalletCard;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (ReservationDetailsActivity) getActivity();
        View view = inflater.inflate(R.layout.payment_method_dialog, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    public void close() {
        selectPaymentMethod.setVisibility(View.GONE);
    }
}
