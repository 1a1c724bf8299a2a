/*
 * Sets no typeface itself: each constructor passes straight to BaseCustomEditText, so its look
 * comes from that base class, as in CustomEditText.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText;

/**
 * An input field in Roboto regular.
 */
public class RobotoRegularEditText extends BaseCustomEditText {

    public RobotoRegularEditText(Context context) {
        super(context);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RobotoRegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
