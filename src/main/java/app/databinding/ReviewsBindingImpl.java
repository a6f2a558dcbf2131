/*
 * Binds the reviews screen by mapping its root scroll view and the wrapper layout inside it into a
 * two-slot array. With nothing bound, the dirty flag only records whether the pass queued by the
 * constructor has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class ReviewsBindingImpl extends ReviewsBinding {

  // view ids mapped to their index in the bindings array
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    // Only one id is looked up, and slot 0 holds the root ScrollView, hence the array size 2
    // below.
    VIEW_IDS.put(R.id.reviews_wrapper, 1);
  }

  public long mDirtyFlags = -1L;

  public final ScrollView scrollView;

  public ReviewsBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, VIEW_IDS));
  }

  private ReviewsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        );
    // The root slot is kept here as a ScrollView, while the wrapper in slot 1 went to the parent
    // class.
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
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
        // Any non-zero flag counts as pending; executeBindings is what sets it back to 0.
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
