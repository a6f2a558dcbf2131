/*
 * Binds ParkableFiltersFragment's title view and row container from the inflated root. For a
 * concrete subclass, ButterKnife.bind(this, rootView) finds this class by walking up the
 * subclass's superclasses. unbind() nulls both fields and throws if it is called a second time.
 */
package com.melnerio.consumer.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnerio.abm.R;
import com.melnerio.consumer.ui.RobotoTextView;

public class ParkableFiltersFragment_ViewBinding implements Unbinder {
    public ParkableFiltersFragment target;

    public ParkableFiltersFragment_ViewBinding(ParkableFiltersFragment target, View source) {
        this.target = target;

        // Both lookups throw if R.id.filters_title or R.id.filters_list is missing from the
        // parking_filters layout or has another view type.
        target.filtersListTitle = Utils.findRequiredViewAsType(source, R.id.filters_title, "field 'filtersListTitle'", RobotoTextView.class);
        target.listLayout = Utils.findRequiredViewAsType(source, R.id.filters_list, "field 'listLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ParkableFiltersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filtersListTitle = null;
        target.listLayout = null;
    }
}
