/*
 * Shows a dialog where the user types a reservation number. onCreateView inflates
 * reservation_support_layout and binds the input layout and edit text, and onResume stretches the
 * dialog window to full width. The six-digit pattern is read by the companion view binding when
 * the user submits.
 */
package com.melnerio.consumer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;

import java.util.regex.Pattern;

public class ReservationSupportFragment extends DialogFragment {

    public static final String TAG = ReservationSupportFragment.class.getSimpleName();

    @BindView(R.id.input_reservation_layout)
    public TextInputLayout inputResNumberLayout;
    @BindView(R.id.input_reservation)
    public AppCompatEditText inputResNumber;

    /**
     * matches() must cover the whole input, so "123456" passes while "12345" and "1234567" both
     * fail.
     */
    public final Pattern reservationNumberPattern = Pattern.compile("[0-9]{6}");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.reservation_support_layout, container, false);

        // Binding fills inputResNumberLayout and inputResNumber from this view before it is
        // returned.
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Window sizing is applied in onResume, once the dialog and its window exist. Width fills
        // the screen and height fits the content.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }
}
