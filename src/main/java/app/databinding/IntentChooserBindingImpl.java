/*
 * Binds an intent chooser layout whose RelativeLayout root is itself itemsLayout, so the class has
 * no separate layout field. intent_chooser_items maps to slot 1 of a two-slot array, and slot 0 is
 * the root. The constructor tags the root with this binding and invalidates. With no variables,
 * rebinding only clears dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class IntentChooserBindingImpl extends IntentChooserBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.intent_chooser_items, 1);
    }

    public long dirtyFlags = -1L;

    public IntentChooserBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, null, idToViewMap));
    }

    private IntentChooserBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RelativeLayout) objects[0], (GridView) objects[1]);
        // The root is reached through itemsLayout, because slot 0 was passed up as that field.
        itemsLayout.setTag(null);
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
