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

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        // The image is slot 1 and the description slot 2, the reverse of constructor order, so the
        // casts pass slot 2 first.
        idToViewMap.put(R.id.amenity_image, 1);
        idToViewMap.put(R.id.amenity_description, 2);
    }

    public final LinearLayout layout;

    /**
     * Holds -1 until the constructor's markDirty sets it to 1. a() resets it to 0.
     */
    public long dirtyFlags = -1L;

    public AmenityBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.a(component, view, 3, idToViewMap));
    }

    private AmenityBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RobotoTextView) objects[2], (ImageView) objects[1]);
        layout = (LinearLayout) objects[0];
        layout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.markDirty();
    }

    @Override
    public void a() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            }
            return false;

        }
    }

    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

}
