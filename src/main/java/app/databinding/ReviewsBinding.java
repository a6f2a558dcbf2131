/*
 * Gives direct access to the linear layout that wraps the review entries, as supplied by the
 * implementing subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ReviewsBinding extends ViewDataBinding {

  public final LinearLayout reviewsWrapper;

  public ReviewsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout reviewsWrapper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reviewsWrapper = reviewsWrapper;
  }
}
