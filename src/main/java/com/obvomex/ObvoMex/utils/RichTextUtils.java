package com.obvomex.ObvoMex.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;

/**
 * Swaps spans of one kind in a text for spans of another kind over the same ranges.
 */
public class RichTextUtils {

    private RichTextUtils() {
    }

    public interface SpanConverter<A, B> {
        B convert(A span, CustomClickableSpan.OnClickListener listener);
    }

    /**
     * Turns each link into a CustomClickableSpan that hands its URL to the listener.
     */
    public static class URLSpanConverter implements SpanConverter<URLSpan, CustomClickableSpan> {
        @Override
        public CustomClickableSpan convert(URLSpan span, CustomClickableSpan.OnClickListener listener) {
            return new CustomClickableSpan(span.getURL(), listener);
        }
    }

    public static <A, B> Spannable replaceAll(CharSequence original, Class<A> sourceType,
                                              SpanConverter<A, B> converter,
                                              CustomClickableSpan.OnClickListener listener) {
        SpannableString result = new SpannableString(original);
        A[] spans = result.getSpans(0, result.length(), sourceType);
        for (A span : spans) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            int flags = result.getSpanFlags(span);
            result.removeSpan(span);
            result.setSpan(converter.convert(span, listener), start, end, flags);
        }
        return result;
    }
}
