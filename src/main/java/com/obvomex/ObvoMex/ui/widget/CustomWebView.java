package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A web view that tells its listener when it is scrolled back to the top or down to its end
 * (terms to be read before buying).
 */
public class CustomWebView extends WebView {

    public interface WebViewListener {
        void onScrollToTop();

        void onEndReached();
    }

    private WebViewListener mListener;
    private CoordinatorLayout bottomSheet;
    private AnchorBottomSheetBehavior<?> bottomSheetBehavior;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(WebViewListener listener) {
        mListener = listener;
    }

    /** The bottom sheet this view scrolls inside: once the sheet is open, a touch scrolls this view, not the sheet. */
    public void setBottomSheet(CoordinatorLayout bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    public void setBottomSheetBehavior(AnchorBottomSheetBehavior<?> bottomSheetBehavior) {
        this.bottomSheetBehavior = bottomSheetBehavior;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bottomSheet != null && bottomSheetBehavior != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && bottomSheetBehavior.getState() == AnchorBottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener == null) return;
        if (t <= 0 && oldt > 0) {
            mListener.onScrollToTop();
        }
        int contentHeight = (int) Math.floor(getContentHeight() * getScale());
        if (t + getHeight() >= contentHeight && oldt + getHeight() < contentHeight) {
            mListener.onEndReached();
        }
    }
}
