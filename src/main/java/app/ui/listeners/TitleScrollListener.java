/*
 * Shows the collapsing toolbar title only while the app bar is fully collapsed and clears it as
 * soon as the bar starts to expand.
 */
package app.ui.listeners;

import com.google.android.material.appbar.AppBarLayout;
import com.melnerio.consumer.activity.ParkableDetailsActivity;

public class TitleScrollListener implements AppBarLayout.OnOffsetChangedListener {
    public final ParkableDetailsActivity activity;
    public final String title;
    public boolean titleShown;
    public int scrollRange;

    public TitleScrollListener(final ParkableDetailsActivity activity, final String title) {
        this.activity = activity;
        this.title = title;
        this.titleShown = false;
        this.scrollRange = -1;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The -1 sentinel caches the total scroll range on the first callback, so a later change
        // in that range is not picked up.
        if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        // Offsets run from 0 when expanded down to minus the range; with a range of 300, an offset
        // of -300 sums to 0 and shows the title.
        if (scrollRange + verticalOffset == 0) {
            activity.collapsingToolbar.setTitle(title);
            titleShown = true;
        } else if (titleShown) {
            // Clearing happens only after the title was shown, which avoids repeated setTitle
            // calls while scrolling in the expanded region.
            activity.collapsingToolbar.setTitle("");
            titleShown = false;
        }
    }
}
