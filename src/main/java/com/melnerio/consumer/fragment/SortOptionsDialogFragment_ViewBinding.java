/*
 * Connects a SortOptionsDialogFragment to its inflated layout. The constructor finds the price and
 * distance sort views, stores them in the fragment's fields, and routes taps on either one to the
 * same onSortClick handler, which receives the tapped view so it can tell them apart. unbind
 * reverses all of this and may run only once per binding.
 */
package com.melnerio.consumer.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

public class SortOptionsDialogFragment_ViewBinding implements Unbinder {
    private SortOptionsDialogFragment target;
    private View sortByPriceView;
    private View sortByDistanceView;

    public SortOptionsDialogFragment_ViewBinding(final SortOptionsDialogFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the id is absent from source, so the dialog layout must
        // contain both sort views.
        View view = Utils.findRequiredView(source, R.id.sort_by_price, "field 'sortByPrice' and method 'onSortClick'");
        target.sortByPrice = Utils.castView(view, R.id.sort_by_price, "field 'sortByPrice'", RobotoTextView.class);
        sortByPriceView = view;
        // The debouncing listener filters rapid repeat taps, so a quick double tap does not call
        // onSortClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSortClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.sort_by_distance, "field 'sortByDistance' and method 'onSortClick'");
        target.sortByDistance = Utils.castView(view, R.id.sort_by_distance, "field 'sortByDistance'", RobotoTextView.class);
        sortByDistanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSortClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        SortOptionsDialogFragment target = this.target;
        // A second unbind throws instead of silently doing nothing, because target is cleared on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sortByPrice = null;
        target.sortByDistance = null;

        // Removing the listeners drops the anonymous classes that still reference the fragment.
        sortByPriceView.setOnClickListener(null);
        sortByPriceView = null;
        sortByDistanceView.setOnClickListener(null);
        sortByDistanceView = null;
    }
}
