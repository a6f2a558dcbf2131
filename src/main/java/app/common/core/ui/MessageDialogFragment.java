package app.common.core.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** Shows one message with an OK button. */
@SuppressLint("ValidFragment")
public class MessageDialogFragment extends DialogFragment {

    public final String message;

    public MessageDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
