/*
 * Builds the rate row binding from the library's mapped view array. It gives the three labels to
 * the parent class and keeps the root LinearLayout itself. Nothing is bound, so the dirty flag
 * only marks the pass queued at construction until executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class RateBindingImpl extends RateBinding {

  // view ids mapped to their index in the bindings array
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    // Ids take slots 1 to 3 and slot 0 is the root, so mapBindings below is asked for 4 slots.
    VIEW_IDS.put(R.id.rate_text, 1);
    VIEW_IDS.put(R.id.rate_fine_print, 2);
    VIEW_IDS.put(R.id.rate_cost, 3);
  }

  public long mDirtyFlags = -1L;

  public final LinearLayout rootLayout;

  public RateBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, VIEW_IDS));
  }

  private RateBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent constructor's order, so rateCost takes slot 3 and rateText slot
    // 1, the reverse of the id order above.
    super(bindingComponent, root, 0
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[3]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[2]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Leaves a binding pass pending right after construction, so hasPendingBindings reports true
    // until executeBindings runs.
    invalidateAll();
  }

  public void invalidateAll() {
    // No variables are bound, so this only marks a pending pass that executeBindings clears.
    synchronized(this) {
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  // reports whether bindings are still pending
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any non-zero value counts as pending, including the -1 start value if it were ever seen
        // before invalidateAll.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  // runs the pending bindings
  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported back to the library.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
