/*
 * Assigns nine view fields of a MelnerioSearchView from id lookups under a source view and
 * releases them again in unbind. Binding happens once, in the constructor. unbind clears the
 * stored target first and then each field, so a second unbind finds no target and throws.
 */
package com.melnerio.consumer.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

/**
 * Butter Knife binding that fills MelnerioSearchView fields from views found by id under source.
 * findRequiredView throws if an id is missing, naming the field in the message.
 */
public class MelnerioSearchView_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind uses null to mark them cleared.
   */
  public MelnerioSearchView target;

  public MelnerioSearchView_ViewBinding(MelnerioSearchView target, View source) {
    this.target = target;

    // Lookups run in order, so if a later one throws, the fields assigned before it keep their
    // views.
    target.mSearchLayout = Utils.findRequiredView(source, R.id.abs__search_button_frame, "field 'mSearchLayout'");
    // The AsType lookups also cast to the given class, so the view under this id must be a
    // TextView.
    target.mFrontTitle = Utils.findRequiredViewAsType(source, R.id.front_title, "field 'mFrontTitle'", TextView.class);
    target.mSubmitButton = Utils.findRequiredView(source, R.id.abs__search_go_btn, "field 'mSubmitButton'");
    target.mSearchPlate = Utils.findRequiredView(source, R.id.abs__search_plate, "field 'mSearchPlate'");
    target.mSubmitArea = Utils.findRequiredView(source, R.id.abs__submit_area, "field 'mSubmitArea'");
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.abs__search_close_btn, "field 'mCloseButton'", ImageView.class);
    target.mSearchEditFrame = Utils.findRequiredView(source, R.id.abs__search_edit_frame, "field 'mSearchEditFrame'");
    target.mVoiceButton = Utils.findRequiredView(source, R.id.abs__search_voice_btn, "field 'mVoiceButton'");
    // The view with this id must be a MelnerioSearchView.SearchAutoComplete, or the typed lookup
    // throws.
    target.mQueryTextView = Utils.findRequiredViewAsType(source, R.id.abs__search_src_text, "field 'mQueryTextView'", MelnerioSearchView.SearchAutoComplete.class);
  }

  @Override
  public void unbind() {
    // Reading into a local lets the field be cleared before the view fields are nulled.
    MelnerioSearchView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the search view's references to the bound views.
    target.mSearchLayout = null;
    target.mFrontTitle = null;
    target.mSubmitButton = null;
    target.mSearchPlate = null;
    target.mSubmitArea = null;
    target.mCloseButton = null;
    target.mSearchEditFrame = null;
    target.mVoiceButton = null;
    target.mQueryTextView = null;
  }
}
