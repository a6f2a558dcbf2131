/*
 * Dialog button handler that closes the dialog and clears the fragment's permit choice, nulling
 * permits and unchecking the permit checkbox.
 */
package app.ui.fragments;

import android.content.DialogInterface;

import com.melnerio.consumer.fragment.UpdateSpaceFragment;

public class PermitDialogCancelListener implements DialogInterface.OnClickListener {
    public final UpdateSpaceFragment fragment;

    public PermitDialogCancelListener(UpdateSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.permits = null;
        // Unchecking keeps the checkbox in step with the cleared permits value.
        fragment.permitChkbx.setChecked(false);
    }
}
