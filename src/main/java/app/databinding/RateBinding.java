/*
 * Holds references to the three text views of a rate row (cost, fine print and rate text), which
 * the implementing subclass fills in.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class RateBinding extends ViewDataBinding {

  public final RobotoTextView rateCost;

  public final RobotoTextView rateFinePrint;

  public final RobotoTextView rateText;

  /**
   * Stores the views exactly as passed, with no null checks.
   */
  public RateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RobotoTextView rateCost, RobotoTextView rateFinePrint, RobotoTextView rateText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rateCost = rateCost;
    this.rateFinePrint = rateFinePrint;
    this.rateText = rateText;
  }
}
