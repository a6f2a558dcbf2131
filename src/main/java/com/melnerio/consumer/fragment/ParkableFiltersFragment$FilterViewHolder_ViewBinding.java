/*
 * Binds one filter row's icon, title and checkbox onto ParkableFiltersFragment.FilterViewHolder.
 * ButterKnife locates this class from the holder's nested-class name when the holder calls
 * ButterKnife.bind(this, itemView). A checked-change listener keeps the row's colours in step with
 * the box. unbind() clears the fields once and throws if it is called again.
 */
package com.melnerio.consumer.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnerio.abm.R;

public class ParkableFiltersFragment$FilterViewHolder_ViewBinding implements Unbinder {
    public ParkableFiltersFragment.FilterViewHolder target;
    public View checkBoxView;

    public ParkableFiltersFragment$FilterViewHolder_ViewBinding(final ParkableFiltersFragment.FilterViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.checkbox, "field 'checkBox' and method 'onFilterClick'");
        target.checkBox = Utils.castView(view, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        checkBoxView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean update) {
                // Setting the same state again does not notify again, because CompoundButton calls
                // its listener only when the checked state actually changes. This line therefore
                // cannot recurse.
                target.checkBox.setChecked(update);
                target.updateState();
            }
        });
    }

    @Override
    public void unbind() {
        ParkableFiltersFragment.FilterViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
        target.checkBox = null;

        ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
        checkBoxView = null;
    }
}
