/*
 * Wraps the map view built by SupportMapFragment in a FrameLayout subclass that sees every touch
 * event before the map does. Once getMapAsync delivers the GoogleMap into mapHolder, each
 * dispatched event reports the current camera target to touchListener. The wrapper also turns MOVE
 * and UP events into a single start and a single release callback, using its dragging flag.
 * getView hands back the inner map view rather than the wrapper that onCreateView returns.
 */
package com.melnerio.consumer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Intercepts touch events and forwards them to a listener.
 */
public class MapFragmentWithTouch extends SupportMapFragment implements OnMapReadyCallback {
    /**
     * Callbacks fired from the wrapper's dispatchTouchEvent, on the thread that delivers touch
     * events.
     */
    public interface TouchListener {
        void onLocationChanged(LatLng pos);
        void onTouchStarted();
        void onTouchReleased();
    }

    public TouchListener touchListener;

    public View innerView;

    @Override
    public View getView() {
        // Returns the map view itself, not the TouchInterceptLayout that the framework received
        // from onCreateView.
        return innerView;
    }

    public GoogleMap mapHolder;

    @Override
    public void onMapReady(GoogleMap newMap) {
        mapHolder = newMap;
    }

    public class TouchInterceptLayout extends FrameLayout {
        /**
         * True from the first MOVE until the next UP, so onTouchStarted fires once per drag
         * instead of on every MOVE.
         */
        public boolean dragging = false;

        public TouchInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Until onMapReady has run, events pass straight to the map with no callbacks.
            if (mapHolder == null) {
                return super.dispatchTouchEvent(ev);
            }

            // The target is read before the map handles this event, so it reflects the camera as
            // it stood before the event.
            LatLng pos = mapHolder.getCameraPosition().target;
            if (touchListener != null) {
                touchListener.onLocationChanged(pos);
                // ACTION_MASK strips the pointer index bits. DOWN alone triggers nothing, and a
                // tap with no MOVE gives no release, because dragging is still false at UP.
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

            // Events are never consumed here, so the map always receives them after the callbacks.
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = super.onCreateView(inflater, container, savedInstanceState);

        baseView.setClickable(true);
        innerView = baseView;

        // Wrap the map view so touches can be observed before the map handles them
        FrameLayout wrapper = new TouchInterceptLayout(getActivity());
        wrapper.addView(innerView);
        // Registers this fragment so onMapReady fills mapHolder and the wrapper starts reporting.
        getMapAsync(this);

        return wrapper;
    }
}
