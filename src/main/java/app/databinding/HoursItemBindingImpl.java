/*
 * Binds a list row for hours into the two text views of TextPairBinding. list_hours_name goes to
 * slot 1 and list_hours_cost to slot 2 of a three-slot array; slot 2 becomes hoursCost and slot 1
 * becomes hoursName. The root LinearLayout is kept in layout and tagged with this binding. With no
 * variables, executeBindings only clears dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

public class HoursItemBindingImpl extends TextPairBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.list_hours_name, 1);
        idToViewMap.put(R.id.list_hours_cost, 2);
    }

    public final LinearLayout layout;

    public long dirtyFlags = -1L;

    public HoursItemBindingImpl(DataBindingComponent component, View view) {
        // Size 3 covers the root and the two mapped ids.
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, idToViewMap));
    }

    private HoursItemBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RobotoTextView) objects[2], (RobotoTextView) objects[1]);
        layout = (LinearLayout) objects[0];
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
