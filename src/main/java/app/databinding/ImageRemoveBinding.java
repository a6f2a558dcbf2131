/*
 * Declares a binding holding an image view and the remove-image button, both passed in by
 * ImageRemoveBindingImpl.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageRemoveBinding extends ViewDataBinding {

    public final ImageView image;

    public final ImageButton removeImageButton;

    public ImageRemoveBinding(Object component, View view, int localFieldCount, ImageView image, ImageButton removeImageButton) {
        super(component, view, localFieldCount);
        this.image = image;
        this.removeImageButton = removeImageButton;
    }

}
