/*
 * Handles the server reply to a clock-in request from the timesheet clock fragment. A success
 * immediately sends a clock-out request with the activity's clockOutTime and hands its reply to a
 * ClockOutResponseListener. A failure clears the fragment's submitting flag and shows a toast,
 * with a dedicated message when the server answers HTTP 400.
 */
package app.ui.fragments;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.TimeSheetClockFragment;

import app.clock.TimeSheetManager;
import app.location.ToastUtils;

import java.net.HttpURLConnection;

public class ClockInResponseListener implements TimeSheetManager.Callback2 {
    public final TimeSheetClockFragment fragment;

    public ClockInResponseListener(TimeSheetClockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Cleared first on every error path, because no clock-out request follows a failed
        // clock-in.
        fragment.setSubmitting(false);
        NetworkResponse response = volleyError.networkResponse;
        // Volley leaves networkResponse null when no HTTP reply arrived at all, so the status
        // check is guarded and such errors fall through to the localized message.
        if (response != null && response.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // user has not done clock-out
            ToastUtils.showToast(R.string.do_clock_out_first, Toast.LENGTH_LONG);
            return;
        }
        ToastUtils.showToast(volleyError.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    /**
     * The submitting flag stays set here; the chained ClockOutResponseListener clears it when the
     * second request ends.
     */
    @Override
    public void onSuccess(Object resp) {
        // clock out
        fragment.presenter.clockOut(fragment.activity.clockOutTime.getTime(), new ClockOutResponseListener(fragment));
    }
}
