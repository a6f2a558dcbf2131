/*
 * Binds a date entry layout whose root is a RelativeLayout. Four ids are mapped into a five-slot
 * array, whose slots are cast and passed to DateEntryBinding. The constructor then tags the root
 * with this binding and invalidates it. With no variables, a rebind only resets dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

public class DateEntryBindingImpl extends DateEntryBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.update_wrapper, 1);
        idToViewMap.put(R.id.date, 2);
        idToViewMap.put(R.id.description, 3);
        idToViewMap.put(R.id.delete_date, 4);
    }

    public final RelativeLayout layout;

    /**
     * Any nonzero value means a rebind is pending: -1 at creation, 1 after invalidateAll, 0 after
     * executeBindings.
     */
    public long dirtyFlags = -1L;

    public DateEntryBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, null, idToViewMap));
    }

    private DateEntryBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Slots follow idToViewMap: 2 is date, 4 is delete_date, 3 is description and 1 is
        // update_wrapper. If a view's type in the layout differs, these casts throw
        // ClassCastException.
        super(component, view, 0, (RobotoTextView) objects[2], (RobotoButton) objects[4], (RobotoTextView) objects[3], (LinearLayout) objects[1]);
        layout = (RelativeLayout) objects[0];
        layout.setTag(null);
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // invalidateAll sets the flag to 1 and asks for a rebind, which runs executeBindings and
        // returns the flag to 0.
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
