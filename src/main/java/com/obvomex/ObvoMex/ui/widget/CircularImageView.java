/*
 * Draws its picture clipped to the largest circle that fits the view, centred, and then strokes an
 * optional ring along that circle's edge. The setters change the ring's width or colour and call
 * invalidate, so the next onDraw uses the new values. The clip path is rebuilt on every draw from
 * the view's current size.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture cut to a circle, with an optional ring around it (width in px, 0 for none).
 */
public class CircularImageView extends AppCompatImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private int mBorderWidth;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
        // CENTER_CROP scales the picture to cover the whole view, so the circle has no empty
        // edges.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBorderWidth(int borderWidth) {
        // A negative width becomes 0, which onDraw reads as no ring.
        mBorderWidth = Math.max(0, borderWidth);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    public int getBorderColor() {
        return mBorderPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side: a 200x120 view gives radius 60, centred at (100,
        // 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore keep the clip to the picture alone, so the ring drawn afterwards is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside the circle: radius 60 with width 4 draws at 58, covering 56 to 60.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
