/*
 * Binds the space details fragment's eleven views by id and wires three click targets: the reserve
 * button to onReserveClick, the details row to onLotDetailsClick and the directions wrapper to
 * onDirectionsClick. The constructor has to run before the fragment reads any bound field. unbind
 * nulls those fields and detaches the listeners, and it throws if it is called twice.
 */
package com.melnerio.consumer.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

public class SpaceDetailsFragment_ViewBinding implements Unbinder {
  private SpaceDetailsFragment target;

  private View reserveView;

  private View lotDetailsView;

  private View directionsView;

  public SpaceDetailsFragment_ViewBinding(final SpaceDetailsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the description string appears in that error.
    target.spaceThumb = Utils.findRequiredViewAsType(source, R.id.lot_thumb, "field 'spaceThumb'", ImageView.class);
    target.spaceFormat = Utils.findRequiredViewAsType(source, R.id.space_format, "field 'spaceFormat'", RobotoTextView.class);
    target.lotImageProgress = Utils.findRequiredViewAsType(source, R.id.lot_image_progress, "field 'lotImageProgress'", ProgressBar.class);
    target.spaceDistance = Utils.findRequiredViewAsType(source, R.id.space_distance, "field 'spaceDistance'", RobotoTextView.class);
    target.spaceCost = Utils.findRequiredViewAsType(source, R.id.lot_cost, "field 'spaceCost'", RobotoTextView.class);
    target.spaceName = Utils.findRequiredViewAsType(source, R.id.space_title, "field 'spaceName'", RobotoTextView.class);
    View view;
    // The reserve view is both a field and a click target, so it is found once, cast for the field
    // and kept here so that unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.reserve, "field 'reserveBtn' and method 'onReserveClick'");
    target.reserveBtn = Utils.castView(view, R.id.reserve, "field 'reserveBtn'", RobotoButton.class);
    reserveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onReserveClick();
      }
    });
    target.amenitiesLayout = Utils.findRequiredViewAsType(source, R.id.amenities, "field 'amenitiesLayout'", LinearLayout.class);
    target.spaceClosedTitle = Utils.findRequiredViewAsType(source, R.id.space_closed_title, "field 'spaceClosedTitle'", RobotoTextView.class);
    target.travelTime = Utils.findRequiredViewAsType(source, R.id.travel_time, "field 'travelTime'", RobotoTextView.class);
    target.occupancy = Utils.findRequiredViewAsType(source, R.id.occupancy, "field 'occupancy'", RobotoTextView.class);
    // The details row and the directions wrapper are click targets only, so no fragment field
    // holds them; only this binding keeps them, and only for unbind.
    view = Utils.findRequiredView(source, R.id.lot_details_linear_layout, "method 'onLotDetailsClick'");
    lotDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLotDetailsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.directions_wrapper, "method 'onDirectionsClick'");
    directionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDirectionsClick();
      }
    });
  }

  @Override
  public void unbind() {
    SpaceDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind call hits the guard above.
    this.target = null;

    // Nulling the fields lets the views be collected while the fragment instance lives on.
    target.spaceThumb = null;
    target.spaceFormat = null;
    target.lotImageProgress = null;
    target.spaceDistance = null;
    target.spaceCost = null;
    target.spaceName = null;
    target.reserveBtn = null;
    target.amenitiesLayout = null;
    target.spaceClosedTitle = null;
    target.travelTime = null;
    target.occupancy = null;

    // Listeners are removed as well, because each anonymous listener still holds the fragment.
    reserveView.setOnClickListener(null);
    reserveView = null;
    lotDetailsView.setOnClickListener(null);
    lotDetailsView = null;
    directionsView.setOnClickListener(null);
    directionsView = null;
  }
}
