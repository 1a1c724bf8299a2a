/*
 * Lets the business description field keep a touch gesture instead of its parent taking it; other
 * views are ignored, and the event is never consumed.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.obvomex.ObvoMex.Nflpa.R

internal object BusinessDescTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        // Keeps the parent from intercepting touches on the description field until the touch ends.
        if (v.id == R.id.etBusinessDesc) {
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the field free to handle the event itself.
        return false
    }
}
