/*
 * Runs one runtime-permission request inside a fragment with no view. request() attaches it with
 * the request code, permission list and a Rationale in its arguments; onCreate then shows the
 * rationale dialog or asks the system directly. The system's answer arrives in
 * onRequestPermissionsResult, where a forceShow rationale can show one more dialog, tracked by the
 * "rationale_shown" argument flag. That dialog re-requests, opens the app's settings screen
 * (answer read back in onActivityResult under 2166) or counts as a cancel. Each ending removes the
 * fragment and tells rationale.resultListener whether all permissions were granted.
 */
package app.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.permission.Rationale;

import app.permission.PermissionResult;

import java.util.Arrays;
import java.util.LinkedList;

public class PermissionRequestFragment extends Fragment {

    /**
     * Read from the arguments in onCreate; every later method relies on it being set.
     */
    @NonNull
    public String[] permissions;
    /**
     * Passed to requestPermissions; buildResult reads the same value back from the arguments.
     */
    public int requestCode;
    public MelnerioActivity activity;
    /**
     * Supplies the dialog text, button labels, cancelable, forceShow and the result listener; it
     * is dereferenced without null checks.
     */
    public Rationale rationale;


    /**
     * Packs the request into the arguments bundle and adds the fragment under a fixed tag, with no
     * container view.
     */
    public static void request(MelnerioActivity activity,
                            int requestCode,
                            @NonNull String[] permissions,
                            Rationale rationale) {

        // The fixed tag works as a lock: while an earlier fragment is attached, a new request is
        // dropped rather than queued, and its listener is never called.
        FragmentManager fm = activity.getSupportFragmentManager();
        // only one request at a time
        if (fm.findFragmentByTag("permissions_request_fragment") != null)
            return;

        Bundle arguments = new Bundle();

        arguments.putInt("request_code", requestCode);
        arguments.putStringArray("permissions", permissions);
        // Kept in the arguments as a Parcelable so the rationale survives the fragment being
        // recreated.
        arguments.putParcelable("rationale", rationale);

        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.setArguments(arguments);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(fragment, "permissions_request_fragment");
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 2166, the code used to open the settings screen, is handled; resultCode and data
        // are ignored and the outcome is read back from the current permission state.
        switch (requestCode) {
            case 2166:
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    // checkSelfPermission yields PERMISSION_GRANTED or PERMISSION_DENIED, the same
                    // values buildResult expects from the system callback.
                    grantResults[i] = ContextCompat.checkSelfPermission(getContext(), permissions[i]);
                }

                PermissionResult result = buildResult(permissions, grantResults);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(this);
                // commitNow removes the fragment synchronously, so the tag is already free when
                // the listener runs and it can start a new request.
                ft.commitNow();

                if (rationale.resultListener != null) {
                    rationale.resultListener.onResult(result.isAllGranted());
                }

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws if the fragment is hosted by a different activity type.
        activity = (MelnerioActivity) getActivity();

        permissions = getArguments().getStringArray("permissions");
        requestCode = getArguments().getInt("request_code");
        rationale = getArguments().getParcelable("rationale");

        // A recreated fragment only reloads its arguments and does not repeat the request or the
        // dialog.
        if (savedInstanceState != null) {
            return;
        }

        boolean isRationaleNeeded = false;
        // A single permission that needs a rationale is enough to show the dialog for the whole
        // set.
        for (String permission : permissions) {
            if (isRationaleNeeded(permission)) {
                isRationaleNeeded = true;
            }
        }

        if (isRationaleNeeded)
            showRationaleDialog(false);
        else
            // actual request
            requestPermissions(permissions, requestCode);
    }

