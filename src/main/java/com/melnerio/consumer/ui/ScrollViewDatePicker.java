/*
 * Date picker meant to be placed inside a scrolling container. Its constructors only forward to
 * DatePicker, and all of its behavior is in the touch interception override.
 */
package com.melnerio.consumer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.DatePicker;

public class ScrollViewDatePicker extends DatePicker {
	public ScrollViewDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewDatePicker(Context context) {
		super(context);
	}

	public ScrollViewDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// Keeps a scrolling parent from stealing touches once the picker is pressed.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();

		switch (action) {
			case (MotionEvent.ACTION_DOWN):
				ViewParent p = this.getParent();
				if(p!=null){
					// The framework clears this disallow flag when each gesture ends, so the
					// request is made again on every new press.
					p.requestDisallowInterceptTouchEvent(true);
				}
				break;
		}
		// Always false, so the picker never takes touches away from its own child views.
		return false;
	}
}
