/*
 * Binds a layout with a LinearLayout root, an image and a remove-image button. The id map puts
 * image in slot 1 and remove_image_btn in slot 2 of a three-slot array. The constructor casts them
 * and passes them to ImageRemoveBinding, then tags the root and invalidates. With no variables or
 * observed fields, a rebind only resets dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class ImageRemoveBindingImpl extends ImageRemoveBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.image, 1);
        idToViewMap.put(R.id.remove_image_btn, 2);
    }

    public final LinearLayout layout;

    /**
     * Starts at -1, so hasPendingBindings reports true before the constructor's markDirty.
     */
    public long dirtyFlags = -1L;

    public ImageRemoveBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, idToViewMap));
    }

    private ImageRemoveBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (ImageView) objects[1], (ImageButton) objects[2]);
        layout = (LinearLayout) objects[0];
        // Clears the root's own tag, then stores this binding under the data-binding id on the
        // view passed in.
        layout.setTag(null);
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

    /**
     * Marks the binding dirty under the lock, then requestRebind schedules executeBindings, which
     * sets the flag back to 0.
     */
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
