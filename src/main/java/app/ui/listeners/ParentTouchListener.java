package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

// Keeps the parent view from intercepting the touch events of this view.

public final class ParentTouchListener implements View.OnTouchListener {

    public static final ParentTouchListener INSTANCE = new ParentTouchListener();

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    private ParentTouchListener() {
    }

}
