/*
 * Declares a binding that exposes itemsLayout, the RelativeLayout that IntentChooserBindingImpl
 * passes first.
 */
package app.databinding;

import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

public abstract class IntentChooserBinding extends ViewDataBinding {

    public final RelativeLayout itemsLayout;

    public IntentChooserBinding(Object component, View view, int localFieldCount, RelativeLayout itemsLayout, GridView intentChooserItems) {
        super(component, view, localFieldCount);
        this.itemsLayout = itemsLayout;
    }

}
