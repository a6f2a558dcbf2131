package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;

public class RateBindingImpl extends RateBinding {

  // view ids mapped to their index in the bindings array
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    // Slot 0 of the bindings array is the root layout, so ids start at 1; the casts below rely on
    // these indexes.
    VIEW_IDS.put(R.id.rate_text, 1);
    VIEW_IDS.put(R.id.rate_fine_print, 2);
    VIEW_IDS.put(R.id.rate_cost, 3);
  }

  public long mDirtyFlags = -1L;

  public final LinearLayout rootLayout;

  public RateBindingImpl(c.l.e_2 bindingComponent, View root) {
    // 4 is the array length: the root plus three ids.
    this(bindingComponent, root, ViewDataBinding.a(bindingComponent, root, 4, VIEW_IDS));
  }

  private RateBindingImpl(c.l.e_2 bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the superclass parameter order: rateCost is index 3 and rateText is index
    // 1.
    super(bindingComponent, root, 0
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[3]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[2]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(c.l.i.a.dataBinding, this);
    invalidateAll();
  }

  public void invalidateAll() {
    // No variables are bound, so this only marks a pending pass that a() clears.
    synchronized(this) {
        mDirtyFlags = 1;
    }
    d();
  }

  // reports whether bindings are still pending
  @Override
  public boolean c() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  // runs the pending bindings
  @Override
  public void a() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
