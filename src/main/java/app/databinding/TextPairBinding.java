/*
 * Declares a binding with two text views, hoursCost and hoursName; HoursItemBindingImpl passes the
 * cost view first, then the name view.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class TextPairBinding extends ViewDataBinding {

    public final RobotoTextView hoursCost;
    public final RobotoTextView hoursName;

    public TextPairBinding(Object component, View view, int localFieldCount, RobotoTextView hoursCost, RobotoTextView hoursName) {
        super(component, view, localFieldCount);
        this.hoursCost = hoursCost;
        this.hoursName = hoursName;
    }

}
