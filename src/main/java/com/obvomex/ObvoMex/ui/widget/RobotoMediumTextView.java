/*
 * Only getFace is overridden; each constructor passes its arguments straight to BaseTextView.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * Text in Roboto medium.
 */
public class RobotoMediumTextView extends BaseTextView {

    public RobotoMediumTextView(Context context) {
        super(context);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the system "sans-serif-medium" family in normal style. A new Typeface is made on
     * each call.
     */
    @Override
    protected Typeface getFace() {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
