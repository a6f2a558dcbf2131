/*
 * Binds a payment id layout to the single text view of PaymentTextBinding. paymentId_txt maps to
 * slot 1 of a two-slot array and becomes text. The LinearLayout root in slot 0 is kept in layout
 * and its tag is cleared, and the view is tagged with this binding. With no variables,
 * executeBindings only resets dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

public class PaymentIdBindingImpl extends PaymentTextBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.paymentId_txt, 1);
    }

    public final LinearLayout layout;

    /**
     * Nonzero means a rebind is pending: -1 at creation, 1 after invalidateAll, 0 after
     * executeBindings.
     */
    public long dirtyFlags = -1L;

    public PaymentIdBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, null, idToViewMap));
    }

    private PaymentIdBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RobotoTextView) objects[1]);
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
