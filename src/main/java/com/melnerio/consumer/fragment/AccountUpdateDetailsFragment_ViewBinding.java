/*
 * Wires AccountUpdateDetailsFragment to its layout. The constructor fills the fragment's input
 * fields and attaches click handlers to the credit card value and label, the cancel and submit
 * buttons and the first-name label, keeping each clicked view so unbind can detach it. Cancel goes
 * straight to the fragment's listener. Submit first collects the fields whose text changed since
 * onViewCreated filled them. Label lookups that are not stored still throw if a view is missing or
 * of the wrong type, so the layout must contain all of them.
 */
package com.melnerio.consumer.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;
import com.melnerio.consumer.beans.User;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import java.util.HashMap;

public class AccountUpdateDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then sees null and throws.
   */
  public AccountUpdateDetailsFragment target;

  /**
   * Each stored View below exists only so unbind can clear the click listener attached to it here.
   */
  public View creditCardTextView;

  public View cancelView;

  public View submitView;

  public View firstNameLabelView;

  public View creditCardLabelView;

  public AccountUpdateDetailsFragment_ViewBinding(final AccountUpdateDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.firstNameEditTxt = Utils.findRequiredViewAsType(source, R.id.first_name_text, "field 'firstNameEditTxt'", EditText.class);
    target.lastNameEditTxt = Utils.findRequiredViewAsType(source, R.id.last_name_text, "field 'lastNameEditTxt'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'emailEditText'", EditText.class);
    // The value here and the label bound further down both call onCreditCardClicked, so either tap
    // goes through the same permission check.
    view = Utils.findRequiredView(source, R.id.credit_card_text, "field 'creditCardEditText' and method 'onCreditCardClicked'");
    target.creditCardEditText = Utils.castView(view, R.id.credit_card_text, "field 'creditCardEditText'", TextView.class);
    creditCardTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreditCardClicked();
      }
    });
    target.phoneNumEditText = Utils.findRequiredViewAsType(source, R.id.phone_number_text, "field 'phoneNumEditText'", EditText.class);
    target.postalCodeEditText = Utils.findRequiredViewAsType(source, R.id.postal_code_text, "field 'postalCodeEditText'", EditText.class);
    target.vehicleEditText = Utils.findRequiredViewAsType(source, R.id.vehicle_text, "field 'vehicleEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onCancelClicked'");
    Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target.listener must be set before the buttons are used, since it is dereferenced
        // without a check.
        target.listener.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'onSubmitClicked'");
    Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        AccountUpdateDetailsFragment.UpdateDetailsListener listener = target.listener;
        // A new User is built per click, and its values must match the ones onViewCreated used for
        // an untouched field to count as unchanged.
        User user = new User();
        // Only submit the values that differ from what the field was filled with: the stored value,
        // or none_on_file for an empty one
        String noneOnFile = target.getString(R.string.none_on_file);
        HashMap<String, String> params = new HashMap<>();
        // Each expected value mirrors the fill in onViewCreated. For example, a stored phone of ""
        // makes the field show none_on_file: left alone it is skipped, while edited to "5550100"
        // it is sent as phone=5550100. Clearing a stored "Ana" sends first_name as an empty
        // string, and typing exactly the none_on_file text counts as no change.
        if (!target.firstNameEditTxt.getText().toString().equals(user.firstName.isEmpty() ? noneOnFile : user.firstName)) {
          params.put("first_name", target.firstNameEditTxt.getText().toString());
        }
        if (!target.lastNameEditTxt.getText().toString().equals(user.lastName.isEmpty() ? noneOnFile : user.lastName)) {
          params.put("last_name", target.lastNameEditTxt.getText().toString());
        }
        if (!target.phoneNumEditText.getText().toString().equals(user.phone.isEmpty() ? noneOnFile : user.phone)) {
          params.put("phone", target.phoneNumEditText.getText().toString());
        }
        // Vehicle and postal code go out under the keys str_vehicle_name and str_postal_code1;
        // email and the credit card field are never compared or sent here.
        if (!target.vehicleEditText.getText().toString().equals(user.vehicleName.isEmpty() ? noneOnFile : user.vehicleName)) {
          params.put("str_vehicle_name", target.vehicleEditText.getText().toString());
        }
        if (!target.postalCodeEditText.getText().toString().equals(user.postalCode.isEmpty() ? noneOnFile : user.postalCode)) {
          params.put("str_postal_code1", target.postalCodeEditText.getText().toString());
        }
        // Called even when no field changed, in which case params is empty.
        listener.onSubmit(params);
      }
    });
    // A tap on the first-name TextInputLayout moves focus into its EditText and asks for the soft
    // keyboard.
    view = Utils.findRequiredView(source, R.id.first_name_label, "field 'firstNameLabel' and method 'onNameClicked'");
    Utils.castView(view, R.id.first_name_label, "field 'firstNameLabel'", TextInputLayout.class);
    firstNameLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        EditText firstNameEditTxt = target.firstNameEditTxt;
        // Focus must come first because showSoftInput acts only on the focused view; SHOW_IMPLICIT
        // marks the request as not explicitly made by the user, so the system may decline it.
        firstNameEditTxt.requestFocus();
        ((InputMethodManager) target.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
            .showSoftInput(firstNameEditTxt, InputMethodManager.SHOW_IMPLICIT);
      }
    });
    // Checks only that the last-name and email labels exist as TextInputLayouts; nothing is stored
    // or attached for them.
    Utils.findRequiredViewAsType(source, R.id.last_name_label, "field 'lastNameLabel'", TextInputLayout.class);
    Utils.findRequiredViewAsType(source, R.id.email_label, "field 'emailLabel'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.credit_card_label, "field 'creditCardLabel' and method 'onCreditCardClicked'");
    Utils.castView(view, R.id.credit_card_label, "field 'creditCardLabel'", TextView.class);
    creditCardLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCreditCardClicked();
      }
    });
    Utils.findRequiredViewAsType(source, R.id.phone_number_label, "field 'phoneNumberLabel'", TextInputLayout.class);
    Utils.findRequiredViewAsType(source, R.id.postal_code_label, "field 'postalCodeLabel'", TextInputLayout.class);
    Utils.findRequiredViewAsType(source, R.id.vehicle_label, "field 'vehicleLabel'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    AccountUpdateDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameEditTxt = null;
    target.lastNameEditTxt = null;
    target.emailEditText = null;
    target.creditCardEditText = null;
    target.phoneNumEditText = null;
    target.postalCodeEditText = null;
    target.vehicleEditText = null;

    // Clearing the listeners releases the anonymous handlers, each of which holds the fragment.
    creditCardTextView.setOnClickListener(null);
    creditCardTextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    firstNameLabelView.setOnClickListener(null);
    firstNameLabelView = null;
    creditCardLabelView.setOnClickListener(null);
    creditCardLabelView = null;
  }
}
