package com.melnerio.consumer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;
import com.melnerio.consumer.adapter.ParkingLotListAdapter;
import com.melnerio.consumer.beans.parkable.Parkable;

import app.ui.fragments.ParkableComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list view of the parkables the map holds, sorted by price (ParkableComparator) or by
 * distance from the map's centre. loadState 2 means the map has handed its parkables over.
 */
public class ParkingListFragment extends Fragment {

    public List<Parkable> parkables = new ArrayList<>();
    public int loadState;
    public boolean sortByName;
    public boolean sortByDistance;

    public View rootView;
    public LinearLayout parkingsLoading;
    public TextView parkingsNotFound;
    public RecyclerView parkingList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.parking_list_layout, container, false);
        parkingsLoading = rootView.findViewById(R.id.parkings_loading);
        parkingsNotFound = rootView.findViewById(R.id.parkings_not_found);
        parkingList = rootView.findViewById(R.id.parking_list);
        parkingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rootView.findViewById(R.id.sort_button).setOnClickListener(
                v -> new SortOptionsDialogFragment(this).show(getFragmentManager(), "sort"));
        if (loadState == 2) {
            showList();
        }
        return rootView;
    }

    public void showList() {
        if (rootView == null) {
            return;
        }
        final MainActivity activity = (MainActivity) getActivity();
        List<Parkable> sorted = new ArrayList<>(parkables);
        if (sortByDistance) {
            Collections.sort(sorted, Comparator.comparingDouble(p -> p.distanceTo(activity.mapCenter)));
        } else {
            Collections.sort(sorted, new ParkableComparator(this));
        }
        parkingsLoading.setVisibility(View.GONE);
        parkingsNotFound.setVisibility(sorted.isEmpty() ? View.VISIBLE : View.GONE);
        parkingList.setVisibility(sorted.isEmpty() ? View.GONE : View.VISIBLE);
        parkingList.setAdapter(new ParkingLotListAdapter(activity,
                (LinearLayoutManager) parkingList.getLayoutManager(), sorted));
    }
}
