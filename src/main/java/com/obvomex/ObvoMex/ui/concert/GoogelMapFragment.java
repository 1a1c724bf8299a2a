/*
 * Wraps the view built by SupportMapFragment in a FrameLayout whose touch dispatch first calls the
 * registered listener on press and drag events, then passes every event on unchanged. The listener
 * is read on each event, so it can be set or replaced at any time; without one the frame only
 * forwards touches.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map inside a scrolling page: it tells its listener when the map is touched, so the page can
 * leave the drag to the map.
 */
public class GoogelMapFragment extends SupportMapFragment {

    public interface OnTouchListener {
        void onTouch();
    }

    private OnTouchListener listener;

    public void setListener(OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout frame = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Only ACTION_DOWN and ACTION_MOVE call the listener, so one drag calls it many
                // times; up and cancel never call it.
                if (listener != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                    listener.onTouch();
                }
                return super.dispatchTouchEvent(event);
            }
        };
        // When the parent returns no view, an empty frame is returned instead.
        if (map != null) {
            frame.addView(map);
        }
        return frame;
    }
}
