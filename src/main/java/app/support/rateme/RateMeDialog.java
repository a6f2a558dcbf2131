package app.support.rateme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import b.a.b.b.g.k_2;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MelnerioActivity;

import app.location.ToastUtils;

import g.a.a.d_2;
import g.a.a.g_2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every callback casts listener to RateMeManager, so only that type may be assigned.
 */
public class RateMeDialog extends DialogFragment implements g_2.i_2, DialogInterface.OnCancelListener {
    public int iconRes;
    public String message;

    public RateMeListener listener;

    public interface RateMeListener {
    }

    private class ListItemClickListener implements g_2.d_2 {
        @Override
        public void a(g_2 dialog, View itemView, int position, CharSequence text) {
            // Positions follow the item order built in onCreateDialog. 0 is the "yes" item and 1
            // is the "not good" item.
            if (position == 0) {
                // rate it
                try {
                    // Committed before launching the store, so the prompt stays off even when the
                    // store cannot open and the toast shows.
                    SharedPreferences prefs = ((RateMeManager) listener).prefs;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
                    editor.commit();
                    ((RateMeManager)listener).activity.startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + ((RateMeManager)listener).activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(R.string.could_not_launch_play_store, Toast.LENGTH_SHORT);
                }
            } else if (position == 1) {
                ((RateMeManager)listener).sendFeedbackEmail();
            }
        }
    }

    @Override
    public void a(g_2 dialog, g.a.a.b_2 which) {
        if (listener == null) return;
        if (which.ordinal() == 0) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (listener == null) return;
        // The feedback mail is sent on cancel only when sendFeedbackOnCancel is false.
        if (!((RateMeManager) listener).sendFeedbackOnCancel)
            ((RateMeManager)listener).sendFeedbackEmail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes. onDestroyView handles the
        // matching dialog cleanup.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MelnerioActivity activity = (MelnerioActivity) getActivity();
        // The order of these items must match the positions checked in ListItemClickListener.
        String[] items = new String[]{getString(R.string.yes_great_app), getString(R.string.ehh_not_good)};
        final g_2.a builder = new g_2.a(getActivity());
        builder.a("roboto-medium.ttf", "roboto-regular.ttf");
        builder.b = builder.a_4.getText(R.string.rate_us);
        builder.k = message;
        Collections.addAll(builder.l = new ArrayList<>(), items);
        builder.D = new ListItemClickListener();
        builder.F = null;
        builder.G = null;
        builder.g0 = ContextCompat.getColor(builder.a_4, R.color.dialog_items);
        builder.D0 = true;
        builder.f = d_2.CENTER;
        builder.e0 = ContextCompat.getColor(builder.a_4, R.color.blue_normal);
        builder.I0 = true;
        builder.m = builder.a_4.getText(R.string.dismiss);
        builder.z = this;

        // 0 means no icon. RateMeManager always sets 0.
        if (iconRes != 0) {
            builder.T = k_2.a(builder.a_4.getResources(), iconRes, null);
        }

        return new g_2(builder);
    }

    @Override
    public void onDestroyView() {
        // clear the dismiss message so the retained dialog is not dismissed when the view is destroyed
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
