/*
 * Swaps ViewPager's private scroller, through reflection, for one that multiplies every scroll
 * duration by a settable factor, so page changes animate slower or faster. If reflection fails,
 * the pager keeps its own scroller and setScrollDurationFactor does nothing.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page change scrolls slower by a factor (setScrollDurationFactor).
 */
public class ViewPagerCustom extends ViewPager {

    private ScrollerCustomDuration scroller;

    public ViewPagerCustom(Context context) {
        super(context);
        initScroller();
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /** ViewPager keeps its scroller private: a slower one is put in its place. */
    private void initScroller() {
        try {
            // These are private field names inside the ViewPager library, and a missing field
            // throws NoSuchFieldException, which the catch below logs.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // sInterpolator is static, so get(null) reads it; reusing it keeps the pager's own
            // easing curve.
            scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (ReflectiveOperationException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /** 2 makes a page change take twice as long. */
    public void setScrollDurationFactor(double factor) {
        // scroller stays null when reflection failed, and then the call is ignored.
        if (scroller != null) scroller.factor = factor;
    }

    private static class ScrollerCustomDuration extends Scroller {
        double factor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a 250 ms scroll with factor 2 lasts 500 ms, and factor 0.5 gives 125
            // ms; the cast to int truncates toward zero.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
