/*
 * Draws header text for a RecyclerView's sections on the canvas beneath its children, centring the
 * pinned or other label on each visible row whose view type is 1 or 3. The thread lists are only
 * checked for emptiness, so a header row whose list is empty stays blank. updateLabels swaps the
 * label text, which drawLabel also uses to pick the paint. The two paints have identical settings.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.PinnedThreads

class TestDecorator(
    context: Context,
    private var pinnedLabel: String,
    private var otherLabel: String,
    private val pinnedThread: ArrayList<PinnedThreads>,
    private val otherThread: ArrayList<OtherThreads>
) : RecyclerView.ItemDecoration() {

    private val pinnedLabelPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.transparent_black_back_button)
        textSize = 35f
        isAntiAlias = true
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    }

    private val otherLabelPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.transparent_black_back_button)
        textSize = 35f
        isAntiAlias = true
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // A null adapter or zero items leaves the canvas untouched.
        if ((parent.adapter?.itemCount ?: 0) == 0) return

        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()

        // Track the last drawn label to avoid duplication
        var lastDrawnLabel = ""

        // Iterate through the visible views
        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val viewHolder = parent.getChildViewHolder(view)

            when (viewHolder.itemViewType) {
                // Pinned Header
                1 -> {
                    // lastDrawnLabel stops a label repeating within one pass: with pinnedLabel "A"
                    // and two visible type-1 rows, only the first is drawn. An empty label skips
                    // this check, so the default text is drawn on every such row.
                    if (pinnedThread.isNotEmpty() && (lastDrawnLabel != pinnedLabel || pinnedLabel.isEmpty())) {
                        val label = pinnedLabel.ifEmpty { "Pinned Threads" }
                        // The y value is the header row's vertical centre and includes
                        // translationY, so the text follows the row while it animates.
                        drawLabel(c, label, left, right, view.top + view.translationY + view.height / 2f)
                        lastDrawnLabel = pinnedLabel
                    }
                }

                // Other Header
                3 -> {
                    if (otherThread.isNotEmpty() && (lastDrawnLabel != otherLabel || otherLabel.isEmpty())) {
                        val label = otherLabel.ifEmpty { "Other Threads" }
                        drawLabel(c, label, left, right, view.top + view.translationY + view.height / 2f)
                        lastDrawnLabel = otherLabel
                    }
                }
            }
        }
    }

    /**
     * The label is centred horizontally between left and right and vertically on topPosition,
     * which callers set to the header view's position.
     */
    private fun drawLabel(c: Canvas, label: String, left: Float, right: Float, topPosition: Float = 60f) {
        // The paint is chosen by comparing the text with the resolved pinned label. Any other text
        // gets otherLabelPaint.
        val paint = if (label == pinnedLabel.ifEmpty { "Pinned Threads" }) pinnedLabelPaint else otherLabelPaint

        val paintHeight = paint.descent() - paint.ascent()
        // This offset puts the text's vertical centre on topPosition. For example, with ascent -33
        // and descent 9 the height is 42, so the baseline sits at topPosition + 21 - 9 =
        // topPosition + 12.
        val topPos = topPosition + (paintHeight / 2) - paint.descent()

        c.drawText(
            label,
            left + (right - left - paint.measureText(label)) / 2,
            topPos,
            paint
        )
    }
    // Method to update labels dynamically
    fun updateLabels(pinnedLabel: String, otherLabel: String) {
        // Nothing here triggers a redraw, so the new text shows on the next onDraw pass.
        this.pinnedLabel = pinnedLabel
        this.otherLabel = otherLabel
    }
}
