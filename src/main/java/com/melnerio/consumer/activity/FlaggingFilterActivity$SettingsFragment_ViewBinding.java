/*
 * Connects the six time-bucket rows of the settings fragment to its fields and its click handler.
 * The constructor finds each required row in the inflated layout, casts it to LinearLayout, stores
 * it on the fragment and keeps its own copy, then attaches a listener that passes the tapped view
 * to onSwitchClicked. unbind must be called once after the constructor: it nulls the fragment
 * fields, detaches every listener and throws if called again.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class FlaggingFilterActivity$SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  private FlaggingFilterActivity.SettingsFragment target;

  /**
   * Own references to each row, kept so unbind can remove the listeners after the fragment's
   * fields have been nulled.
   */
  private View mt6am12pmView;

  private View mt12pm6pmView;

  private View mt6pm12amView;

  private View fs6am12pmView;

  private View fs12pm6pmView;

  private View fs6pm12amView;

  public FlaggingFilterActivity$SettingsFragment_ViewBinding(
      final FlaggingFilterActivity.SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted text names the
    // field and method for that error message.
    view = Utils.findRequiredView(source, R.id.filter_mt_6am_12pm, "field 'filterMt6am12pm' and method 'onSwitchClicked'");
    // castView throws if the row is not a LinearLayout, so changing the layout to another view
    // type fails here at bind time.
    target.filterMt6am12pm = Utils.castView(view, R.id.filter_mt_6am_12pm, "field 'filterMt6am12pm'", LinearLayout.class);
    mt6am12pmView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable is posted on the main
    // thread, so a double tap on a row starts one activity, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClicked(p0);
      }
    });
    // The other five rows repeat the same steps; all share onSwitchClicked, which tells them apart
    // only by the view it receives.
    view = Utils.findRequiredView(source, R.id.filter_mt_12pm_6pm, "field 'filterMt12pm6pm' and method 'onSwitchClicked'");
    target.filterMt12pm6pm = Utils.castView(view, R.id.filter_mt_12pm_6pm, "field 'filterMt12pm6pm'", LinearLayout.class);
    mt12pm6pmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_mt_6pm_12am, "field 'filterMt6pm12am' and method 'onSwitchClicked'");
    target.filterMt6pm12am = Utils.castView(view, R.id.filter_mt_6pm_12am, "field 'filterMt6pm12am'", LinearLayout.class);
    mt6pm12amView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_fs_6am_12pm, "field 'filterFs6am12pm' and method 'onSwitchClicked'");
    target.filterFs6am12pm = Utils.castView(view, R.id.filter_fs_6am_12pm, "field 'filterFs6am12pm'", LinearLayout.class);
    fs6am12pmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_fs_12pm_6pm, "field 'filterFs12pm6pm' and method 'onSwitchClicked'");
    target.filterFs12pm6pm = Utils.castView(view, R.id.filter_fs_12pm_6pm, "field 'filterFs12pm6pm'", LinearLayout.class);
    fs12pm6pmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_fs_6pm_12am, "field 'filterFs6pm12am' and method 'onSwitchClicked'");
    target.filterFs6pm12am = Utils.castView(view, R.id.filter_fs_6pm_12am, "field 'filterFs6pm12am'", LinearLayout.class);
    fs6pm12amView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading the target into a local and nulling the field first makes any later unbind call hit
    // the exception.
    FlaggingFilterActivity.SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterMt6am12pm = null;
    target.filterMt12pm6pm = null;
    target.filterMt6pm12am = null;
    target.filterFs6am12pm = null;
    target.filterFs12pm6pm = null;
    target.filterFs6pm12am = null;

    // Detaching the listeners releases the fragment that each anonymous listener captured as
    // target.
    mt6am12pmView.setOnClickListener(null);
    mt6am12pmView = null;
    mt12pm6pmView.setOnClickListener(null);
    mt12pm6pmView = null;
    mt6pm12amView.setOnClickListener(null);
    mt6pm12amView = null;
    fs6am12pmView.setOnClickListener(null);
    fs6am12pmView = null;
    fs12pm6pmView.setOnClickListener(null);
    fs12pm6pmView = null;
    fs6pm12amView.setOnClickListener(null);
    fs6pm12amView = null;
  }
}
