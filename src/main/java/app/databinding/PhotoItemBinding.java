/*
 * Holds direct references to the four views of a photo row: an id label, a progress bar, a status
 * label and a thumbnail image.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class PhotoItemBinding extends ViewDataBinding {

  public final RobotoTextView photoId;

  public final ProgressBar progress;

  public final RobotoTextView status;

  public final ImageView thumb;

  /**
   * Only stores the views it is given; the subclass supplies them from the array the library maps
   * out of the inflated layout.
   */
  public PhotoItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RobotoTextView photoId, ProgressBar progress, RobotoTextView status, ImageView thumb) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoId = photoId;
    this.progress = progress;
    this.status = status;
    this.thumb = thumb;
  }
}
