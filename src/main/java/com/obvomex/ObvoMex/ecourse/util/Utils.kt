/*
 * Each public entry point reads the text and hands collapse its own click action, and collapse and
 * setWithLink build the shortened spanned text. The three entry points differ only in what the
 * link does: toggle, expand once, or open an event. Because the cut is measured from the view's
 * current layout, a call only has an effect once the view has been laid out.
 */
package com.obvomex.ObvoMex.ecourse.util

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.obvomex.ObvoMex.retaillocator.ui.listener.PromoEventClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirBasicDetailsViewModel

/**
 * Cuts a long text view to its first lines with a coloured link ("Show More") after them. The
 * link opens the whole text (with viewMore, a "Show Less" link then cuts it again), or for an
 * event, its detail.
 */
class Utils(val context: Context) {

    /**
     * With viewMore, collapsed and expanded states alternate because the "Show Less" click calls
     * showCollapsed again. Without it, one tap restores the full text for good.
     */
    fun makeTextViewResizable(tv: TextView, maxLine: Int, expandText: String, viewMore: Boolean, color: String?) {
        showCollapsed(tv, tv.text.toString(), maxLine, expandText, viewMore, color)
    }

    /**
     * full is captured once, so every re-collapse cuts from the original text rather than from the
     * spanned text shown at the time.
     */
    private fun showCollapsed(tv: TextView, full: String, maxLine: Int, expandText: String, viewMore: Boolean, color: String?) {
        collapse(tv, full, maxLine, expandText, color) {
            if (viewMore) expand(tv, full, "Show Less", color) {
                showCollapsed(tv, full, maxLine, expandText, viewMore, color)
            } else tv.text = full
        }
    }

    fun makeTextViewResizableForRL(tv: TextView, maxLine: Int, expandText: String, color: String?) {
        val full = tv.text.toString()
        collapse(tv, full, maxLine, expandText, color) { tv.text = full }
    }

    fun makeTextViewResizableForRLEvent(
        tv: TextView, maxLine: Int, expandText: String, viewModel: ConnectionDirBasicDetailsViewModel?,
        color: String?, listener: PromoEventClickListener?, eventId: Int
    ) {
        collapse(tv, tv.text.toString(), maxLine, expandText, color) {
            if (viewModel != null) viewModel.getSelectedEvent(eventId) else listener?.eventDetail(eventId)
        }
    }

    /**
     * Does nothing when the view has no layout yet (layout null) or when it already fits in
     * maxLine lines.
     */
    private fun collapse(tv: TextView, full: String, maxLine: Int, link: String, color: String?, onClick: () -> Unit) {
        val layout = tv.layout
        if (layout == null || tv.lineCount <= maxLine) return
        // maxLine counts lines from 1, so getLineEnd(maxLine - 1) is the offset just past the last
        // line kept.
        val end = layout.getLineEnd(maxLine - 1)
        // Worked example: the third line ends at offset 120 and the link is "Show More" (9 chars),
        // so 120 - 9 - 4 = 107 chars are kept. Trailing spaces are trimmed, then "... " and the
        // link follow. maxOf(0, …) avoids a negative end when the link is longer than the kept
        // text.
        val cut = full.substring(0, maxOf(0, minOf(full.length, end) - link.length - 4)).trimEnd()
        setWithLink(tv, "$cut... ", link, color, onClick)
    }

    private fun expand(tv: TextView, full: String, link: String, color: String?, onClick: () -> Unit) {
        setWithLink(tv, "$full ", link, color, onClick)
    }

    /**
     * The span runs from text.length to the end, so only the appended link is clickable.
     */
    private fun setWithLink(tv: TextView, text: String, link: String, color: String?, onClick: () -> Unit) {
        val builder = SpannableStringBuilder(text).append(link)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = onClick()

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                // A null or unparseable colour makes parseColor throw, and the link then keeps the
                // paint's link colour.
                ds.color = try {
                    Color.parseColor(color)
                } catch (e: Exception) {
                    ds.linkColor
                }
            }
        }, text.length, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = builder
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
