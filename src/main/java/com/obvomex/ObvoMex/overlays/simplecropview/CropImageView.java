package com.obvomex.ObvoMex.overlays.simplecropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An image view with a crop frame over the shown image. In FREE mode the frame starts on the whole
 * image and a drag moves the frame corner nearest to the finger, keeping the frame inside the
 * image and no smaller than the minimum frame size. calcCropRect maps the frame back to the
 * original image's pixels.
 */
public class CropImageView extends androidx.appcompat.widget.AppCompatImageView {

    public enum CropMode {FREE}

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private float minFrameSize;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setCropMode(CropMode mode) {
        frame.set(imageRect);
        invalidate();
    }

    public void setMinFrameSizeInDp(int dp) {
        minFrameSize = dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF old = new RectF(imageRect);
        if (getDrawable() != null) {
            imageRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            getImageMatrix().mapRect(imageRect);
        } else {
            imageRect.setEmpty();
        }
        if (!old.equals(imageRect)) frame.set(imageRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!frame.isEmpty()) canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (frame.isEmpty()) return false;
        float x = Math.max(imageRect.left, Math.min(imageRect.right, event.getX()));
        float y = Math.max(imageRect.top, Math.min(imageRect.bottom, event.getY()));
        float min = Math.min(minFrameSize, Math.min(imageRect.width(), imageRect.height()));
        if (Math.abs(x - frame.left) < Math.abs(x - frame.right)) frame.left = Math.min(x, frame.right - min);
        else frame.right = Math.max(x, frame.left + min);
        if (Math.abs(y - frame.top) < Math.abs(y - frame.bottom)) frame.top = Math.min(y, frame.bottom - min);
        else frame.bottom = Math.max(y, frame.top + min);
        invalidate();
        return true;
    }

    /** The frame in the pixels of an original image of this size; null when nothing is shown. */
    public Rect calcCropRect(int originalWidth, int originalHeight) {
        if (imageRect.isEmpty() || frame.isEmpty()) return null;
        float scaleX = originalWidth / imageRect.width(), scaleY = originalHeight / imageRect.height();
        Rect rect = new Rect(Math.round((frame.left - imageRect.left) * scaleX), Math.round((frame.top - imageRect.top) * scaleY),
                Math.round((frame.right - imageRect.left) * scaleX), Math.round((frame.bottom - imageRect.top) * scaleY));
        rect.intersect(0, 0, originalWidth, originalHeight);
        return rect;
    }
}
