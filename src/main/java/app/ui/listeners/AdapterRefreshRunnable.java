/*
 * Runs after a thumbnail load task and, once every thumbnail task of the detail screen has
 * finished, installs fresh adapters on both pagers and hides the thumbnail progress indicator.
 */
package app.ui.listeners;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.melnerio.consumer.activity.ParkableDetailsActivity;

public class AdapterRefreshRunnable implements Runnable {
    public final ParkableDetailsActivity.LoadThumbTask task;
    public AdapterRefreshRunnable(final ParkableDetailsActivity.LoadThumbTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        boolean ready = true;
        // Any task still pending or running leaves ready false, so the adapters are rebuilt only
        // when the final task has finished; an empty task array counts as ready.
        for (int i = 0; i < task.activity.thumbTasks.length; ++i) {
            if (task.activity.thumbTasks[i].getStatus() != AsyncTask.Status.FINISHED) {
                ready = false;
                break;
            }
        }
        if (ready) {
            // Cropped thumbnails go to the inline pager and fitted ones to the full-size pager.
            task.activity.pager.setAdapter(task.activity.createThumbAdapter(ImageView.ScaleType.CENTER_CROP));
            task.activity.fullPager.setAdapter(task.activity.createThumbAdapter(ImageView.ScaleType.FIT_CENTER));
            task.activity.thumbProgress.setVisibility(View.GONE);
        }
    }
}
