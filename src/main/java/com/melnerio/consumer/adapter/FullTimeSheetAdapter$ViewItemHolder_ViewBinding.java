/*
 * Fills the four text fields of a time-sheet row holder from the row view by resource id, and
 * clears them later. Each lookup fails with an exception naming the field when the view is absent
 * or of another class.
 */
package com.melnerio.consumer.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.Utils;

public class FullTimeSheetAdapter$ViewItemHolder_ViewBinding implements Unbinder {
  public FullTimeSheetAdapter.ViewItemHolder holder;

  public FullTimeSheetAdapter$ViewItemHolder_ViewBinding(FullTimeSheetAdapter.ViewItemHolder holder,
      View source) {
    this.holder = holder;
    holder.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    holder.clockIn = Utils.findRequiredViewAsType(source, R.id.clock_in, "field 'clockIn'", TextView.class);
    holder.clockOut = Utils.findRequiredViewAsType(source, R.id.clock_out, "field 'clockOut'", TextView.class);
    holder.workHours = Utils.findRequiredViewAsType(source, R.id.clock_works_hour, "field 'workHours'", TextView.class);
  }

  @Override
  public void unbind() {
    FullTimeSheetAdapter.ViewItemHolder holder = this.holder;
    // A second unbind finds the holder already cleared and throws, rather than silently doing
    // nothing.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.date = null;
    holder.clockIn = null;
    holder.clockOut = null;
    holder.workHours = null;
  }
}
