/*
 * Binds ReservationSupportFragment's input views and turns the submit button into a support e-mail
 * request. Any edit to the reservation field clears its error. Submit checks the text against the
 * fragment's six-digit pattern; on success it hides the keyboard, dismisses the dialog and starts
 * a mailto intent carrying the number, the app version and device details. unbind removes the text
 * watcher and click listener and clears the fragment's two fields.
 */
package com.melnerio.consumer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.melnerio.abm.R;

import app.support.AppConfig;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

public class ReservationSupportFragment_ViewBinding implements Unbinder {
  public ReservationSupportFragment target;

  public View inputResNumberView;

  /**
   * Kept so unbind can remove this exact watcher, because removeTextChangedListener needs the same
   * instance that was added.
   */
  public TextWatcher inputResNumberTextWatcher;

  public View submitView;

  public ReservationSupportFragment_ViewBinding(final ReservationSupportFragment target, View source) {
    this.target = target;

    View view;
    target.inputResNumberLayout = Utils.findRequiredViewAsType(source, R.id.input_reservation_layout, "field 'inputResNumberLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.input_reservation, "field 'inputResNumber' and method 'onChanged'");
    target.inputResNumber = Utils.castView(view, R.id.input_reservation, "field 'inputResNumber'", AppCompatEditText.class);
    inputResNumberView = view;
    // Only onTextChanged does anything: any keystroke hides an earlier invalid-number error.
    inputResNumberTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.inputResNumberLayout.setErrorEnabled(false);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(inputResNumberTextWatcher);
    view = Utils.findRequiredView(source, R.id.reservation_support_submit, "field 'supportResNumberSubmit' and method 'onSubmit'");
    Utils.castView(view, R.id.reservation_support_submit, "field 'supportResNumberSubmit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        ReservationSupportFragment fragment = target;
        String reservationNumber = fragment.inputResNumber.getText().toString();
        boolean valid;
        // An empty string fails either check. On failure the error is shown and the keyboard is
        // reopened on the field.
        if (!reservationNumber.isEmpty() && fragment.reservationNumberPattern.matcher(reservationNumber).matches()) {
          fragment.inputResNumberLayout.setErrorEnabled(false);
          valid = true;
        } else {
          fragment.inputResNumberLayout.setError(fragment.getString(R.string.please_enter_valid_reservation_number));
          fragment.inputResNumberLayout.setErrorEnabled(true);
          ConnectivityUtils.showKeyboard(fragment.getActivity(), fragment.inputResNumber);
          valid = false;
        }
        if (valid) {
          // Valid input dismisses the dialog first, and the activity and the field's text are
          // still read afterwards to build the e-mail.
          ConnectivityUtils.hideKeyboard(fragment.getActivity());
          fragment.dismiss();
          PackageInfo packageInfo;
          try {
            // Version info is optional. If the lookup fails, a toast is shown and packageInfo
            // stays null, which leaves the version out of the body.
            packageInfo = fragment.getActivity().getPackageManager()
                .getPackageInfo(fragment.getActivity().getPackageName(), 0);
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showToast(R.string.pinfo_not_found, Toast.LENGTH_LONG);
            packageInfo = null;
          }
          // Compose a support e-mail with the reservation number and device details
          Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", AppConfig.supportEmail, null));
          // The subject is the reservation string, then " - ", then the typed number, so it ends
          // in " - 123456" for input 123456.
          intent.putExtra(Intent.EXTRA_SUBJECT,
              fragment.getString(R.string.reservation) + " - " + fragment.inputResNumber.getText().toString());
          // The body holds the message prompt, a blank line, the app name, then versionName and
          // versionCode when known, and finally the device model and Android release in
          // parentheses.
          intent.putExtra(Intent.EXTRA_TEXT,
              new StringBuilder().append("")
                  .append(fragment.getString(R.string.type_in_your_message_above)).append("\n\n")
                  .append(fragment.getString(R.string.melnerio_app_name))
                  .append(packageInfo != null
                      ? new StringBuilder().append("").append(packageInfo.versionName).append(" ")
                          .append(packageInfo.versionCode).toString()
                      : "")
                  .append(" (").append(Build.MODEL)
                  .append(" Android ").append(Build.VERSION.RELEASE).append(")").toString());
          // When no app can handle mailto, ActivityNotFoundException is caught and the
          // no_email_app toast is shown instead.
          try {
            fragment.getActivity().startActivity(intent);
          } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.no_email_app, Toast.LENGTH_LONG);
          }
        }
      }
    });
  }

  @Override
  public void unbind() {
    ReservationSupportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared first. Then the watcher is removed using the stored instance, and the
    // submit listener is cleared.
    target.inputResNumberLayout = null;
    target.inputResNumber = null;

    ((TextView) inputResNumberView).removeTextChangedListener(inputResNumberTextWatcher);
    inputResNumberTextWatcher = null;
    inputResNumberView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
