/*
 * Declares the amenity row binding, holding the description text view and the image view that
 * AmenityBindingImpl finds in the inflated layout and passes up.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class AmenityBinding extends ViewDataBinding {

    public final RobotoTextView amenityDescription;

    public final ImageView amenityImage;

    public AmenityBinding(Object component, View view, int localFieldCount, RobotoTextView amenityDescription, ImageView amenityImage) {
        super(component, view, localFieldCount);
        this.amenityDescription = amenityDescription;
        this.amenityImage = amenityImage;
    }

}
