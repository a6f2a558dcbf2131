/*
 * Shows time-sheet entries as RecyclerView rows with date, clock-in, clock-out and worked
 * duration, and opens a per-date dialog when a row is tapped. Rows are read from the instance list
 * sheets, while the dialog receives the static timeSheets list. Both the static activity and that
 * list are shared by every instance, and each constructor call replaces the activity. Row views
 * are inflated from that shared activity, so an adapter must have been constructed before rows are
 * created.
 */
package com.melnerio.consumer.adapter;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.utils.UserPreferences;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.beans.TimeSheet;

import app.search.suggest.DateFormattingAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullTimeSheetAdapter extends DateFormattingAdapter {
	
	public final Logger logger = LoggerFactory.getLogger(FullTimeSheetAdapter.class);
	public static MelnerioActivity activity;
	public static List<TimeSheet> timeSheets;
	public final List<TimeSheet> sheets = new ArrayList<TimeSheet>();
	
	public FullTimeSheetAdapter(MelnerioActivity activity) {
		FullTimeSheetAdapter.activity = activity;
		MelnerioApplication.instance.getTracker();
	}
	
	@Override
	public int getItemCount() {
		return sheets.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final TimeSheet timeSheet = sheets.get(position);
		ViewItemHolder vItemHolder = (ViewItemHolder) holder;
		vItemHolder.date.setText(dateFormat.format(timeSheet.getClockIn()));
		vItemHolder.clockIn.setText(formatTime(timeSheet.getClockIn()));
		// An entry still open (no clock-out) shows empty clock-out and duration cells instead of a
		// partial value.
		vItemHolder.clockOut.setText(timeSheet.getClockOut() != null ? formatTime(timeSheet.getClockOut()) : "");
		vItemHolder.workHours.setText(timeSheet.getClockOut() != null && timeSheet.getClockIn() != null ? UserPreferences.formatDuration(timeSheet.getClockOut(), timeSheet.getClockIn()) : "");
		// Each row's listener captures its own clock-in date, which the dialog later receives as
		// its "date_to_show" argument.
		vItemHolder.rootView.setOnClickListener(new TimeSheetClickListener(timeSheet.getClockIn()));
		logger.trace("Added time sheet");
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layoutView = LayoutInflater.from(activity).inflate(R.layout.time_sheet_layout, parent, false);
		ViewItemHolder rcv = new ViewItemHolder(layoutView);
		return rcv;
	}
	
	/**
	 * Holds the four text views of one row; ButterKnife fills the annotated fields in the
	 * constructor.
	 */
	public class ViewItemHolder extends RecyclerView.ViewHolder {
		public View rootView;
		@BindView(R.id.date) public TextView date;
		@BindView(R.id.clock_in) public TextView clockIn;
		@BindView(R.id.clock_out) public TextView clockOut;
		@BindView(R.id.clock_works_hour) public TextView workHours;
		
		public ViewItemHolder(View v) {
			super(v);
			ButterKnife.bind(this, v);
			rootView = v;
			// The tag lets code that holds only the row view get its holder back.
			v.setTag(this);
		}
	}
	
	public class TimeSheetClickListener implements View.OnClickListener {
		public final Date date;
		
		public TimeSheetClickListener(Date date) {
			this.date = date;
		}
		
		@Override
		public void onClick(View v) {
			DialogFragment newFragment = new ShortTimeSheetAdapter.AllTimeSheetDateFragment(activity, FullTimeSheetAdapter.timeSheets);
			final Bundle args = new Bundle();
			args.putSerializable("date_to_show", date);
			newFragment.setArguments(args);
			newFragment.show(activity.getFragmentManager(), "time_sheet");
		}
	}
}
