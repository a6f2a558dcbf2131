/*
 * Fills every view field of a parking-lot row holder from the row view by resource id, and clears
 * them all on unbind. Each lookup also checks the view's class. A missing id, or a view of another
 * class, makes the lookup throw with the field's name in the message. So a layout change that
 * drops or retypes one of these views fails when the row holder is built rather than on first use.
 */
package com.melnerio.consumer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoButton;

import butterknife.internal.Utils;

public class ParkingLotListAdapter$ViewItemHolder_ViewBinding implements Unbinder {
  public ParkingLotListAdapter.ViewItemHolder holder;

  public ParkingLotListAdapter$ViewItemHolder_ViewBinding(ParkingLotListAdapter.ViewItemHolder holder,
      View source) {
    this.holder = holder;
    holder.thumb = Utils.findRequiredViewAsType(source, R.id.thumb, "field 'thumb'", ImageView.class);
    holder.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    holder.format = Utils.findRequiredViewAsType(source, R.id.space_format, "field 'format'", TextView.class);
    holder.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    holder.travelTime = Utils.findRequiredViewAsType(source, R.id.travel_time, "field 'travelTime'", TextView.class);
    holder.cost = Utils.findRequiredViewAsType(source, R.id.cost, "field 'cost'", TextView.class);
    holder.occupancy = Utils.findRequiredViewAsType(source, R.id.space_occupancy, "field 'occupancy'", TextView.class);
    // The reserve view must be a RobotoButton; any other view class under this id fails the check.
    holder.reserve = Utils.findRequiredViewAsType(source, R.id.reserve, "field 'reserve'", RobotoButton.class);
    holder.imageLoading = Utils.findRequiredViewAsType(source, R.id.image_progress, "field 'imageLoading'", ProgressBar.class);
    holder.amenities = Utils.findRequiredViewAsType(source, R.id.amenities, "field 'amenities'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ParkingLotListAdapter.ViewItemHolder holder = this.holder;
    // Clearing this.holder first marks the binding as used, so a repeated unbind throws.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.thumb = null;
    holder.name = null;
    holder.format = null;
    holder.distance = null;
    holder.travelTime = null;
    holder.cost = null;
    holder.occupancy = null;
    holder.reserve = null;
    holder.imageLoading = null;
    holder.amenities = null;
  }
}