    /**
     * Receives the system's answer, and also the dialog's cancel path, which passes an empty
     * grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionResult result = buildResult(permissions, grantResults);

        boolean isApplicationSettings;
        // Any permanently denied permission makes the forced dialog's positive button open the
        // settings screen instead of re-requesting.
        if (!result.denied.isEmpty() || !result.permanentlyDenied.isEmpty()) {
            isApplicationSettings = !result.permanentlyDenied.isEmpty();
            if (rationale.forceShow) {
                // The flag lives in the arguments bundle, so the forced dialog appears at most
                // once per request; e.g. a dialog shown in onCreate already set it, and a later
                // denial goes straight to removal with onResult(false).
                if (!getArguments().getBoolean("rationale_shown", false)) {
                    getArguments().putBoolean("rationale_shown", true);
                    showRationaleDialog(isApplicationSettings);
                    return;
                }
            }
        }

        // Reached when everything was granted, when forceShow is off, or when the forced dialog
        // was already shown.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitNow();

        if (rationale.resultListener != null) {
            rationale.resultListener.onResult(result.isAllGranted());
        }
    }

    /**
     * Sorts permissions into granted, denied (the system still offers a rationale) and permanently
     * denied (it no longer does), paired by index with grantResults.
     */
    public final PermissionResult buildResult(String[] permissions, int[] grantResults) {
        PermissionResult result;

        LinkedList<String> granted = new LinkedList<>();
        LinkedList<String> denied = new LinkedList<>();
        LinkedList<String> deniedPermanently = new LinkedList<>();

        // The system delivers empty arrays when the request is interrupted; the toast reports it
        // and, with grantResults also empty, every list stays empty.
        if (permissions.length == 0) {
            Toast.makeText(getContext(), "Permissions request is interrupted.", Toast.LENGTH_LONG).show();
        } else if (grantResults.length == 0) {
            // An empty grantResults with a non-empty list comes from the dialog's cancel path;
            // filling with -1, PERMISSION_DENIED, marks every permission as denied.
            grantResults = new int[permissions.length];
            Arrays.fill(grantResults, -1);
        }

        for (int i = 0; i < grantResults.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                // A denied permission for which the system offers no rationale, such as one denied
                // with "don't ask again", lands in the permanent list.
                if (isRationaleNeeded(permission)) {
                    denied.add(permission);
                } else {
                    deniedPermanently.add(permission);
                }
            }
        }

        // Taken from the arguments rather than the field, so it always matches the original
        // request.
        int requestCode = getArguments().getInt("request_code");
        result = new PermissionResult(requestCode, granted, denied, deniedPermanently);
        return result;
    }

    /**
     * Shows the rationale message with a positive and a negative button; the positive one
     * re-requests or, when isApplicationSettings is true, opens the settings screen, and anything
     * else counts as a cancel.
     */
    public void showRationaleDialog(boolean isApplicationSettings) {
        // Cancelling reports an empty grant array, which buildResult turns into all-denied before
        // the listener is told.
        DialogInterface.OnCancelListener onCancelListener = (dialog) -> {
            int[] grantResults = new int[] {};
            onRequestPermissionsResult(requestCode, this.permissions, grantResults);
        };

        //prepare the builder
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.content(rationale.message);
        builder.positiveText(rationale.positiveButtonText);
        builder.negativeText(rationale.negativeButtonText);
        builder.onAny((dialog, which) -> {
            // first action is the positive button
            if (which.ordinal() != 0) {
                // Any action other than the positive one, ordinal 0, is routed to the cancel
                // handler.
                onCancelListener.onCancel(dialog);
            } else if (isApplicationSettings) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                // keep the settings screen out of recents
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The answer comes back in onActivityResult under 2166, where the permissions are
                // checked again.
                startActivityForResult(intent, 2166);
            } else {
                // actual request
                requestPermissions(this.permissions, this.requestCode);
            }
            // Dismissal is done here by hand for every button, because autoDismiss is turned off
            // below.
            dialog.dismiss();
        });

        // With auto-dismiss off, onAny alone decides when the dialog closes.
        builder.autoDismiss(false);

        builder.cancelable(rationale.cancelable);
        builder.canceledOnTouchOutside(rationale.cancelable);
        builder.cancelListener(onCancelListener);

        if (!TextUtils.isEmpty(rationale.title))
            builder.title(rationale.title);

        // Set before showing, so a denial that follows this dialog never triggers a second forced
        // dialog.
        getArguments().putBoolean("rationale_shown", true);
        builder.build().show();
    }

    public boolean isRationaleNeeded(String permission) {
        // Background location and activity recognition never need a
        // rationale on API 23 and lower.
        if ((permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ||
                permission.equals(Manifest.permission.ACTIVITY_RECOGNITION)) &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            return false;

        // Otherwise defers to the framework, which answers true only after an earlier denial that
        // still allows asking again.
        return shouldShowRequestPermissionRationale(permission);
    }
}
