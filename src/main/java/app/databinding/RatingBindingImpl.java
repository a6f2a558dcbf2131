/*
 * Builds a review entry binding from the library's mapped view array. It passes four views to the
 * parent class and keeps the root LinearLayout. With no variables bound, the dirty flag only
 * tracks whether the pass requested by invalidateAll has run.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class RatingBindingImpl extends RatingBinding {

  // view ids mapped to their index in the bindings array
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    // Ids fill slots 1 to 4 and slot 0 holds the root, giving the array size 5 used below.
    VIEW_IDS.put(R.id.author, 1);
    VIEW_IDS.put(R.id.date, 2);
    VIEW_IDS.put(R.id.reviews_score, 3);
    VIEW_IDS.put(R.id.description, 4);
  }

  public long mDirtyFlags = -1L;

  public final LinearLayout rootLayout;

  public RatingBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, VIEW_IDS));
  }

  private RatingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The slot order differs from the parameter order: description comes from slot 4 and
    // reviewsScore from slot 3.
    super(bindingComponent, root, 0
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[1]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[2]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[4]
        , (android.widget.RatingBar) bindings[3]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // Queues one binding pass. executeBindings then only resets the flag to 0, because there are
    // no values to write into the views.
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
        // Reads the flag under the same lock that invalidateAll and executeBindings write it
        // under.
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
        // Returns false for every variable id, because this layout declares none.
        return false;
    }
}
