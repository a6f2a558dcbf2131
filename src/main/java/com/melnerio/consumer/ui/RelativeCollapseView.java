/*
 * Slides a panel down off the screen and back up by animating its vertical translation by the
 * navigation panel height, and trades places with the main activity's add-lot panel. hidePanel
 * only sets the view GONE once its slide ends, then fades the add-lot panel back in if the
 * activity is adding a lot. showPanel makes the view visible at once while it slides up, and fades
 * the add-lot panel out. Each method returns early when the view already has the target
 * visibility. The listener must be a MainActivity.LotInfoPanelListener, because both methods cast
 * it to reach the activity.
 */
package com.melnerio.consumer.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.MainActivity;

import app.shared.base.listeners.HideAddLotPanelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelativeCollapseView extends RelativeLayout {

    public final Logger log = LoggerFactory.getLogger(RelativeCollapseView.class);
    public CollapseListener listener;

    public RelativeCollapseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hidePanel() {
        if (getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator animator;
        log.trace("Closing lot info panel");
        // ObjectAnimator maps "TranslationY" to setTranslationY, so a positive end value moves the
        // panel down by one navigation panel height.
        animator = ObjectAnimator.ofFloat(RelativeCollapseView.this, "TranslationY",
                0, getResources().getDimension(R.dimen.navigation_panel_height));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE only after the slide keeps the movement visible, since a GONE view
                // is not drawn.
                RelativeCollapseView.this.setVisibility(GONE);
                if (listener != null) {
                    MainActivity.LotInfoPanelListener ma = (MainActivity.LotInfoPanelListener) listener;
                    if (ma.mainActivity.addingLot) {
                        ma.mainActivity.addLotPanel.setVisibility(VISIBLE);
                        // setListener(null) replaces any listener left on the add-lot panel's
                        // animator by showPanel's fade-out, so that listener does not run when
                        // this fade-in ends.
                        ma.mainActivity.addLotPanel.animate().setDuration(200L).alpha(1).setListener(null);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animator.start();
    }

    public void showPanel() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        ObjectAnimator animator;
        float navHeight = getResources().getDimension(R.dimen.navigation_panel_height);
        log.trace("Closing lot info panel");
        animator = ObjectAnimator.ofFloat(RelativeCollapseView.this, "TranslationY",
                navHeight, 0);
        animator.start();
        // The translation starts at navHeight, so the panel becomes visible below its resting
        // place and then slides up.
        setVisibility(VISIBLE);
        if (listener != null) {
            MainActivity.LotInfoPanelListener ma = (MainActivity.LotInfoPanelListener) listener;
            ma.mainActivity.addLotPanel.animate().setDuration(200).alpha(0).setListener(new HideAddLotPanelListener(ma));
        }
    }

    public void setListener(CollapseListener collapseListener) {
        this.listener = collapseListener;
    }

    public interface CollapseListener {

    }
}
