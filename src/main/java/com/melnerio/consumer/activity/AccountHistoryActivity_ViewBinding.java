/*
 * Connects the history screen's fields to their views and attaches two listeners. Tapping a
 * reservation opens its details page in WebViewActivity, and the refresh button calls
 * onRefreshClick. The views that carry listeners are kept so unbind can detach them. unbind then
 * nulls every bound field and throws if called twice.
 */
package com.melnerio.consumer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Reservation;
import com.melnerio.consumer.ui.ShadowTextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AccountHistoryActivity_ViewBinding implements Unbinder {
  public AccountHistoryActivity target;

  public View reservationsView;

  public View refreshView;

  public AccountHistoryActivity_ViewBinding(final AccountHistoryActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.statusTxt = Utils.findRequiredViewAsType(source, com.melnerio.abm.R.id.status, "field 'statusTxt'", ShadowTextView.class);
    View view;
    view = Utils.findRequiredView(source, com.melnerio.abm.R.id.reservations, "field 'reservationsListview' and method 'onItemClick'");
    target.reservationsListview = Utils.castView(view, com.melnerio.abm.R.id.reservations, "field 'reservationsListview'", ListView.class);
    reservationsView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Rows with no item are ignored. For the rest, the tapped reservation's receipt decides
        // how the details URL is opened.
        if (target.adapter.getItem(position) != null) {
          Intent intent = new Intent(target, WebViewActivity.class)
              .putExtra("title", target.getString(com.melnerio.abm.R.string.reservation));
          Reservation item = target.adapter.getItem(position);
          String receipt = item.receipt;
          // these receipts are opened through the Google Docs viewer
          if (receipt != null && receipt.toLowerCase().contains("parkingpanda")) {
            intent.putExtra("uri", "https://docs.google.com/gview?embedded=true&url=" + item.detailsUrl)
                .putExtra("zoom", true);
          } else {
            intent.putExtra("uri", item.detailsUrl);
          }
          target.startActivity(intent);
        }
      }
    });
    view = Utils.findRequiredView(source, com.melnerio.abm.R.id.refresh, "field 'refresh' and method 'onRefreshClick'");
    target.refresh = Utils.castView(view, com.melnerio.abm.R.id.refresh, "field 'refresh'", Button.class);
    refreshView = view;
    // The debouncing listener drops a second tap that lands before the first has been handled, so
    // a quick double tap starts one load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRefreshClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    AccountHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.statusTxt = null;
    target.reservationsListview = null;
    target.refresh = null;

    ((AdapterView<?>) reservationsView).setOnItemClickListener(null);
    reservationsView = null;
    // Listeners are removed before the references are dropped, so the views no longer call into
    // the released activity.
    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
