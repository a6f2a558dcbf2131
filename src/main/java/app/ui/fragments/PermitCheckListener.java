/*
 * Dialog click handler that checks the fragment's permit box when its permits field is non-null
 * and unchecks it otherwise; the dialog and the pressed button are ignored, so every button gives
 * the same result.
 */
package app.ui.fragments;

import android.content.DialogInterface;

import com.melnerio.consumer.fragment.UpdateSpaceFragment;

public class PermitCheckListener implements DialogInterface.OnClickListener {

    public final UpdateSpaceFragment fragment;

    public PermitCheckListener(UpdateSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.permits != null) {
            fragment.permitChkbx.setChecked(true);
        } else {
            fragment.permitChkbx.setChecked(false);
        }

    }
}
