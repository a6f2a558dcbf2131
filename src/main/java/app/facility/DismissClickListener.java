package app.facility;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        WifiDataLoader.startUpload();
        dialogInterface.dismiss();
    }

    private DismissClickListener() {}
}
