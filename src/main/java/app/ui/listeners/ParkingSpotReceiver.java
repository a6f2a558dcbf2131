package app.ui.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import c.b.k.g_2;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;

public class ParkingSpotReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public ParkingSpotReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        g_2.a builder = new g_2.a(activity);
        builder.b(R.string.parking_spot_detected);
        builder.a(R.string.mark_car_position);
        builder.b(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.saveCarLocation();
            }
        });
        builder.a(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.a().show();
    }
}
