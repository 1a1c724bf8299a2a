/*
 * Adds no behaviour of its own: each constructor passes its arguments straight to
 * BaseCustomEditText, so all of its look and input handling come from that base class.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText;

/**
 * An input field in the app's font.
 */
public class CustomEditText extends BaseCustomEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this constructor for views declared in XML.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
