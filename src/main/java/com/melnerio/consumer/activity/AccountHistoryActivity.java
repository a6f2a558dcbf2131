/*
 * Lists the signed-in user's past reservations, loaded in the background and sorted by start date.
 * setViewState puts the screen in one of three states: busy spinner, the list, or a status message
 * with a refresh button. A load starts in onCreate and again on each refresh click. Success fills
 * the adapter and shows the list, or a no-reservations message when it is empty. Failure shows the
 * outcome text. List taps and the refresh click are wired in AccountHistoryActivity_ViewBinding.
 */
package com.melnerio.consumer.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.Reservation;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.service.ServerAgent;
import com.melnerio.consumer.ui.ShadowTextView;

import app.location.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AccountHistoryActivity extends MelnerioActivity {

    /**
     * Created in onCreate and read by the binding's item-click listener to fetch the tapped
     * reservation.
     */
    public Reservation.ArrayAdapter adapter;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    @BindView(R.id.status)
    public ShadowTextView statusTxt;
    @BindView(R.id.reservations)
    public ListView reservationsListview;
    @BindView(R.id.refresh)
    public Button refresh;
    /**
     * Holds the most recently started load; each refresh creates a new task.
     */
    public LoadReservationsTask loadTask;

    public class LoadReservationsTask extends ServerAgent.NetworkAsyncTask<Bundle, Void> {
        /**
         * Starts empty and is replaced by the server result, which onSuccess reads on the UI
         * thread.
         */
        public List<Reservation> reservations = new ArrayList<>();

        @Override
        public void runInBackground(Bundle[] params) {
            Bundle[] bundles = (Bundle[]) params;
            Date startDate = null;
            Date endDate = null;
            String name = null;
            // Filters come from the first bundle's start_date, end_date and name. With no bundle,
            // as onCreate and refresh pass, all three stay null.
            if (bundles.length > 0) {
                startDate = (Date) bundles[0].getSerializable("start_date");
                endDate = (Date) bundles[0].getSerializable("end_date");
                name = bundles[0].getString("name");
            }

            User user = new User();
            // The request resource is built from the stored user's key; for example, a key of 42
            // gives user/42.
            String resource = "user/" + user.primaryKey;
            reservations = ServerAgent.getReservations(resource, startDate, endDate, name);
            // Sorting happens in the background so the order is already fixed when onSuccess adds
            // the items.
            Collections.sort(reservations, new Reservation.SortByStartDate());
        }

        @Override
        public void onSuccess() {
            // Clearing first keeps a refresh from appending to the previous results.
            adapter.clear();
            adapter.addAll(reservations);
            if (reservations.size() > 0) {
                setViewState(AccountHistoryActivity.this, ViewState.ReservationList);
            } else {
                AccountHistoryActivity.this.statusTxt.setText(R.string.no_reservations);
                setViewState(AccountHistoryActivity.this, ViewState.StatusText);
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            setViewState(AccountHistoryActivity.this, ViewState.Busy);
        }

        @Override
        public void onError(int outcome) {
            // The outcome code is mapped to a message, and StatusText also shows the refresh
            // button so the user can retry.
            AccountHistoryActivity.this.statusTxt.setText(Outcome.getResource(outcome));
            setViewState(AccountHistoryActivity.this, ViewState.StatusText);
        }
    }

    public enum ViewState {Busy, ReservationList, StatusText}

    /**
     * Every state sets all four views explicitly, so the result never depends on the previous
     * state. The refresh button is visible only together with the status text.
     */
    public static void setViewState(AccountHistoryActivity activity, ViewState state) {
        switch (state) {
            case Busy:
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.reservationsListview.setVisibility(View.GONE);
                activity.statusTxt.setVisibility(View.GONE);
                activity.refresh.setVisibility(View.GONE);
                break;
            case ReservationList:
                activity.progressBar.setVisibility(View.GONE);
                activity.reservationsListview.setVisibility(View.VISIBLE);
                activity.statusTxt.setVisibility(View.GONE);
                activity.refresh.setVisibility(View.GONE);
                break;
            case StatusText:
                activity.progressBar.setVisibility(View.GONE);
                activity.reservationsListview.setVisibility(View.GONE);
                activity.statusTxt.setVisibility(View.VISIBLE);
                activity.refresh.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_history_layout);
        ToastUtils.setupActionBar(getSupportActionBar(), R.string.account_history,true);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
        adapter = new Reservation.ArrayAdapter(this);
        reservationsListview.setAdapter(adapter);

        loadTask = new LoadReservationsTask();
        // An empty bundle array means no date or name filter.
        loadTask.execute(new Bundle[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }
        return false;
    }

    @SuppressWarnings("UnusedParameters")
    @OnClick(R.id.refresh)
    public void onRefreshClick(View view) {
        loadTask = new LoadReservationsTask();
        loadTask.execute(new Bundle[0]);
    }
}
