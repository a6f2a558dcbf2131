package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;
import com.melnerio.consumer.MapHelper;
import com.melnerio.consumer.ui.MelnerioSeekBar;
import com.melnerio.consumer.ui.RelativeCollapseView;
import com.melnerio.consumer.ui.RobotoTextView;
import com.melnerio.consumer.ui.ShadowTextView;
import com.melnerio.consumer.ui.TimeBucketView;

/**
 * Binds MainActivity's views to its fields and connects its click handlers. unbind() reverses
 * both.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View locationBtnView;

  private View addLotBtnView;

  private View cancelAddlotBtnView;

  private View rateBoxView;

  private View parkingOptionsView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    view = Utils.findRequiredView(source, R.id.rate_box, "field 'rateBox' and method 'onRateBoxClick'");
    target.rateBox = Utils.castView(view, R.id.rate_box, "field 'rateBox'", LinearLayout.class);
    rateBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateBoxClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.location_btn, "field 'locationBtn' and method 'onLocationClick'");
    target.locationBtn = Utils.castView(view, R.id.location_btn, "field 'locationBtn'", ImageView.class);
    locationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick(p0);
      }
    });
    target.rateBoxTimeText = Utils.findRequiredViewAsType(source, R.id.rate_box_time_text, "field 'rateBoxTimeText'", ShadowTextView.class);
    target.rateBoxTitleText = Utils.findRequiredViewAsType(source, R.id.rate_box_title_text, "field 'rateBoxTitleText'", ShadowTextView.class);
    target.addLotMarker = Utils.findRequiredViewAsType(source, R.id.add_lot_marker, "field 'addLotMarker'", RelativeLayout.class);
    target.addLotPanel = Utils.findRequiredViewAsType(source, R.id.add_lot_panel, "field 'addLotPanel'", RelativeLayout.class);
    target.mapContainer = Utils.findRequiredViewAsType(source, R.id.map_container, "field 'mapContainer'", RelativeLayout.class);
    target.bottomControlView = Utils.findRequiredViewAsType(source, R.id.bottom_top_relative_collapse_view, "field 'bottomControlView'", RelativeCollapseView.class);
    target.topPanelWrapper = Utils.findRequiredViewAsType(source, R.id.records_top_text, "field 'topPanelWrapper'", RelativeLayout.class);
    target.layersSlider = Utils.findRequiredViewAsType(source, R.id.layers_slider, "field 'layersSlider'", MelnerioSeekBar.class);
    target.sliderLabelsHolder = Utils.findRequiredViewAsType(source, R.id.slider_labels_holder, "field 'sliderLabelsHolder'", RelativeLayout.class);
    target.notificationPanel = Utils.findRequiredViewAsType(source, R.id.notification_panel, "field 'notificationPanel'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.suggestionsList = Utils.findRequiredViewAsType(source, R.id.suggestions_list, "field 'suggestionsList'", ListView.class);
    target.timeBucketView = Utils.findRequiredViewAsType(source, R.id.time_bucket_view, "field 'timeBucketView'", TimeBucketView.class);
    target.flagginModeSwitch = Utils.findRequiredViewAsType(source, R.id.flaggin_mode, "field 'flagginModeSwitch'", Switch.class);
    target.filtersCountCircle = Utils.findRequiredViewAsType(source, R.id.filters_count_circle, "field 'filtersCountCircle'", RobotoTextView.class);
    target.mapHelper = Utils.findRequiredViewAsType(source, R.id.mapHelper, "field 'mapHelper'", MapHelper.class);
    target.rateBoxProgress = Utils.findRequiredViewAsType(source, R.id.rate_box_progress, "field 'rateBoxProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.add_lot_btn, "method 'onAddLotBtnClick'");
    addLotBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddLotBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_addlot_btn, "method 'onCancelAddLotBtnClick'");
    cancelAddlotBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelAddLotBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.parking_options, "method 'onParkingOptionsClick'");
    parkingOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParkingOptionsClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.rateBox = null;
    target.locationBtn = null;
    target.rateBoxTimeText = null;
    target.rateBoxTitleText = null;
    target.addLotMarker = null;
    target.addLotPanel = null;
    target.mapContainer = null;
    target.bottomControlView = null;
    target.topPanelWrapper = null;
    target.layersSlider = null;
    target.sliderLabelsHolder = null;
    target.notificationPanel = null;
    target.toolbar = null;
    target.suggestionsList = null;
    target.timeBucketView = null;
    target.flagginModeSwitch = null;
    target.filtersCountCircle = null;
    target.mapHelper = null;
    target.rateBoxProgress = null;

    locationBtnView.setOnClickListener(null);
    locationBtnView = null;
    addLotBtnView.setOnClickListener(null);
    addLotBtnView = null;
    cancelAddlotBtnView.setOnClickListener(null);
    cancelAddlotBtnView = null;
    rateBoxView.setOnClickListener(null);
    rateBoxView = null;
    parkingOptionsView.setOnClickListener(null);
    parkingOptionsView = null;
  }
}
