/*
 * Builds the photo row binding by letting the data binding library map the inflated view tree into
 * an array, then casting each slot into the parent class's fields. No variables or observable
 * fields are bound, so the dirty flag only records whether a binding pass is pending. The
 * constructor sets it through invalidateAll and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class PhotoItemBindingImpl extends PhotoItemBinding {

  // view ids mapped to their index in the bindings array
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    // Slot 0 is kept for the root layout, so the ids start at 1 and mapBindings is asked for one
    // slot more than there are ids: 4 ids give 5 slots.
    VIEW_IDS.put(R.id.progress, 1);
    VIEW_IDS.put(R.id.thumb, 2);
    VIEW_IDS.put(R.id.photo_id, 3);
    VIEW_IDS.put(R.id.status, 4);
  }

  /**
   * Starts with every bit set, but the constructor's invalidateAll call replaces it with 1 at
   * once.
   */
  public long mDirtyFlags = -1L;

  public final LinearLayout rootLayout;

  public PhotoItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, VIEW_IDS));
  }

  private PhotoItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts must match the slot each id got above, e.g. photo_id at 3 feeds photoId and
    // progress at 1 feeds progress.
    super(bindingComponent, root, 0
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[3]
        , (android.widget.ProgressBar) bindings[1]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Attaches this binding to the root under the library's dataBinding tag key, which is where
    // the library looks a binding up from its view.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // No variables are bound, so this only marks a pending pass that executeBindings clears.
        mDirtyFlags = 1;
    }
    requestRebind();
  }

  // reports whether bindings are still pending
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // True whenever invalidateAll has run more recently than executeBindings, since those are
        // the only writers of the flag.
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
