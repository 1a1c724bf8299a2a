/*
 * Stand-in for the maker's Ooyala wrapper library (com.example.oyalalib), which no registry
 * serves: the layout an Ooyala player draws in. A touch on it is reported to the screen when the
 * screen is a PlayerTouchListener.
 */
package com.example.oyalalib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomOoyalaPlayerLayout extends FrameLayout {

    public interface PlayerTouchListener {
        void playerTouched();
    }

    public CustomOoyalaPlayerLayout(Context context) {
        super(context);
    }

    public CustomOoyalaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getContext() instanceof PlayerTouchListener) {
            ((PlayerTouchListener) getContext()).playerTouched();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
