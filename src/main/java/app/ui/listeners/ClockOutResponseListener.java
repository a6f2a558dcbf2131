/*
 * Reacts to the result of a clock-out request from the time sheet summary screen; success and an
 * HTTP 500 reply both show the clock-out confirmation and reload the time sheets, and any other
 * failure only shows an error toast.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.TimeSheetSummaryActivity;

import app.clock.TimeSheetManager;
import app.location.ToastUtils;

import java.net.HttpURLConnection;

public class ClockOutResponseListener implements TimeSheetManager.Callback2 {
    public final TimeSheetSummaryActivity activity;

    public ClockOutResponseListener(final TimeSheetSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final VolleyError error) {
        if (null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // a 500 response is still treated as a recorded clock-out
            TimeSheetSummaryActivity.refreshTimeSheets(activity);
            ToastUtils.showToast(R.string.clock_out_added, Toast.LENGTH_LONG);
        } else {
            // Any other status, or no response at all, shows the error's localized message, or a
            // generic string when the error has none.
            String errorString = null == error.getLocalizedMessage() ?
                    activity.getString(R.string.timesheet_error_happened) :
                    error.getLocalizedMessage();
            ToastUtils.showToast(errorString, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSuccess(final Object response) {
        ToastUtils.showToast(R.string.clock_out_added, Toast.LENGTH_LONG);
        TimeSheetSummaryActivity.refreshTimeSheets(activity);
    }
}
