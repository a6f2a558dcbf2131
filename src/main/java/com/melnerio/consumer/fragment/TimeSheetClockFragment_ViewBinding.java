package com.melnerio.consumer.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import e.c.b_2;
import e.c.c_2;

/**
 * Binds views and handlers. The watcher and listener views are kept so unbind detaches exactly
 * these. A second unbind throws.
 */
public class TimeSheetClockFragment_ViewBinding implements Unbinder {
  public TimeSheetClockFragment target;

  public View currentTimeView;
  public TextWatcher currentTimeWatcher;
  public View nowButtonView;
  public View createEntryView;
  public View submitView;

  public TimeSheetClockFragment_ViewBinding(final TimeSheetClockFragment target, View view) {
    this.target = target;

    target.clockModeTxt = c_2.b(view, R.id.timesheet_clock_mode, "field 'clockModeTxt'", TextView.class);
    View currentTimeView = c_2.a(view, R.id.current_time, "field 'currentTimeTxt' and method 'onTextChanged'");
    target.currentTimeTxt = c_2.a(currentTimeView, R.id.current_time, "field 'currentTimeTxt'", TextView.class);
    this.currentTimeView = currentTimeView;
    // Only onTextChanged is forwarded; the other two watcher callbacks do nothing.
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
    target.totalHoursTxt = c_2.b(view, R.id.total_hours, "field 'totalHoursTxt'", TextView.class);
    View nowButtonView = c_2.a(view, R.id.current_time_btn, "field 'nowBtn' and method 'onClockInNowClick'");
    // The now button is checked to be a Button but is not stored on the fragment.
    c_2.a(nowButtonView, R.id.current_time_btn, "field 'nowBtn'", Button.class);
    this.nowButtonView = nowButtonView;
    nowButtonView.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        target.onClockInNowClick();
      }
    });
    View createEntryView = c_2.a(view, R.id.create_entry, "field 'createEntryBtn' and method 'showClockInPickerClick'");
    target.createEntryBtn = c_2.a(createEntryView, R.id.create_entry, "field 'createEntryBtn'", Button.class);
    this.createEntryView = createEntryView;
    createEntryView.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        target.showClockInPickerClick();
      }
    });
    View submitView = c_2.a(view, R.id.submit, "field 'submitBtn' and method 'onSubmit'");
    target.submitBtn = c_2.a(submitView, R.id.submit, "field 'submitBtn'", Button.class);
    this.submitView = submitView;
    submitView.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the fragment's fields be cleared after this.target is nulled. Afterwards
    // no handler reaches the fragment.
    TimeSheetClockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clockModeTxt = null;
    target.currentTimeTxt = null;
    target.totalHoursTxt = null;
    target.createEntryBtn = null;
    target.submitBtn = null;

    ((TextView) currentTimeView).removeTextChangedListener(currentTimeWatcher);
    currentTimeWatcher = null;
    currentTimeView = null;
    nowButtonView.setOnClickListener(null);
    nowButtonView = null;
    createEntryView.setOnClickListener(null);
    createEntryView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
