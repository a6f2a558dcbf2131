/*
 * Binds a search bar with a RelativeLayout root and four child views. The ids map to slots 1 to 4
 * of a five-slot array, which the constructor reorders for SearchBarBinding. It then tags the root
 * with this binding and invalidates. With no variables or observed fields, executeBindings only
 * resets dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.MelnerioSearchView;

public class SearchBarBindingImpl extends SearchBarBinding {

    public static final SparseIntArray idToViewMap;

    static {
        idToViewMap = new SparseIntArray();
        idToViewMap.put(R.id.overflow, 1);
        idToViewMap.put(R.id.back_btn, 2);
        idToViewMap.put(R.id.search_view, 3);
        idToViewMap.put(R.id.parking_list_button, 4);
    }

    public final RelativeLayout layout;

    public long dirtyFlags = -1L;

    public SearchBarBindingImpl(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, null, idToViewMap));
    }

    private SearchBarBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Slot 2 is back_btn, 1 is overflow, 4 is parking_list_button and 3 is search_view. A cast
        // fails at construction if a view's type in the layout differs.
        super(component, view, 0, (ImageView) objects[2], (ImageButton) objects[1], (ImageButton) objects[4], (MelnerioSearchView) objects[3]);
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
