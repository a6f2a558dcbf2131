/*
 * Offers a choice of sorting a ParkingListFragment's list by price or by distance, shown in an
 * AlertDialog. The list fragment is passed to the constructor and registered as the target
 * fragment. onCreateDialog reloads it from there, binds the two options and marks the active one.
 * Clicking an option dismisses the dialog, sets one sort flag, clears the other and asks the list
 * to redraw. The close button is handled by SortDialogDismissListener.
 */
package com.melnerio.consumer.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MelnerioActivity;
import com.melnerio.consumer.ui.RobotoTextView;

import app.ui.fragments.SortDialogDismissListener;

public class SortOptionsDialogFragment extends DialogFragment {
    public
    @BindView(R.id.sort_by_price)
    RobotoTextView sortByPrice;
    public
    @BindView(R.id.sort_by_distance)
    RobotoTextView sortByDistance;

    /**
     * Reassigned from getTargetFragment in onCreateDialog, which replaces whatever the constructor
     * stored.
     */
    public ParkingListFragment parkingListFragment;
    /**
     * Set in onCreateDialog and released in onDestroyView, so the dialog must be created before
     * its view is destroyed.
     */
    public Unbinder unbinder;

    /**
     * The fragment framework uses this no-argument form when it recreates the dialog;
     * parkingListFragment is then recovered from the target fragment.
     */
    public SortOptionsDialogFragment() {
    }

    public SortOptionsDialogFragment(ParkingListFragment parkingListFragment) {
        this.parkingListFragment = parkingListFragment;
        // Kept by the fragment manager, so a dialog restored with its screen finds the list again.
        setTargetFragment(parkingListFragment, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MelnerioActivity activity = (MelnerioActivity) getActivity();
        parkingListFragment = (ParkingListFragment) getTargetFragment();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent because the AlertDialog hosts the view through setView, and
        // the lint warning is suppressed for that reason.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.parking_list_sort_layout, null, false);
        unbinder = ButterKnife.bind(this, view);

        // Price is marked active when sortByName is set, and distance when sortByDistance is set.
        // The active option gets applyFont style 2 and the other gets 0; with neither flag set,
        // both keep their layout font.
        if (parkingListFragment.sortByName) {
            sortByPrice.applyFont(activity, 2);
            sortByDistance.applyFont(activity, 0);
        } else if (parkingListFragment.sortByDistance) {
            sortByPrice.applyFont(activity, 0);
            sortByDistance.applyFont(activity, 2);
        }

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.sort_by)
                .setView(view)
                .setNegativeButton(R.string.close, new SortDialogDismissListener(this))
                .create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateDialog.
        unbinder.unbind();
    }

    @OnClick(R.id.sort_by_price)
    public void onSortClick(View sortView) {

        dismiss();

        // Each branch sets one list flag and clears the other: the price view maps to sortByName
        // and the distance view to sortByDistance.
        if (sortView == sortByPrice) {
            parkingListFragment.sortByName = true;
            parkingListFragment.sortByDistance = false;
        } else if (sortView == sortByDistance) {
            parkingListFragment.sortByName = false;
            parkingListFragment.sortByDistance = true;
        }

        // showList runs after the dialog is dismissed, even when the view matched neither option
        // and the flags were left unchanged.
        parkingListFragment.showList();
    }
}
