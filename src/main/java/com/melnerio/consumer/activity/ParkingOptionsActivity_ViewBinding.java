/*
 * Looks up the activity's views by ID in the inflated layout, stores them in the activity's fields
 * and attaches click listeners that forward to its handler methods. Each lookup is a required one,
 * so a view missing from the layout fails during binding with the quoted field and method names in
 * the message. unbind clears the stored views and listeners and can run only once per binding.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ParkingOptionsActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null so that a second unbind throws.
   */
  public ParkingOptionsActivity target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  public View totalTimeLayoutView;
  public View entryDateLayoutView;
  public View exitTimeView;
  public View entryTimeView;
  public View exitDateLayoutView;
  public View applyFiltersView;
  public View clearFiltersView;

  public ParkingOptionsActivity_ViewBinding(final ParkingOptionsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.total_time_layout, "field 'totalTimeLayout' and method 'onTotalTimeClick'");
    target.totalTimeLayout = Utils.castView(view, R.id.total_time_layout, "field 'totalTimeLayout'", LinearLayout.class);
    totalTimeLayoutView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a double tap does not open two
    // popups or apply twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTotalTimeClick(v);
      }
    });
    // The entry and exit date layouts and the apply button are only checked and wired for clicks;
    // no activity field receives them.
    view = Utils.findRequiredView(source, R.id.entry_date_layout, "field 'entryDateLayout' and method 'onEntryDateClick'");
    LinearLayout entryDateLayout = Utils.castView(view, R.id.entry_date_layout, "field 'entryDateLayout'", LinearLayout.class);
    entryDateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEntryDateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.exit_time, "field 'exitTime' and method 'onExitTimeClick'");
    target.exitTime = Utils.castView(view, R.id.exit_time, "field 'exitTime'", TextView.class);
    exitTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExitTimeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.entry_time, "field 'entryTime' and method 'onEntryTimeClick'");
    target.entryTime = Utils.castView(view, R.id.entry_time, "field 'entryTime'", TextView.class);
    entryTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEntryTimeClick(v);
      }
    });
    // Display-only views are looked up and cast in one step, with no click listener.
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTime'", TextView.class);
    target.exitDate = Utils.findRequiredViewAsType(source, R.id.exit_date, "field 'exitDate'", TextView.class);
    target.entryDate = Utils.findRequiredViewAsType(source, R.id.entry_date, "field 'entryDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.exit_date_layout, "field 'exitDateLayout' and method 'onExitDateClick'");
    LinearLayout exitDateLayout = Utils.castView(view, R.id.exit_date_layout, "field 'exitDateLayout'", LinearLayout.class);
    exitDateLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExitDateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.apply_filters_btn, "field 'applyFiltersBtn' and method 'onApplyFiltersClick'");
    Button applyFiltersBtn = Utils.castView(view, R.id.apply_filters_btn, "field 'applyFiltersBtn'", Button.class);
    applyFiltersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyFiltersClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_filters_btn, "field 'clearFiltersBtn' and method 'onClearFiltersClick'");
    target.clearFiltersBtn = Utils.castView(view, R.id.clear_filters_btn, "field 'clearFiltersBtn'", Button.class);
    clearFiltersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearFiltersClick(v);
      }
    });
    // The filters wrapper must exist because onCreate places the filter fragment into it, though
    // it is not stored on the activity.
    FrameLayout filtersScroll = Utils.findRequiredViewAsType(source, R.id.filters_wrapper, "field 'filtersScroll'", FrameLayout.class);
    target.maxPriceTxt = Utils.findRequiredViewAsType(source, R.id.max_price, "field 'maxPriceTxt'", TextView.class);
    target.priceSeekBar = Utils.findRequiredViewAsType(source, R.id.price_seekbar, "field 'priceSeekBar'", SeekBar.class);
  }

  @Override
  public void unbind() {
    ParkingOptionsActivity target = this.target;
    // A second unbind fails here instead of clearing fields on an activity that may already be
    // reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exitTime = null;
    target.entryTime = null;
    target.totalTime = null;
    target.exitDate = null;
    target.entryDate = null;
    target.clearFiltersBtn = null;
    target.maxPriceTxt = null;
    target.priceSeekBar = null;

    // Listeners are detached before the view references are dropped, so taps after unbinding no
    // longer call into the activity.
    totalTimeLayoutView.setOnClickListener(null);
    totalTimeLayoutView = null;
    entryDateLayoutView.setOnClickListener(null);
    entryDateLayoutView = null;
    exitTimeView.setOnClickListener(null);
    exitTimeView = null;
    entryTimeView.setOnClickListener(null);
    entryTimeView = null;
    exitDateLayoutView.setOnClickListener(null);
    exitDateLayoutView = null;
    applyFiltersView.setOnClickListener(null);
    applyFiltersView = null;
    clearFiltersView.setOnClickListener(null);
    clearFiltersView = null;
  }
}
