package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A screen's own action bar content: the given layout (title centred between its buttons), set as
 * the action bar's custom view.
 */
public class CustomCenterTextActionBar extends FrameLayout {

    public CustomCenterTextActionBar(Context context, int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
    }

    /** Lays the bar out again after its views changed. */
    public void invalidateActionBar() {
        requestLayout();
        invalidate();
    }
}
