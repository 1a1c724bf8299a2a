/*
 * Only getFace is overridden; the constructors pass their arguments straight to BaseTextView.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseTextView;

/**
 * Text in Roboto bold.
 */
public class RobotoBoldTextView extends BaseTextView {

    public RobotoBoldTextView(Context context) {
        super(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates the system "sans-serif" family in bold. A new Typeface is made on each call, not
     * kept.
     */
    @Override
    protected Typeface getFace() {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }
}
