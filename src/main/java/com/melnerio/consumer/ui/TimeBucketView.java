package com.melnerio.consumer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The internal-mode counter on the map: the current time bucket's name and how many spaces were
 * updated in it.
 */
public class TimeBucketView extends LinearLayout {

    public final TextView titleTxt;
    public final TextView numberTxt;

    public TimeBucketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleTxt = new TextView(context);
        numberTxt = new TextView(context);
        addView(titleTxt);
        addView(numberTxt);
    }

    public TextView getTitleTxt() {
        return titleTxt;
    }

    public void setBucketName(String name) {
        titleTxt.setText(name);
    }

    public void setBucketNumber(int number) {
        numberTxt.setText(String.valueOf(number));
    }
}
