package com.obvomex.ObvoMex.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link whose tap goes to the given listener with its URL instead of the default URL handling.
 */
public class CustomClickableSpan extends ClickableSpan {

    public interface OnClickListener {
        void onClick(String url);
    }

    private final String mUrl;
    private final OnClickListener mListener;

    public CustomClickableSpan(String url, OnClickListener listener) {
        mUrl = url;
        mListener = listener;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick(mUrl);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
