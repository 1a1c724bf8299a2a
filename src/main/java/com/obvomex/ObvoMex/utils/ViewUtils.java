/*
 * Helpers for views; so far a link span that draws like URLSpan but without the underline.
 */
package com.obvomex.ObvoMex.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A link drawn without the underline.
     */
    public static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Set after the base call, which turns the underline on.
            ds.setUnderlineText(false);
        }
    }
}
