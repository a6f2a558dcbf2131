/*
 * Wires TimeSheetSummaryActivity's annotated fields to views under the given root, and routes
 * clicks on the two date buttons to showDateFromDialog and showDateToDialog. The constructor looks
 * up each view by id and fails if one is missing or has the wrong type. unbind reverses this by
 * nulling the activity's fields and detaching the listeners, and it may run only once.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class TimeSheetSummaryActivity_ViewBinding implements Unbinder {
    public TimeSheetSummaryActivity target;

    /**
     * Kept so that unbind can remove the click listeners set here.
     */
    public View viewSelectDateFrom;
    public View viewSelectDateTo;

    public TimeSheetSummaryActivity_ViewBinding(TimeSheetSummaryActivity target, View source) {
        this.target = target;

        View view;
        target.timeSheetList = Utils.findRequiredViewAsType(source, R.id.timesheet_list, "field 'timeSheetList'", RecyclerView.class);
        // The description names both the field and the method, and appears in the error raised if
        // the view is missing.
        view = Utils.findRequiredView(source, R.id.select_date_from, "field 'dateFromBtn' and method 'showDateFromDialog'");
        target.dateFromBtn = Utils.castView(view, R.id.select_date_from, "field 'dateFromBtn'", TextView.class);
        viewSelectDateFrom = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, which limits
        // repeated date dialogs from one burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDateFromDialog(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.select_date_to, "field 'dateToBtn' and method 'showDateToDialog'");
        target.dateToBtn = Utils.castView(view, R.id.select_date_to, "field 'dateToBtn'", TextView.class);
        viewSelectDateTo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDateToDialog(p0);
            }
        });
        target.totalHoursTxt = Utils.findRequiredViewAsType(source, R.id.hours_worked, "field 'totalHoursTxt'", TextView.class);
        target.loadProgress = Utils.findRequiredViewAsType(source, R.id.load_progress, "field 'loadProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        TimeSheetSummaryActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timeSheetList = null;
        target.dateFromBtn = null;
        target.dateToBtn = null;
        target.totalHoursTxt = null;
        target.loadProgress = null;

        viewSelectDateFrom.setOnClickListener(null);
        viewSelectDateFrom = null;
        viewSelectDateTo.setOnClickListener(null);
        viewSelectDateTo = null;
    }
}
