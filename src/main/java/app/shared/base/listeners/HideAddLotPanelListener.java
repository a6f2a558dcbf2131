package app.shared.base.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.melnerio.consumer.activity.MainActivity;

/**
 * Hides the add-lot panel once it has faded out behind the lot info panel.
 */
public class HideAddLotPanelListener extends AnimatorListenerAdapter {

    public final MainActivity.LotInfoPanelListener listener;

    public HideAddLotPanelListener(MainActivity.LotInfoPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.mainActivity.addLotPanel.setVisibility(View.GONE);
    }
}
