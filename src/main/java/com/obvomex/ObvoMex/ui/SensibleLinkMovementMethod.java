package com.obvomex.ObvoMex.ui;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Follows the links of a text, but only a tap on a link: a touch beside the links falls through
 * to the text view (so its row still gets the tap), and a link that can't be opened does not
 * crash the screen.
 */
public class SensibleLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (android.content.ActivityNotFoundException e) {
            return true;
        }
    }
}
