/*
 * Holds references to a review entry's author, date and description labels and its score bar, as
 * handed over by the implementing subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.RatingBar;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class RatingBinding extends ViewDataBinding {

  public final RobotoTextView author;

  public final RobotoTextView date;

  public final RobotoTextView description;

  /**
   * A RatingBar rather than a text label, so the score is shown as rated stars.
   */
  public final RatingBar reviewsScore;

  public RatingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RobotoTextView author, RobotoTextView date, RobotoTextView description, RatingBar reviewsScore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.author = author;
    this.date = date;
    this.description = description;
    this.reviewsScore = reviewsScore;
  }
}
