/*
 * Binds an amenity layout whose root LinearLayout holds an image and a description. The
 * constructor maps views by id into a three-slot array, hands slots 1 and 2 to AmenityBinding,
 * tags the root with this binding and marks itself dirty. With no variables or observed fields,
 * executeBindings has nothing to set and only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

public class AmenityBindingImpl extends AmenityBinding {

    /**
     * Maps a view id to its slot in the array that mapBindings fills; slot 0 is always the root.
     */
    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.amenity_image, 1);
        idToViewMap.put(R.id.amenity_description, 2);
    }

    public final LinearLayout layout;

    /**
     * Holds -1 until the constructor's invalidateAll sets it to 1. executeBindings resets it to 0.
     */
    public long dirtyFlags = -1L;

    public AmenityBindingImpl(DataBindingComponent component, View view) {
        // Size 3 covers the root plus the two mapped views; the casts in the private constructor
        // rely on these slots.
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, idToViewMap));
    }

    private AmenityBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Slot 2 is amenity_description and slot 1 is amenity_image; the argument order follows
        // AmenityBinding's constructor, not the slot order.
        super(component, view, 0, (RobotoTextView) objects[2], (ImageView) objects[1]);
        layout = (LinearLayout) objects[0];
        layout.setTag(null);
        // Stores this binding on the root view under the data-binding tag, so it can later be
        // looked up from the view.
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;

        }
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
