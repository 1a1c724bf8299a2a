package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The layer shown over a screen's content while it loads: a vertical LinearLayout that swallows
 * taps and centres what it holds (a spinner in its layout, or a skeleton of the list that the
 * feed screens put in its place).
 */
public class LoaderView extends LinearLayout {

    public LoaderView(Context context) {
        this(context, null);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
