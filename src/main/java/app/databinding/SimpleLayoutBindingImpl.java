/*
 * Binds a layout that has only its RelativeLayout root and no id map. mapBindings fills a one-slot
 * array with the root. The constructor keeps it in layout, clears its tag and tags the view with
 * this binding before invalidating. With no variables or fields tracked, binding only clears
 * dirtyFlags.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SimpleLayoutBindingImpl extends BaseContentBinding {

    public final RelativeLayout layout;

    /**
     * Starts at -1, so hasPendingBindings reports true even before markDirty runs.
     */
    public long dirtyFlags = -1L;

    public SimpleLayoutBindingImpl(DataBindingComponent component, View view) {
        // With a null id map only the root is collected, hence size 1.
        this(component, view, ViewDataBinding.mapBindings(component, view, 1, null, null));
    }

    private SimpleLayoutBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0);
        layout = (RelativeLayout) objects[0];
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
