/*
 * Adds up the scale factors of one pinch and, when the fingers lift, reports a single zoom in or
 * out to a listener.
 */
package com.obvomex.ObvoMex.utils;

import android.view.ScaleGestureDetector;

/** Turns a finished pinch into zoomIn (fingers spread) or zoomOut (fingers closed). */
public class ObvomexScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public interface ScaleListener {
        void zoomIn();

        void zoomOut();
    }

    private final ScaleListener listener;
    private float scale = 1f;

    public ObvomexScaleGestureListener(ScaleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The total is reset at the start of each pinch, so earlier gestures do not count.
        scale = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true makes each factor relative to the previous event, so multiplying gives
        // the total; e.g. 1.1 then 1.2 gives 1.32, which is zoomIn.
        scale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // A total of exactly 1 calls neither method.
        if (scale > 1f) listener.zoomIn();
        else if (scale < 1f) listener.zoomOut();
    }
}
