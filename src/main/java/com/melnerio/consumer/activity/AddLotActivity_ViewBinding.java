/*
 * Connects the add-lot screen's fields to their views and routes clicks from six views, five
 * buttons and the thumbnail image, to the screen's handlers. The take-picture and choose-image
 * buttons are bound only for clicks and get no field. Each clickable view is kept so unbind can
 * remove its listener. unbind nulls the fields, clears the listeners and throws on a second call.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.melnerio.abm.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddLotActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first in unbind, which is how a repeated unbind is detected.
   */
  public AddLotActivity target;

  public View wifiButtonView;

  public View signinButtonView;

  public View addLotButtonView;

  public View thumbView;

  public View pictureButtonView;

  public View chooseImageButtonView;

  public AddLotActivity_ViewBinding(final AddLotActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type,
    // so a mismatched layout fails at bind time rather than on later use.
    target.addressTxt = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressTxt'", TextView.class);
    View view;
    // Each clickable view is found once, cast into its field, kept for unbind and given a
    // debounced listener that forwards to the handler.
    view = Utils.findRequiredView(source, R.id.add_lot_btn_via_wifi, "field 'addLotBtnViaWifi' and method 'onAddLotViaWifiClick'");
    target.addLotBtnViaWifi = Utils.castView(view, R.id.add_lot_btn_via_wifi, "field 'addLotBtnViaWifi'", Button.class);
    wifiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddLotViaWifiClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.signin_btn, "field 'signinBtn' and method 'signIn'");
    target.signinBtn = Utils.castView(view, R.id.signin_btn, "field 'signinBtn'", Button.class);
    signinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.signIn(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_lot_btn, "field 'addLotBtn' and method 'onAddLotClick'");
    target.addLotBtn = Utils.castView(view, R.id.add_lot_btn, "field 'addLotBtn'", Button.class);
    addLotButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddLotClick(clicked);
      }
    });
    // Bound for display only, with no click handler.
    target.addLotMapScreenshot = Utils.findRequiredViewAsType(source, R.id.add_lot_map_screenshot, "field 'addLotMapScreenshot'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.thumb_image, "field 'thumbImage' and method 'onImageThumbClick'");
    target.thumbImage = Utils.castView(view, R.id.thumb_image, "field 'thumbImage'", ImageView.class);
    thumbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageThumbClick(clicked);
      }
    });
    target.imagesPool = Utils.findRequiredViewAsType(source, R.id.images_pool, "field 'imagesPool'", LinearLayout.class);
    target.addLotDescription = Utils.findRequiredViewAsType(source, R.id.add_lot_description, "field 'addLotDescription'", EditText.class);
    // Only the click handler is needed here, so the view is neither cast nor stored in a field on
    // the target.
    view = Utils.findRequiredView(source, R.id.take_picture_bnt, "method 'onTakePictureClick'");
    pictureButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTakePictureClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_image_btn, "method 'onChooseImageClick'");
    chooseImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onChooseImageClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AddLotActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any later unbind throw instead of clearing again.
    this.target = null;

    target.addressTxt = null;
    target.addLotBtnViaWifi = null;
    target.signinBtn = null;
    target.addLotBtn = null;
    target.addLotMapScreenshot = null;
    target.thumbImage = null;
    target.imagesPool = null;
    target.addLotDescription = null;

    // The kept views outlive the nulled fields, so listeners are removed from them directly.
    wifiButtonView.setOnClickListener(null);
    wifiButtonView = null;
    signinButtonView.setOnClickListener(null);
    signinButtonView = null;
    addLotButtonView.setOnClickListener(null);
    addLotButtonView = null;
    thumbView.setOnClickListener(null);
    thumbView = null;
    pictureButtonView.setOnClickListener(null);
    pictureButtonView = null;
    chooseImageButtonView.setOnClickListener(null);
    chooseImageButtonView = null;
  }
}
