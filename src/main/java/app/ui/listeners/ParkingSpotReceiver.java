/*
 * On any broadcast it receives, asks the user on the main screen whether to mark the detected
 * parking spot; Yes saves the car location through the activity and No dismisses the dialog.
 */
package app.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;

public class ParkingSpotReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public ParkingSpotReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The builder uses the activity rather than the receiver's context, since an alert dialog
        // needs an activity window to show in.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.parking_spot_detected);
        builder.setMessage(R.string.mark_car_position);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.saveCarLocation();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
