/*
 * Button handler that only closes its dialog; the fragment argument is not stored.
 */
package app.ui.fragments;

import android.content.DialogInterface;

import com.melnerio.consumer.fragment.UpdateImagesFragment;

public class UpdateImagesDismissListener implements DialogInterface.OnClickListener {
    public UpdateImagesDismissListener(UpdateImagesFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
