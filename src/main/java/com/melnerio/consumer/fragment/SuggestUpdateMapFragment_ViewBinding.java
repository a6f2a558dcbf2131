/*
 * Binds the map-type button of SuggestUpdateMapFragment by looking up the required view, storing
 * it in mapTypeToggle and attaching a debounced click listener. Each click moves the map type from
 * 1 to 2, from 2 to 4, and from any other type back to 1, which needs target.map already set by
 * onMapReady. unbind drops the target and the listener and throws if it is called twice.
 */
package com.melnerio.consumer.fragment;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melnerio.abm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SuggestUpdateMapFragment_ViewBinding implements Unbinder {
  public SuggestUpdateMapFragment target;
  public View mapTypeToggleView;

  public SuggestUpdateMapFragment_ViewBinding(SuggestUpdateMapFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.map_type_toggle, "field 'mapTypeToggle' and method 'onToggleTypeClick'");
    target.mapTypeToggle = Utils.castView(view, R.id.map_type_toggle, "field 'mapTypeToggle'", FloatingActionButton.class);
    mapTypeToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // cycle through the map types 1, 2 and 4
        int mapType = target.map.getMapType();
        if (mapType == 1) {
          target.map.setMapType(2);
        }
        else {
          int currentType = target.map.getMapType();
          if (currentType == 2) {
            target.map.setMapType(4);
          }
          else {
            target.map.setMapType(1);
          }
        }
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    mapTypeToggleView.setOnClickListener(null);
    mapTypeToggleView = null;
  }
}
