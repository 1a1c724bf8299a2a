/*
 * Draws a circular progress ring: a full light-grey circle, with a coloured arc over it that
 * starts at the top and sweeps clockwise in proportion to progress over max. Each setter stores
 * its value and calls invalidate, so onDraw repaints with the new fraction.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The ring around an audio card's play button: a full faint circle and, over it, the arc of the
 * track played so far (progress out of max, in the player's units).
 */
public class RoundProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double max = 100;
    private double progress;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The width is 3 density-independent pixels converted to pixels, and both paints share it
        // so the arc lies exactly over the circle.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half the width keeps the whole line
        // inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        // Nothing is drawn over the circle when max is zero or negative, which also avoids
        // dividing by zero, or when progress is not positive.
        if (max > 0 && progress > 0) {
            // -90 degrees is twelve o'clock, and the sweep is clamped to one full turn. For
            // example, progress 30 of max 120 gives 0.25 × 360 = 90 degrees, while progress 150 of
            // 120 still gives 360.
            canvas.drawArc(bounds, -90, (float) (360 * Math.min(1, progress / max)), false, progressPaint);
        }
    }
}
