/*
 * Binds CardInfoActivity's annotated fields and click handlers to the views of a layout in the
 * ButterKnife manner. The constructor looks up each required view by id and wires the retake-photo
 * and save buttons to onTakePhotoClick and onSaveBtnClick. unbind reverses this: it nulls the
 * activity's view fields, removes both listeners, and may run only once per binding.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class CardInfoActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind. It is null afterwards, which is how unbind detects a second call.
   */
  public CardInfoActivity target;

  /**
   * Kept so unbind can remove the click listeners of these two buttons.
   */
  public View retakePhotoBtn;
  public View saveBtn;

  public CardInfoActivity_ViewBinding(final CardInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted text names the field in that error.
    target.monthSpinner = Utils.findRequiredViewAsType(source, R.id.month, "field 'monthSpinner'", Spinner.class);
    target.yearSpinner = Utils.findRequiredViewAsType(source, R.id.year, "field 'yearSpinner'", Spinner.class);
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumber'", EditText.class);
    target.cardProgress = Utils.findRequiredViewAsType(source, R.id.card_progress, "field 'cardProgress'", ProgressBar.class);
    target.securityCode = Utils.findRequiredViewAsType(source, R.id.security_code, "field 'securityCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.retake_photo_btn, "method 'onTakePhotoClick'");
    retakePhotoBtn = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTakePhotoClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_btn, "method 'onSaveBtnClick'");
    saveBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    CardInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.monthSpinner = null;
    target.yearSpinner = null;
    target.cardNumber = null;
    target.cardProgress = null;
    target.securityCode = null;

    // Removing the listeners stops the buttons from keeping a reference to the activity.
    retakePhotoBtn.setOnClickListener(null);
    retakePhotoBtn = null;
    saveBtn.setOnClickListener(null);
    saveBtn = null;
  }
}
