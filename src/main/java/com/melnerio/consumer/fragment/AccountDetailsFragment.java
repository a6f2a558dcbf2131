/*
 * Shows the account's stored details read-only. onCreateView binds the layout's label and value
 * views with ButterKnife, then posts a task that gives every label the measured width of the
 * phone-number label. onViewCreated fills each value from a new User and writes the none_on_file
 * string wherever a value is empty. The edit and change-password clicks are wired by the binding
 * class, which forwards them to listener.
 */
package com.melnerio.consumer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.AccountActivity;
import com.melnerio.consumer.beans.User;

public class AccountDetailsFragment extends Fragment {

    /**
     * Cast from getActivity() in onCreateView, so the host must be an AccountActivity or the cast
     * throws ClassCastException.
     */
    public AccountActivity activity;

    @BindView(R.id.first_name_label) public TextView nameLabel;
    @BindView(R.id.email_label) public TextView emailLabel;
    @BindView(R.id.credit_card_label) public TextView creditCardLabel;
    @BindView(R.id.phone_number_label) public TextView phoneNumberLabel;
    @BindView(R.id.postal_code_label) public TextView postalCodeLabel;
    @BindView(R.id.vehicle_label) public TextView vehicleLabel;

    @BindView(R.id.first_name_text) public TextView nameTxt;
    @BindView(R.id.email_text) public TextView emailTxt;
    @BindView(R.id.password_text) public TextView passwordTxt;
    @BindView(R.id.credit_card_text) public TextView creditCardTxt;
    @BindView(R.id.phone_number_text) public TextView phoneNumTxt;
    @BindView(R.id.postal_code_text) public TextView postalCodeTxt;
    @BindView(R.id.vehicle_text) public TextView vehicleTxt;

    /**
     * Receives the edit and change-password clicks forwarded by
     * AccountDetailsFragment_ViewBinding; it must be set before either is clicked, because the
     * click handlers call it without a null check.
     */
    public DetailsActionListener listener;
    public Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;

        activity = (AccountActivity) getActivity();

        MelnerioApplication application = (MelnerioApplication) activity.getApplication();
        application.getTracker();

        View v = LayoutInflater.from(activity).inflate(R.layout.fragment_account_details, container, false);
        // Binding must happen before the posted task and onViewCreated run, since both read the
        // bound fields.
        ButterKnife.bind(this, v);

        // Align all labels to the width of the phone number label once it has been measured
        v.post(new Runnable() {
            @Override
            public void run() {
                // Read inside the posted task because the view has not been measured yet in
                // onCreateView, so getMeasuredWidth would return 0 there.
                int width = phoneNumberLabel.getMeasuredWidth();
                creditCardLabel.setWidth(width);
                emailLabel.setWidth(width);
                nameLabel.setWidth(width);
                phoneNumberLabel.setWidth(width);
                postalCodeLabel.setWidth(width);
                vehicleLabel.setWidth(width);
            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // isEmpty is called on every User field read below, so none of them may be null.
        User user = new User();

        String noneOnFile = getString(R.string.none_on_file);

        // The placeholder appears only when both names are empty; with firstName "Ana" and
        // lastName "" the text becomes "Ana " with a trailing space.
        if (user.firstName.isEmpty() && user.lastName.isEmpty()) {
            nameTxt.setText(noneOnFile);
        } else {
            nameTxt.setText(user.firstName + " " + user.lastName);
        }

        if (user.email.isEmpty()) {
            emailTxt.setText(noneOnFile);
        } else {
            emailTxt.setText(user.email);
        }

        if (user.password.isEmpty()) {
            passwordTxt.setText(noneOnFile);
        } else {
            // A fixed eight-character mask is shown whatever the stored password's length, so the
            // real length does not appear on screen.
            passwordTxt.setText("********");
        }

        if (user.cardNumber.isEmpty()) {
            creditCardTxt.setText(noneOnFile);
        } else {
            creditCardTxt.setText(user.cardNumber);
        }

        if (user.phone.isEmpty()) {
            phoneNumTxt.setText(noneOnFile);
        } else {
            phoneNumTxt.setText(user.phone);
        }

        if (user.postalCode.isEmpty()) {
            postalCodeTxt.setText(noneOnFile);
        } else {
            postalCodeTxt.setText(user.postalCode);
        }

        if (user.vehicleName.isEmpty()) {
            vehicleTxt.setText(noneOnFile);
        } else {
            vehicleTxt.setText(user.vehicleName);
        }
    }

    /**
     * Implemented by whoever sets listener; the binding class calls these methods only when
     * User.allowedEdit() returns true at click time.
     */
    public interface DetailsActionListener {
        void onEditClicked();
        void onChangePasswordClicked();
    }

}
