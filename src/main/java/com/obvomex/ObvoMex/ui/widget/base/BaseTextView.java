package com.obvomex.ObvoMex.ui.widget.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view drawn in one face of the app's font (Roboto, the platform's sans-serif); each
 * subclass names its face.
 */
public class BaseTextView extends AppCompatTextView {

    public BaseTextView(Context context) {
        super(context);
        applyFace();
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFace();
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFace();
    }

    /**
     * The face of this view; null keeps the theme's.
     */
    protected Typeface getFace() {
        return null;
    }

    private void applyFace() {
        Typeface face = getFace();
        if (face != null) {
            setTypeface(face);
        }
    }
}
