/*
 * Turns clock-in and clock-out calls into tagged POST requests on a ClockService it owns, and
 * adapts Volley's listener pair to the Callback2 interface. clockIn and clockOut differ only in
 * the /in or /out path and their log text; both report the server's clock id on success.
 * onTimeSheetsResponse and onTimeSheetsError are the handlers for a time-sheet reply, and the
 * response handler filters and sorts the events before they reach the callback.
 */
package app.clock;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnerio.consumer.beans.TimeSheet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeSheetManager {

    public final Logger logger = LoggerFactory.getLogger(TimeSheetManager.class);

    public final ClockService clockService;

    /**
     * Orders sheets by ascending clock-in time, earliest first; onTimeSheetsResponse sorts with
     * it.
     */
    public final Comparator<TimeSheet> clockInComparator = (lhs, rhs) -> lhs.getClockIn().compareTo(rhs.getClockIn());

    public TimeSheetManager() {
        // Each manager builds its own service and so gets its own request queue.
        clockService = new ClockService();
    }

    /**
     * Posts the given date to baseUrl/out; callback.onSuccess receives the clock id, and
     * callback.onError receives the VolleyError already rewrapped by BaseRequest.deliverError.
     */
    public void clockOut(Date date, Callback2 callback) {
        Response.Listener<ClockService.ClockResponse> listener = response -> {
            logger.trace("Clock out created response - " + response.clockId);
            callback.onSuccess(response.clockId);
        };
        Response.ErrorListener errorListener = error -> {
            logger.trace("Clock out response error - " + error.getMessage());
            callback.onError(error);
        };
        Request<ClockService.ClockResponse> request = clockService.new PostRequest<>(clockService.baseUrl + "/out", date, ClockService.ClockResponse.class, listener, errorListener);
        // With the shared tag, RequestQueue.cancelAll can cancel every clock request together.
        request.setTag("TIME_SHEET_REQUEST");
        clockService.requestQueue.add(request);
    }

    public void onTimeSheetsError(Callback2 callback, VolleyError error) {
        logger.trace("Time Sheets error - " + error.getMessage());
        callback.onError(error);
    }

    public void onTimeSheetsResponse(Callback2 callback, ClockService.TimeSheetsResponse response) {
        logger.trace("Time Sheets response - " + response.events);
        List<TimeSheet> events = response.events;
        // A reply without events yields an empty list rather than null.
        if (events == null) {
            callback.onSuccess(Collections.emptyList());
            return;
        }
        // keep only the time sheets clocked in during the last 30 days, sorted by clock-in time
        List<TimeSheet> recent = new ArrayList<>();
        // The cutoff is now minus 30 days on the device calendar. A sheet clocked in 31 days ago
        // is dropped and one from 29 days ago is kept; a clock-in exactly at the cutoff is dropped
        // because after is strict.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        Date cutoff = calendar.getTime();
        for (TimeSheet sheet : events) {
            if (sheet.getClockIn().after(cutoff)) {
                recent.add(sheet);
            }
        }
        Collections.sort(recent, clockInComparator);
        callback.onSuccess(recent);
    }

    /**
     * Same as clockOut, but posts to baseUrl/in.
     */
    public void clockIn(Date date, Callback2 callback) {
        Response.Listener<ClockService.ClockResponse> listener = response -> {
            logger.trace("Clock in created response - " + response.clockId);
            callback.onSuccess(response.clockId);
        };
        Response.ErrorListener errorListener = error -> {
            logger.trace("Clock In response error - " + error.getMessage());
            callback.onError(error);
        };
        Request<ClockService.ClockResponse> request = clockService.new PostRequest<>(clockService.baseUrl + "/in", date, ClockService.ClockResponse.class, listener, errorListener);
        request.setTag("TIME_SHEET_REQUEST");
        clockService.requestQueue.add(request);
    }

    /**
     * The methods here use it without a type argument and pass either a String clock id or a List
     * of TimeSheet to onSuccess.
     */
    public interface Callback2<T> {
        void onSuccess(T response);
        void onError(VolleyError error);
    }

}
