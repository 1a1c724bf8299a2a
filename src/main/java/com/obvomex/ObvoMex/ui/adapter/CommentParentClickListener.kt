/*
 * Jumps to the comment this reply answers. If the parent is already in the loaded list, it is
 * scrolled to and highlighted; otherwise the holder fetches it from the API.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentParentClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        val indexToScroll = holder.adapter.commentList.indexOfFirst { comment.messageableUuid == it.id }
        if (indexToScroll != -1) {
            // The list index plus one gives the adapter position, so a parent at commentList[3] is
            // shown at position 4.
            holder.adapter.rvComment?.scrollToPosition(indexToScroll + 1)
            holder.adapter.highlightedPosition = indexToScroll + 1
            holder.highlightPosition(indexToScroll + 1)
        } else {
            val adapterPosition = holder.adapterPosition
            comment.messageableUuid?.let { holder.fetchParentCommentApi(it, adapterPosition, comment) }
        }
    }
}
