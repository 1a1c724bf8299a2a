/*
 * Sets the button's typeface to the platform "sans-serif" family, normal style, in each
 * constructor after the superclass has run. Any typeface from the layout or style is therefore
 * overridden.
 */
package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button in the app's font (Roboto regular).
 */
public class BaseButtonTF extends AppCompatButton {

    public BaseButtonTF(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public BaseButtonTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public BaseButtonTF(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }
}
