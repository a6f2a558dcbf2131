/*
 * Base fragment for a list of toggleable filters hosted in ParkingOptionsActivity. Subclasses
 * supply parallel lists of filter ids, title string resources and icon resources, and onCreateView
 * builds one row per id into listLayout. Each row's checkbox is kept in checkBoxes, keyed by
 * filter id, and getCheckedFilterIds() reads back the ids whose boxes are checked. Whenever a row
 * changes, updateState() recolours it and asks the activity to update its clear button. onResume
 * does the same after the subclass's refresh().
 */
package com.melnerio.consumer.fragment;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.ParkingOptionsActivity;
import com.melnerio.consumer.ui.RobotoTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ParkableFiltersFragment extends Fragment {
    @BindView(R.id.filters_title) public RobotoTextView filtersListTitle;
    @BindView(R.id.filters_list) public LinearLayout listLayout;

    public ParkingOptionsActivity activity;
    /**
     * Filled by FilterViewHolder constructors. A duplicate id replaces the earlier checkbox, so
     * only the last row with that id counts in getCheckedFilterIds().
     */
    public Map<Integer, CheckBox> checkBoxes;
    public View rootView;

    /**
     * getFilterTitles and getFilterIcons are read at the same position as getFilterIds, so each
     * needs at least as many entries. getFilterIcons may return null to hide every icon.
     */
    public abstract List<Integer> getFilterTitles();
    public abstract List<Integer> getFilterIds();
    public abstract List<Integer> getFilterIcons();
    public abstract void refresh();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity. The map is created
        // here because onCreate runs before onCreateView, which adds rows to it.
        activity = (ParkingOptionsActivity) getActivity();
        checkBoxes = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.parking_filters, container, false);
        ButterKnife.bind(this, rootView);

        // With an empty id list, no rows are added.
        for (int i = 0; i < getFilterIds().size(); i++) {
            FilterViewHolder viewHolder = new FilterViewHolder(i);
            listLayout.addView(viewHolder.itemView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // refresh() runs before updateClearButton, so the button is updated from the state the
        // subclass has just refreshed.
        refresh();
        activity.updateClearButton();
        super.onResume();
    }

    public class FilterViewHolder implements View.OnClickListener {
        @BindView(R.id.icon) public ImageView icon;
        @BindView(R.id.title) public TextView title;
        @BindView(R.id.checkbox) public CheckBox checkBox;
        public View itemView;


        public FilterViewHolder(int position) {
            super();
            // Inflated with listLayout as the parent for layout params but not attached to it.
            // onCreateView adds itemView itself.
            this.itemView = LayoutInflater.from(activity).inflate(R.layout.filter_item_layout, listLayout, false);
            ButterKnife.bind(this, itemView);

            itemView.setTag(this);
            itemView.setOnClickListener(this);

            if (title != null) {
                title.setText(getFilterTitles().get(position));
            }

            // There are three cases. An icon at this position is set and the row is coloured at
            // once. A null icon list hides the icon. A non-null list with a null entry leaves the
            // icon as inflated and skips updateState, so that row stays uncoloured until its first
            // change.
            if (getFilterIcons() != null && getFilterIcons().get(position) != null) {
                icon.setImageResource(getFilterIcons().get(position));
                updateState(); // Highlight the icons as per the checkbox state
            } else if (getFilterIcons() == null && icon != null) {
                icon.setVisibility(View.GONE);
            }

            checkBoxes.put(getFilterIds().get(position), checkBox);

        }

        @Override
        public void onClick(View view) {
            // setChecked fires the checkbox listener from the view binding, which also calls
            // updateState().
            checkBox.setChecked(!checkBox.isChecked());
            updateState();
        }

        public void updateState() {
            activity.updateClearButton();
            // Checked rows use amenity_porter and unchecked rows use filter. The same colour tints
            // both the icon and the title text.
            if (checkBox.isChecked()) {
                applyColor(R.color.amenity_porter);
            } else {
                applyColor(R.color.filter);
            }
        }

        public void applyColor(int color) {
            if (icon.getDrawable() != null) {
                // MULTIPLY blends the drawable's pixels with the colour. A row without a drawable
                // only has its title recoloured.
                icon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(color), PorterDuff.Mode.MULTIPLY));
            }
            title.setTextColor(getResources().getColor(color));
            title.invalidate();
        }
    }

    /**
     * The order follows HashMap iteration, not the order of getFilterIds(), and an empty array
     * results when nothing is checked. For example, ids 3, 5 and 7 with 5 and 7 checked give a
     * two-element array holding 5 and 7 in map order.
     */
    public int[] getCheckedFilterIds() {
        List<Integer> selectedFilters = new ArrayList<>();
        for (Map.Entry<Integer, CheckBox> entry: checkBoxes.entrySet()) {
            int filterId = entry.getKey();
            boolean isChecked = entry.getValue().isChecked();

            if (isChecked) {
                selectedFilters.add(filterId);
            }
        }

        int[] ids = new int[selectedFilters.size()];
        for (int i=0; i < selectedFilters.size(); i++)
        {
            ids[i] = selectedFilters.get(i);
        }
        return ids;
    }


}
