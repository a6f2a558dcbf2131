/*
 * Base binding type with no view fields, used by SimpleLayoutBindingImpl; it only forwards its
 * arguments to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseContentBinding extends ViewDataBinding {

    public BaseContentBinding(Object component, View view, int localFieldCount) {
        super(component, view, localFieldCount);
    }

}
