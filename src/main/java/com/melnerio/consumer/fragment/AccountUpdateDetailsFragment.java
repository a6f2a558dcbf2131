/*
 * Presents an editable form of the account details, filled from a new User in onViewCreated, with
 * the none_on_file string standing in for any empty value. On submit, the binding class reads
 * these fields back and treats a field as changed only if its text differs from what was written
 * here, so the fill rules and that comparison must stay in step. Tapping the credit card value or
 * its label opens the camera through CameraHelper. If the CAMERA permission is not yet granted, it
 * asks for it first.
 */
package com.melnerio.consumer.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.AccountActivity;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.permission.Rationale;

import app.ui.fragments.PermissionRequestFragment;
import app.common.support.util.CameraHelper;

import java.util.Map;

public class AccountUpdateDetailsFragment extends Fragment {

    /**
     * Set in onCreateView; used for the permission check and strings, and by the binding's
     * first-name label handler to reach the input method service.
     */
    public AccountActivity activity;

    @BindView(R.id.first_name_text) public EditText firstNameEditTxt;
    @BindView(R.id.last_name_text) public EditText lastNameEditTxt;
    @BindView(R.id.email_text) public EditText emailEditText;
    /**
     * A plain TextView, not an EditText: it serves as a tap target for the camera, and the submit
     * handler never reads it.
     */
    @BindView(R.id.credit_card_text) public TextView creditCardEditText;
    @BindView(R.id.phone_number_text) public EditText phoneNumEditText;
    @BindView(R.id.postal_code_text) public EditText postalCodeEditText;
    @BindView(R.id.vehicle_text) public EditText vehicleEditText;

    /**
     * Created in onCreateView with the host activity; both camera paths in onCreditCardClicked go
     * through it.
     */
    public CameraHelper cameraHelper;
    /**
     * Receives onSubmit and onCancel from the binding class's button handlers, which call it
     * without a null check.
     */
    public UpdateDetailsListener listener;
    public Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedState = savedInstanceState;

        activity = (AccountActivity) getActivity();

        MelnerioApplication application = (MelnerioApplication) activity.getApplication();
        application.getTracker();
        View v = LayoutInflater.from(activity).inflate(R.layout.fragment_account_update, container, false);
        ButterKnife.bind(this, v);

        cameraHelper = new CameraHelper(activity);

        return v;
    }

    @OnClick({R.id.credit_card_text, R.id.credit_card_label})
    public void onCreditCardClicked() {
        // Any result other than PERMISSION_GRANTED takes the request path below.
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 112 and the two boolean flags are passed as they stand; the callback
            // opens the camera only when allowed is true, and a refusal leaves the screen
            // unchanged.
            PermissionRequestFragment.request(activity, 112, new String[]{ Manifest.permission.CAMERA}, new Rationale(activity.getString(R.string.permissions_dialog_title_denied),
                    activity.getString(R.string.permissions_camera_warning),
                    activity.getString(android.R.string.yes),
                    activity.getString(android.R.string.no),
                    false,
                    true,
                    new Rationale.OnPermissionResult() {
                        @Override
                        public void onResult(boolean allowed) {
                            if(allowed) {
                                cameraHelper.openCamera();
                            }
                        }
                    }));
        } else {
            cameraHelper.openCamera();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Unlike the read-only screen, first and last names go into separate fields, each with its
        // own placeholder check.
        User user = new User();

        String noneOnFile = getString(R.string.none_on_file);

        // Because the placeholder is written into an editable field, the submit handler compares
        // against it; an empty firstName leaves the none_on_file text in the field, and that text
        // is sent only if the user changes it.
        if (user.firstName.isEmpty()) {
            firstNameEditTxt.setText(noneOnFile);
        } else {
            firstNameEditTxt.setText(user.firstName);
        }

        if (user.lastName.isEmpty()) {
            lastNameEditTxt.setText(noneOnFile);
        } else {
            lastNameEditTxt.setText(user.lastName);
        }

        if (user.email.isEmpty()) {
            emailEditText.setText(noneOnFile);
        } else {
            emailEditText.setText(user.email);
        }

        if (user.cardNumber.isEmpty()) {
            creditCardEditText.setText(noneOnFile);
        } else {
            creditCardEditText.setText(user.cardNumber);
        }

        if (user.phone.isEmpty()) {
            phoneNumEditText.setText(noneOnFile);
        } else {
            phoneNumEditText.setText(user.phone);
        }

        if (user.postalCode.isEmpty()) {
            postalCodeEditText.setText(noneOnFile);
        } else {
            postalCodeEditText.setText(user.postalCode);
        }

        if (user.vehicleName.isEmpty()) {
            vehicleEditText.setText(noneOnFile);
        } else {
            vehicleEditText.setText(user.vehicleName);
        }
    }

    /**
     * Implemented by the host. onSubmit receives only the fields that changed, keyed by the names
     * the binding class uses, and the map may be empty.
     */
    public interface UpdateDetailsListener {
        void onSubmit(Map<String, String> params);
        void onCancel();
    }

}
