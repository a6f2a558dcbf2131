/*
 * Handles the reply to the clock-out request that ClockInResponseListener sends after a successful
 * clock-in. A success shows the pushed-success toast, clears the submitting flag and goes back
 * through the activity. An error clears the flag and shows a toast; an HTTP 500 reply is shown
 * with the same success text.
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

public class ClockOutResponseListener implements TimeSheetManager.Callback2 {
    public final TimeSheetClockFragment fragment;

    public ClockOutResponseListener(TimeSheetClockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Unlike onSuccess, the error path never calls onBackPressed, so the screen stays open.
        fragment.setSubmitting(false);
        NetworkResponse response = volleyError.networkResponse;
        // Only status 500 gets the success string; any other code, or no response at all, shows
        // the localized error message.
        if (response != null && response.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            ToastUtils.showToast(R.string.clock_time_pushed_success, Toast.LENGTH_LONG);
        } else {
            ToastUtils.showToast(volleyError.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSuccess(Object resp) {
        ToastUtils.showToast(R.string.clock_time_pushed_success, Toast.LENGTH_LONG);
        fragment.setSubmitting(false);
        // Navigation happens only after the submitting flag is cleared.
        fragment.activity.onBackPressed();
    }
}
