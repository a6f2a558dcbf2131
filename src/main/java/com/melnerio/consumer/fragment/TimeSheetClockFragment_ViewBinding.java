/*
 * Connects TimeSheetClockFragment to its layout by looking up each required view by id, storing
 * five of them in the fragment's fields, and routing text changes and clicks to the fragment's
 * handlers. The now button is only type-checked and kept here for its listener. Every view that
 * gets a listener is also stored on this object so unbind can detach it, and unbind clears the
 * fragment's view fields and throws if called a second time.
 */
package com.melnerio.consumer.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TimeSheetClockFragment_ViewBinding implements Unbinder {
  public TimeSheetClockFragment target;

  public View currentTimeView;
  /**
   * Kept so unbind can remove this same watcher instance from the text view.
   */
  public TextWatcher currentTimeWatcher;
  public View nowButtonView;
  public View createEntryView;
  public View submitView;

  public TimeSheetClockFragment_ViewBinding(final TimeSheetClockFragment target, View view) {
    this.target = target;

    target.clockModeTxt = Utils.findRequiredViewAsType(view, R.id.timesheet_clock_mode, "field 'clockModeTxt'", TextView.class);
    // findRequiredView fails with an error naming the field and method when the id is absent from
    // the layout.
    View currentTimeView = Utils.findRequiredView(view, R.id.current_time, "field 'currentTimeTxt' and method 'onTextChanged'");
    target.currentTimeTxt = Utils.castView(currentTimeView, R.id.current_time, "field 'currentTimeTxt'", TextView.class);
    this.currentTimeView = currentTimeView;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing.
    currentTimeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) currentTimeView).addTextChangedListener(currentTimeWatcher);
    target.totalHoursTxt = Utils.findRequiredViewAsType(view, R.id.total_hours, "field 'totalHoursTxt'", TextView.class);
    View nowButtonView = Utils.findRequiredView(view, R.id.current_time_btn, "field 'nowBtn' and method 'onClockInNowClick'");
    // The cast result is discarded, so it only checks that the view is a Button; the fragment has
    // no field for it.
    Utils.castView(nowButtonView, R.id.current_time_btn, "field 'nowBtn'", Button.class);
    this.nowButtonView = nowButtonView;
    // Debounced, so a click that arrives right after another is ignored.
    nowButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClockInNowClick();
      }
    });
    View createEntryView = Utils.findRequiredView(view, R.id.create_entry, "field 'createEntryBtn' and method 'showClockInPickerClick'");
    target.createEntryBtn = Utils.castView(createEntryView, R.id.create_entry, "field 'createEntryBtn'", Button.class);
    this.createEntryView = createEntryView;
    createEntryView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showClockInPickerClick();
      }
    });
    View submitView = Utils.findRequiredView(view, R.id.submit, "field 'submitBtn' and method 'onSubmit'");
    target.submitBtn = Utils.castView(submitView, R.id.submit, "field 'submitBtn'", Button.class);
    this.submitView = submitView;
    submitView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    // target is read into a local and the field is nulled first, so a second call finds null and
    // throws.
    TimeSheetClockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fragment's view fields so it no longer holds views of the torn-down layout.
    target.clockModeTxt = null;
    target.currentTimeTxt = null;
    target.totalHoursTxt = null;
    target.createEntryBtn = null;
    target.submitBtn = null;

    ((TextView) currentTimeView).removeTextChangedListener(currentTimeWatcher);
    currentTimeWatcher = null;
    currentTimeView = null;
    // Each listener is removed before its view reference is dropped, so these views no longer call
    // into the fragment.
    nowButtonView.setOnClickListener(null);
    nowButtonView = null;
    createEntryView.setOnClickListener(null);
    createEntryView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
