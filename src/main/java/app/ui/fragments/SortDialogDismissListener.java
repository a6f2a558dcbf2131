/*
 * Button handler that closes the owning sort-options dialog fragment, whichever button was
 * pressed.
 */
package app.ui.fragments;

import android.content.DialogInterface;

import com.melnerio.consumer.fragment.SortOptionsDialogFragment;

public class SortDialogDismissListener implements DialogInterface.OnClickListener {
    public final SortOptionsDialogFragment dialogFragment;

    public SortDialogDismissListener(SortOptionsDialogFragment fragment) {
        dialogFragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses through the DialogFragment rather than the DialogInterface, so the fragment is
        // removed together with its dialog.
        dialogFragment.dismiss();
    }
}
