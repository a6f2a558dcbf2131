/*
 * Tracks the permit chosen in a spinner. Picking any entry after the first stores that entry's
 * text in the fragment's permits and shows it in a toast. Picking the first entry, or losing the
 * selection, clears permits.
 */
package app.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.melnerio.abm.R;
import com.melnerio.consumer.fragment.UpdateSpaceFragment;

import app.location.ToastUtils;

public class UpdateSpaceItemSelectListener implements AdapterView.OnItemSelectedListener {

    public final UpdateSpaceFragment fragment;

    public UpdateSpaceItemSelectListener(UpdateSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 acts as a placeholder; otherwise the position indexes permits_array directly,
        // e.g. position 2 reads element 2, so the spinner must list that array in order.
        if (i > 0) {
            String permit = fragment.getResources().getStringArray(R.array.permits_array)[i];
            ToastUtils.showToast(permit, Toast.LENGTH_LONG);
            fragment.permits = permit;
        } else {
            ToastUtils.showToast(fragment.getString(R.string.please_select_permit), Toast.LENGTH_LONG);
            fragment.permits = null;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        fragment.permits = null;
    }
}
