package core.lib.app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

/**
 * The binding of one row of the updates list (update_layout): its day, what was updated that day,
 * and its remove button. No variables are bound.
 */
public class UpdateLayoutBinding extends ViewDataBinding {

    // view ids mapped to their index in the bindings array; 0 is the root
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.date, 1);
        VIEW_IDS.put(R.id.update_description, 2);
        VIEW_IDS.put(R.id.remove_update, 3);
    }

    public final RobotoTextView date;
    public final RobotoTextView updateDescription;
    public final View removeUpdate;

    public UpdateLayoutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_IDS));
    }

    private UpdateLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        date = (RobotoTextView) bindings[1];
        updateDescription = (RobotoTextView) bindings[2];
        removeUpdate = (View) bindings[3];
        ((View) bindings[0]).setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected void executeBindings() {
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
