/*
 * Declares the search bar binding with the back button, overflow button, parking-list button and
 * search view; SearchBarBindingImpl supplies them in this constructor order, not in the order of
 * its id map.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.melnerio.consumer.ui.MelnerioSearchView;

public abstract class SearchBarBinding extends ViewDataBinding {

    public final ImageView backButton;

    public final ImageButton overflowButton;

    public final ImageButton parkingListButton;

    public final MelnerioSearchView searchView;

    public SearchBarBinding(Object component, View view, int localFieldCount, ImageView backButton, ImageButton overflowButton, ImageButton parkingListButton, MelnerioSearchView searchView) {
        super(component, view, localFieldCount);
        this.backButton = backButton;
        this.overflowButton = overflowButton;
        this.parkingListButton = parkingListButton;
        this.searchView = searchView;
    }

}
