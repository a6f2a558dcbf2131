/*
 * Declares a binding with the phone number and phone text views, which PhoneBindingImpl passes in
 * that order.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoTextView;

public abstract class PhoneBinding extends ViewDataBinding {

    public final RobotoTextView phoneNumber;

    public final RobotoTextView phoneText;

    public PhoneBinding(Object component, View view, int localFieldCount, RobotoTextView phoneNumber, RobotoTextView phoneText) {
        super(component, view, localFieldCount);
        this.phoneNumber = phoneNumber;
        this.phoneText = phoneText;
    }

}
