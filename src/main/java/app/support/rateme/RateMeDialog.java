/*
 * Shows a rating prompt with two list choices and a dismiss button, driven by a RateMeManager that
 * it reaches through its listener field. Choosing the first item sets the "don't show again" flag
 * in the manager's preferences and opens the app's store page; choosing the second asks the
 * manager to send a feedback email. Cancelling the dialog may also send feedback, depending on the
 * manager's sendFeedbackOnCancel flag. The fields message, iconRes and listener must be set before
 * show, because they are not saved in arguments.
 */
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
import androidx.core.content.res.ResourcesCompat;


import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MelnerioActivity;

import app.location.ToastUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;

public class RateMeDialog extends DialogFragment implements MaterialDialog.SingleButtonCallback, DialogInterface.OnCancelListener {
    public int iconRes;
    public String message;

    /**
     * Every use casts this to RateMeManager, so only that implementation works here.
     */
    public RateMeListener listener;

    public interface RateMeListener {
    }

    private class ListItemClickListener implements MaterialDialog.ListCallback {
        @Override
        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
            // Position 0 is the first item built in onCreateDialog, the positive answer; position
            // 1 is the negative one.
            if (position == 0) {
                // rate it
                try {
                    SharedPreferences prefs = ((RateMeManager) listener).prefs;
                    SharedPreferences.Editor editor = prefs.edit();
                    // The flag is committed before launching the store, so the prompt stays off
                    // even if the launch fails.
                    editor.putBoolean("PREF_DONT_SHOW_AGAIN", true);
                    editor.commit();
                    ((RateMeManager)listener).activity.startActivity(new Intent(
                            android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + ((RateMeManager)listener).activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // Reached when no app can handle the market URI, for example on devices
                    // without a store app.
                    ToastUtils.showToast(R.string.could_not_launch_play_store, Toast.LENGTH_SHORT);
                }
            } else if (position == 1) {
                ((RateMeManager)listener).sendFeedbackEmail();
            }
        }
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        if (listener == null) return;
        // Only the positive button is registered with this callback, via onPositive in
        // onCreateDialog.
        if (which.ordinal() == 0) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // DialogFragment is the dialog's cancel listener, so this runs on back press or touch
        // outside, not on the dismiss button.
        if (listener == null) return;
        // The feedback mail is sent on cancel only when sendFeedbackOnCancel is true.
        if (((RateMeManager) listener).sendFeedbackOnCancel)
            ((RateMeManager)listener).sendFeedbackEmail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the public fields across configuration changes; a recreated
        // fragment would lose them, since they are never written to the bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MelnerioActivity activity = (MelnerioActivity) getActivity();
        String[] items = new String[]{getString(R.string.yes_great_app), getString(R.string.ehh_not_good)};
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.typeface("roboto-medium.ttf", "roboto-regular.ttf");
        builder.title(builder.context.getText(R.string.rate_us));
        builder.content(message);
        builder.items(items);
        builder.itemsCallback(new ListItemClickListener());
        builder.itemsColor(ContextCompat.getColor(builder.context, R.color.dialog_items));
        builder.titleGravity(GravityEnum.CENTER);
        builder.positiveColor(ContextCompat.getColor(builder.context, R.color.blue_normal));
        builder.positiveText(builder.context.getText(R.string.dismiss));
        builder.onPositive(this);

        // An iconRes of 0 means no icon; RateMeManager always sets 0.
        if (iconRes != 0) {
            builder.icon(ResourcesCompat.getDrawable(builder.context.getResources(), iconRes, null));
        }

        return new MaterialDialog(builder);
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
