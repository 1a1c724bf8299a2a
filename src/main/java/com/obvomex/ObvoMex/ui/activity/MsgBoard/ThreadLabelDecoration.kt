package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.PinnedThreads

class ThreadLabelDecoration(
    private val context: Context,
    private val pinnedLabel: String, private val otherLabel: String,
    private val pinnedThreads: ArrayList<PinnedThreads>, private val otherThreads: ArrayList<OtherThreads>
) : RecyclerView.ItemDecoration() {

    var previousLabel = ""
    var currentLabel = ""

    private val pinnedLabelPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.transparent_black_back_button)
        textSize = 35f
        isAntiAlias = true
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    }

    private val otherLabelPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.transparent_black_back_button)
        textSize = 35f
        isAntiAlias = true
        typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // This can be RecyclerView.NO_POSITION (-1) for a view that is being removed.
        val position = parent.getChildAdapterPosition(view)

        // isDifferentLabel reports false at position 0 when that item is not type 0, so the first
        // item needs its own check to get the top gap.
        if (position == 0 || isDifferentLabel(parent, position)) {
            // Shift both labels and thread items down only when it's the first item or a new label begins
            outRect.top = context.resources.getDimensionPixelSize(R.dimen.top_bar_circular_image_dimen)
        }
    }
    /**
     * This is true when exactly one of this item and the previous one has view type 0. A group
     * boundary is a change into or out of type 0.
     */
    private fun isDifferentLabel(parent: RecyclerView, position: Int): Boolean {
        // Check whether the item's view type 0 state differs from that of the previous item.
        val isCurrentPinned = parent.adapter?.getItemViewType(position) == 0
        // The position > 0 guard keeps position - 1 from being queried at the start of the list.
        val isPreviousPinned = position > 0 && parent.adapter?.getItemViewType(position - 1) == 0
        return isCurrentPinned != isPreviousPinned
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        val left = parent.paddingLeft + 35f

        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)

            val viewType = parent.adapter?.getItemViewType(position)
            // Draw the label for the first item of each group or when it changes
            if (position == 0 || isDifferentLabel(parent, position)) {
                // Only types 1 and 3 have labels. Any other type at a boundary draws an empty
                // string.
                val label = when (viewType) {
                    1 -> pinnedLabel // Pinned label
                    3 -> otherLabel  // Other label
                    else -> ""
                }
                // Draw the label at the top of the current view
                val labelYPosition = view.top - context.resources.getDimension(R.dimen.edittext_margin_20dp)
                canvas.drawText(label, left, labelYPosition, if (viewType == 1) pinnedLabelPaint else otherLabelPaint)
            }

        }
    }

    // Helper function to determine when to draw a new section
    private fun isSectionStart(position: Int, parent: RecyclerView): Boolean {
        return parent.adapter?.getItemViewType(position) != parent.adapter?.getItemViewType(position - 1)
    }
}
