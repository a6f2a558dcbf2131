/*
 * Binds a phone layout with a LinearLayout root and two text views. phone_text maps to slot 1 and
 * phone_number to slot 2 of a three-slot array. The constructor passes slot 2 as phoneNumber and
 * slot 1 as phoneText, then tags the root with this binding and invalidates. With no variables,
 * binding only clears dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

public class PhoneBindingImpl extends PhoneBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.phone_text, 1);
        idToViewMap.put(R.id.phone_number, 2);
    }

    public final LinearLayout layout;

    public long dirtyFlags = -1L;

    public PhoneBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, idToViewMap));
    }

    private PhoneBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RobotoTextView) objects[2], (RobotoTextView) objects[1]);
        layout = (LinearLayout) objects[0];
        layout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Resets to the clean state under the same lock that hasPendingBindings and invalidateAll use.
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flag under the same lock; it stays true from the -1 start, or after
        // invalidateAll, until executeBindings runs.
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
