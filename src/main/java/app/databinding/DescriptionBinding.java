/*
 * Declares a binding that exposes one description text view, filled by DescriptionBindingImpl from
 * the inflated layout.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class DescriptionBinding extends ViewDataBinding {

    public final RobotoTextView description;

    public DescriptionBinding(Object component, View view, int localFieldCount, RobotoTextView description) {
        super(component, view, localFieldCount);
        this.description = description;
    }

}
