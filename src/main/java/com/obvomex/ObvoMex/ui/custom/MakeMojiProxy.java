package com.obvomex.ObvoMex.ui.custom;

import android.view.View;
import android.widget.TextView;

/**
 * The way to the MakeMoji emoji keyboard and its emoji text. That library is not part of this
 * app, so the proxy is disabled: texts stay plain, no emoji input opens, and Back is never taken
 * by it.
 */
public class MakeMojiProxy {

    private MakeMojiProxy() {
    }

    public static boolean isEnabled() {
        return false;
    }

    /** Whether the emoji input is open and would take Back. */
    public static boolean canGoBack(View mojiInputLayout) {
        return false;
    }

    public static boolean onBackPressed(View mojiInputLayout) {
        return false;
    }

    /** The text with its emoji markup read: plain text (no HTML) here. */
    public static CharSequence fromPlainTextWithNoHtml(String text) {
        return text;
    }

    public static void setText(CharSequence text, TextView view) {
        view.setText(text);
    }

    public static String toPlainText(CharSequence text) {
        return text == null ? "" : text.toString();
    }
}
