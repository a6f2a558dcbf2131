// Stand-in for SCViewPager (com.dev.sacot41:scviewpager, not served): a plain ViewPager, which is
// all that the onboarding screen uses of it.
package com.dev.sacot41.scviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SCViewPager extends ViewPager {

    public SCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
