/*
 * Stand-in for the fenchtose "tooltip" library (com.fenchtose:tooltip), which no registry serves.
 * Written from its one caller, DialogUtils.showToolTip: a content view shown in a parent view,
 * above (TOP) or below (BOTTOM) an anchor view, with a small pointer towards the anchor; a tap
 * closes it when it is cancelable.
 */
package com.fenchtose.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Tooltip extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    /** The pointer drawn between the content and the anchor: its width, height and colour. */
    public static class Tip {
        final int width;
        final int height;
        final int color;

        public Tip(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    private final View anchor;
    private final int position;
    private final View content;
    private final Tip tip;
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tipPath = new Path();

    private Tooltip(Context context, View anchor, int position, View content, Tip tip, boolean cancelable) {
        super(context);
        this.anchor = anchor;
        this.position = position;
        this.content = content;
        this.tip = tip;
        setWillNotDraw(false);
        if (tip != null) tipPaint.setColor(tip.color);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (cancelable) {
            setOnClickListener(v -> dismiss());
        }
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int anchorX = at[0] - own[0] + anchor.getWidth() / 2;
        int tipHeight = tip != null ? tip.height / 2 : 0;
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int x = Math.max(0, Math.min(getWidth() - width, anchorX - width / 2));
        // Only TOP puts the content above the anchor; BOTTOM, LEFT and RIGHT all put it below, so
        // this stub never places a tooltip beside the anchor the way the library does for LEFT and
        // RIGHT.
        int y = position == TOP ? at[1] - own[1] - height - tipHeight
                : at[1] - own[1] + anchor.getHeight() + tipHeight;
        y = Math.max(0, Math.min(getHeight() - height, y));
        content.layout(x, y, x + width, y + height);

        tipPath.reset();
        if (tip != null) {
            int half = tip.width / 4;
            if (position == TOP) {
                tipPath.moveTo(anchorX - half, y + height);
                tipPath.lineTo(anchorX + half, y + height);
                tipPath.lineTo(anchorX, y + height + tipHeight);
            } else {
                tipPath.moveTo(anchorX - half, y);
                tipPath.lineTo(anchorX + half, y);
                tipPath.lineTo(anchorX, y - tipHeight);
            }
            tipPath.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tip != null) canvas.drawPath(tipPath, tipPaint);
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position = BOTTOM;
        private View content;
        private ViewGroup parent;
        private Tip tip;
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View anchor, int position) {
            this.anchor = anchor;
            this.position = position;
            return this;
        }

        public Builder content(View content) {
            this.content = content;
            return this;
        }

        public Builder into(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(context, anchor, position, content, tip, cancelable);
            parent.addView(tooltip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return tooltip;
        }
    }
}
