/*
 * Declares the views of one price point row and the click handler variable that the implementation
 * turns into the row's click listener. The views are the duration and price labels, an arrow icon,
 * and two text views that carry the product id and the duration in minutes.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.fragment.ReservationPointsFragment;
import com.melnerio.consumer.ui.RobotoTextView;

public abstract class ReservationPointsItemBinding extends ViewDataBinding {

  /**
   * Not final, and written by setSelection; the implementation reads it again in each binding
   * pass.
   */
  public ReservationPointsFragment.ItemClickHandler mSelection;

  public final RobotoTextView duration;

  public final TextView durationInMinutes;

  public final ImageView goIcon;

  public final RobotoTextView priceMain;

  public final RobotoTextView priceSecondary;

  /**
   * The click listener reads this view's text back to find which product the row stands for.
   */
  public final TextView productId;

  public ReservationPointsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RobotoTextView duration, TextView durationInMinutes, ImageView goIcon,
      RobotoTextView priceMain, RobotoTextView priceSecondary, TextView productId) {
    super(_bindingComponent, _root, _localFieldCount);
    this.duration = duration;
    this.durationInMinutes = durationInMinutes;
    this.goIcon = goIcon;
    this.priceMain = priceMain;
    this.priceSecondary = priceSecondary;
    this.productId = productId;
  }

  /**
   * Implementations must store the handler and schedule a rebind so that the row's click listener
   * follows it.
   */
  public abstract void setSelection(ReservationPointsFragment.ItemClickHandler selection);
}
