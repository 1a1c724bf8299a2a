/*
 * Limits the text to three lines and switches between that limit and no limit each time toggle is
 * called.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text shown on three lines until it is expanded (toggle), then in full.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;
    /**
     * Starts false, matching the three-line limit set in the constructor.
     */
    private boolean mExpanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
    }

    public void toggle() {
        mExpanded = !mExpanded;
        // Integer.MAX_VALUE as the line limit shows the text in full.
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
