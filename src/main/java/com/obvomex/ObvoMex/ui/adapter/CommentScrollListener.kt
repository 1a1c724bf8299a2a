/*
 * Tracks whether the comment list is scrolling. Once the list settles while a row is highlighted,
 * it clears the highlight after highlightDurationMillis and redraws every row.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentScrollListener(private val holder: CommentViewHolder) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        holder.adapter.isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
        // Clear the highlight a while after scrolling has stopped
        if (!holder.adapter.isScrolling && holder.adapter.highlightedPosition != null) {
            // Each settle while a highlight is set posts its own delayed clear, and each of them
            // leaves the highlight null.
            Handler().postDelayed({
                holder.adapter.highlightedPosition = null
                holder.adapter.notifyDataSetChanged()
            }, holder.adapter.highlightDurationMillis)
        }
    }
}
