/*
 * Declares a binding with one text view, which PaymentIdBindingImpl fills from the paymentId_txt
 * view.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class PaymentTextBinding extends ViewDataBinding {

    public final RobotoTextView text;

    public PaymentTextBinding(Object component, View view, int localFieldCount, RobotoTextView text) {
        super(component, view, localFieldCount);
        this.text = text;
    }

}
