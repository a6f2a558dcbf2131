/*
 * Binds UpdatesListActivity's list container and routes clicks on the clear-all button to
 * onClearAllClick. unbind clears the field, detaches that listener, and throws if called a second
 * time.
 */
package com.melnerio.consumer.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class UpdatesListActivity_ViewBinding implements Unbinder {
    public UpdatesListActivity target;

    public View viewClearAllUpdates;

    public UpdatesListActivity_ViewBinding(UpdatesListActivity target, View source) {
        this.target = target;

        View view;
        target.updatesList = Utils.findRequiredViewAsType(source, R.id.updates_list, "field 'updatesList'", LinearLayout.class);
        // The clear-all button has no field and only its click is bound, so the view is kept just
        // for removing the listener later.
        view = Utils.findRequiredView(source, R.id.clear_all_updates, "method 'onClearAllClick'");
        viewClearAllUpdates = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClearAllClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UpdatesListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.updatesList = null;

        viewClearAllUpdates.setOnClickListener(null);
        viewClearAllUpdates = null;
    }
}
