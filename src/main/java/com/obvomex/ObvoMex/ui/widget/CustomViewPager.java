/*
 * A ViewPager that drops all touch handling while paging is off; code can still change pages.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be switched off.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts enabled, so the pager swipes like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean mPagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, super is never called and false is returned, so no drag is tracked
        // or consumed.
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here never steals touches from the pages, so their own views still get
        // taps while swiping is off.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }
}
