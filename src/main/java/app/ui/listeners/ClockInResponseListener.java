/*
 * Reacts to the result of a clock-in request from the time sheet summary screen: success shows a
 * confirmation toast and reloads the time sheets, while failure only shows a message toast.
 */
package app.ui.listeners;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.TimeSheetSummaryActivity;

import app.clock.TimeSheetManager;
import app.location.ToastUtils;

import java.net.HttpURLConnection;

public class ClockInResponseListener implements TimeSheetManager.Callback2 {
    public final TimeSheetSummaryActivity activity;

    public ClockInResponseListener(final TimeSheetSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final VolleyError error) {
        // An HTTP 400 reply is shown as a request to clock out first; the null check covers errors
        // that carry no server response, such as timeouts.
        if (null != error.networkResponse && error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            ToastUtils.showToast(R.string.do_clock_out_first, Toast.LENGTH_LONG);
        } else {
            // Falls back to a generic string when the error carries no message.
            String errorString = null == error.getLocalizedMessage() ?
                    activity.getString(R.string.timesheet_error_happened) :
                    error.getLocalizedMessage();
            ToastUtils.showToast(errorString, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onSuccess(final Object response) {
        ToastUtils.showToast(R.string.clock_in_added, Toast.LENGTH_LONG);
        TimeSheetSummaryActivity.refreshTimeSheets(activity);
    }
}
