/*
 * Only getFace is overridden; the constructors pass their arguments straight to BaseTextView.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * Text in Roboto light.
 */
public class RobotoLightTextView extends BaseTextView {

    public RobotoLightTextView(Context context) {
        super(context);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the system "sans-serif-light" family in normal style. A new Typeface is made on each
     * call.
     */
    @Override
    protected Typeface getFace() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
