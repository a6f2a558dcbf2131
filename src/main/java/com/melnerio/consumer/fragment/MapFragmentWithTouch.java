package com.melnerio.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

import g.i.a.b.n.b_2;
import g.i.a.b.n.d_2;
import g.i.a.b.n.h_2;

/**
 * Intercepts touch events and forwards them to a listener.
 */
public class MapFragmentWithTouch extends h_2 implements d_2 {
    public interface TouchListener {
        void onLocationChanged(LatLng pos);
        void onTouchStarted();
        void onTouchReleased();
    }

    public TouchListener touchListener;

    public View innerView;

    @Override
    public View getView() {
        return innerView;
    }

    public b_2 mapHolder;

    @Override
    public void a(b_2 newMap) {
        mapHolder = newMap;
    }

    public class TouchInterceptLayout extends FrameLayout {
        public boolean dragging = false;

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (mapHolder == null) {
                return super.dispatchTouchEvent(ev);
            }

            LatLng pos = mapHolder.a().a_4;
            if (touchListener != null) {
                touchListener.onLocationChanged(pos);
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            touchListener.onTouchReleased();
                        }
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging) {
                            touchListener.onTouchStarted();
                        }
                        dragging = true;
                        break;
                }
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = a_4.a(inflater, container, savedInstanceState);

        baseView.setClickable(true);
        innerView = baseView;

        // Wrap the map view so touches can be observed before the map handles them
        FrameLayout wrapper = new TouchInterceptLayout(getActivity());
        wrapper.addView(innerView);
        a(this);

        return wrapper;
    }
}
