/*
 * Image view that owns its own Matrix as the image matrix and changes it for pinch and drag
 * gestures. fit() resets the matrix to a centred fit when a bitmap is set or the view's size
 * changes, and sets scale back to 1. After that, scale tracks the zoom relative to that fit.
 * onScale and the one-finger drag in onTouchEvent both post changes onto the matrix and then call
 * keepInside, which corrects the result against the view's bounds.
 */
package com.obvomex.ObvoMex.picker.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can pinch to zoom (1x to 4x) and drag while zoomed; the picture starts
 * fitted and centred.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Upper zoom limit relative to the fitted size; the lower limit, 1, is the fit itself.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fit; onScale keeps it between 1 and MAX_SCALE, and fit resets it to 1.
     */
    private float scale = 1f;
    /**
     * Last pointer position, so each move translates by the distance since the previous event.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The requested zoom is clamped to 1..4, and the factor is then recomputed as the
                // ratio actually applied. At scale 3.5 a factor of 1.5 asks for 5.25, so target
                // becomes 4 and the applied factor is 4 / 3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a change of size refits; any other relayout would otherwise undo the user's zoom.
        if (changed)
            fit();
    }

    @Override
    public void setImageBitmap(android.graphics.Bitmap bm) {
        super.setImageBitmap(bm);
        fit();
    }

    /** Fits the picture into the view, centred, at scale 1. */
    private void fit() {
        // Before the first layout, width and height are 0 and there is no target rectangle.
        // onLayout calls fit again once the view has a size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0)
            return;
        RectF source = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(source, view, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    /** Pulls the zoomed picture back so no gap shows where it is larger than the view. */
    private void keepInside() {
        if (getDrawable() == null)
            return;
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = 0, dy = 0;
        // Per axis: an image no larger than the view is centred, and a larger one that leaves a
        // gap at an edge is pulled back to that edge. With a view 1000 wide and an image 2000 wide
        // whose left is at 100, dx = -100, so the left edge returns to 0.
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed and not during a pinch, so a two-finger gesture does not
                // also drag.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the other finger becomes the reference so the next move
                // does not jump: index 1 if index 0 lifted, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                // Every touch is consumed here, so the click is raised explicitly on release for
                // click listeners to receive.
                performClick();
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
