/*
 * Declares the date entry binding, exposing the date text, the delete-date button and the
 * description text that DateEntryBindingImpl takes from the inflated layout.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.RobotoButton;
import com.melnerio.consumer.ui.RobotoTextView;

public abstract class DateEntryBinding extends ViewDataBinding {

    public final RobotoTextView dateText;

    public final RobotoButton deleteDateButton;

    public final RobotoTextView descriptionText;

    /**
     * Receives the views in the order DateEntryBindingImpl passes them: date text, delete button,
     * description text, then the wrapper layout.
     */
    public DateEntryBinding(Object component, View view, int localFieldCount, RobotoTextView dateText, RobotoButton deleteDateButton, RobotoTextView descriptionText, LinearLayout layout) {
        super(component, view, localFieldCount);
        this.dateText = dateText;
        this.deleteDateButton = deleteDateButton;
        this.descriptionText = descriptionText;
    }

}
