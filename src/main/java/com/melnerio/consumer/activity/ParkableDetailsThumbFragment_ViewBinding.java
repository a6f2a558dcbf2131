/*
 * Assigns the thumbnail fragment's single ImageView from its inflated view, and clears it again on
 * unbind.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.Utils;

public class ParkableDetailsThumbFragment_ViewBinding implements Unbinder {
  public ParkableDetailsThumbFragment target;

  public ParkableDetailsThumbFragment_ViewBinding(ParkableDetailsThumbFragment target, View source) {
    this.target = target;

    // This throws if the inflated layout has no image view with this id.
    target.imgThumb = Utils.findRequiredViewAsType(source, R.id.img_thumb, "field 'imgThumb'", ImageView.class);
  }

  @Override
  public void unbind() {
    ParkableDetailsThumbFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgThumb = null;
  }
}
