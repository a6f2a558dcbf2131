package com.melnerio.consumer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** One child per step of a flow; the steps reached so far are selected. */
public class StepIndicator extends LinearLayout {

    public int step;

    public StepIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setSelected(true);
    }

    public void advance() {
        if (step + 1 < getChildCount()) {
            getChildAt(++step).setSelected(true);
        }
    }
}
