/*
 * Turns a vertical pair of child views into a collapsible section: the first child becomes a
 * tappable header that gets up and down arrow icons, and a height animation shows or hides the
 * second child. Setup waits for the first global layout, because the children are only read then.
 * Until that point, expand and collapse only record the wanted state in expanded, and the layout
 * callback then applies it. After setup, expand and collapse animate the details height and keep
 * the arrows and expanded in step through setArrowsVisible.
 */
package com.melnerio.consumer.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnerio.abm.R;

import app.support.AppConfig;

public class CollapseLinearView extends LinearLayout {

    /**
     * Set on first layout from child 0; both arrow views are appended to it.
     */
    public ViewGroup headerLayout;
    /**
     * Child 1, which stays null until first layout; expand and collapse take null as the sign that
     * setup has not run yet.
     */
    public ViewGroup detailsLayout;
    public ImageView upArrow;
    public ImageView downArrow;
    /**
     * Wanted open state; it may be set before layout and is applied once the children are known.
     */
    public boolean expanded;

    public CollapseLinearView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Children are read by position, so the header must be the first child and the
                // details the second.
                headerLayout = (ViewGroup) getChildAt(0);
                // Arrows are built before detailsLayout is assigned, and expand and collapse
                // return early while detailsLayout is null, so the arrows already exist when those
                // methods reach setArrowsVisible.
                initArrows(context);
                detailsLayout = (ViewGroup) getChildAt(1);
                headerLayout.setOnClickListener(view -> {
                    // The tap decides by the details' actual visibility, not by the expanded
                    // field.
                    if (detailsLayout.getVisibility() == View.GONE) {
                        expand();
                        expanded = true;
                    } else {
                        collapse();
                        expanded = false;
                    }

                });
                // Brings the details in line with a state recorded before layout, such as expand()
                // called while detailsLayout was still null.
                if (expanded && detailsLayout.getVisibility() == View.GONE) {
                    expand();
                } else if (!expanded && detailsLayout.getVisibility() != View.GONE) {
                    collapse();
                }
                // Needed when neither branch above ran, because upArrow starts visible and
                // downArrow gone whatever the state.
                applyArrowState(CollapseLinearView.this, expanded);
                // Runs the setup once; on later layouts it would otherwise add another pair of
                // arrows and replace the click listener each time.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // Shows the up or down arrow of the given view to match the expanded state.
    public static void applyArrowState(CollapseLinearView collapseLinearView, boolean expanded) {
        collapseLinearView.setArrowsVisible(expanded);
    }

    private void initArrows(Context context) {
        //START INIT DOWNARROW VIEW.
        downArrow = new ImageView(context);
        downArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);
        downArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);//maintain aspect ratio.

        // One params object, 40 scaled by AppConfig.onePixelDp on each side, is shared by both
        // arrows; the right-align rule is only read by a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) (AppConfig.onePixelDp * 40)), ((int) (AppConfig.onePixelDp * 40)));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downArrow.setLayoutParams(params);

        downArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dark_gray_text), PorterDuff.Mode.SRC_ATOP));
        // Down arrow starts hidden and the up arrow visible; applyArrowState or setArrowsVisible
        // corrects this on first layout.
        downArrow.setVisibility(GONE);
        headerLayout.addView(downArrow);
        //END INIT DOWNARROW VIEW

        //START INIT UPARROW VIEW.
        upArrow = new ImageView(context);
        upArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_white_36dp);
        upArrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        upArrow.setLayoutParams(params);
        upArrow.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.dark_gray_text), PorterDuff.Mode.SRC_ATOP));

        headerLayout.addView(upArrow);
        //END INIT UPARROW VIEW.

    }


    public void expand() {

        //check if the view is not yet inflated
        if (detailsLayout == null) {
            expanded = true;
            return;
        }

        // Measures the details at the parent's current width with no height limit, which gives the
        // full open height even while the details are gone.
        int matchParentMeasureSpec = MeasureSpec.makeMeasureSpec(((View) detailsLayout.getParent()).getWidth(), MeasureSpec.EXACTLY);
        int wrapContentMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        detailsLayout.measure(matchParentMeasureSpec, wrapContentMeasureSpec);
        final int height = detailsLayout.getMeasuredHeight();
        // Height is forced small before the view becomes visible, so it does not flash at full
        // size before the first animation frame.
        detailsLayout.getLayoutParams().height = 1;
        detailsLayout.setVisibility(View.VISIBLE);
        setArrowsVisible(true);
        final Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows in proportion to time, e.g. 300px at 0.5 gives 150px; the last
                // frame switches to WRAP_CONTENT so later content changes can still resize the
                // details.
                detailsLayout.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (height * interpolatedTime);
                detailsLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }

        };

        // Duration is the height in dp taken as milliseconds: 300px at density 2.0 gives 150 ms.
        animation.setDuration((int) (height / detailsLayout.getContext().getResources().getDisplayMetrics().density));
        detailsLayout.startAnimation(animation);
    }

    public void collapse() {
        //checkif the view is not yet inflated
        if (detailsLayout == null) {
            expanded = false;
            return;
        }
        // Starts from the last measured height, which is the current open size.
        final int height = detailsLayout.getMeasuredHeight();

        setArrowsVisible(false);

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The height param keeps the last shrunk value; expand sets it again before
                    // the next opening.
                    detailsLayout.setVisibility(View.GONE);
                } else {
                    detailsLayout.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    detailsLayout.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (height / detailsLayout.getContext().getResources().getDisplayMetrics().density));
        detailsLayout.startAnimation(animation);
    }

    private void setArrowsVisible(boolean isExpanded) {
        // Also writes expanded, so each expand or collapse that gets past the null check records
        // its new state here.
        expanded = isExpanded;

        if (isExpanded) {
            upArrow.setVisibility(VISIBLE);
            downArrow.setVisibility(GONE);

        } else {
            upArrow.setVisibility(GONE);
            downArrow.setVisibility(VISIBLE);
        }
    }

}
