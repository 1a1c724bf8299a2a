/*
 * Toggles a plain thumb reaction on a comment row when its react button is tapped. The row's entry
 * in the adapter's commentList is flipped and the row redrawn first, then commentLikeApi sends the
 * new state, so the screen changes before the server answers.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentLikeToggleListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        val adapterPosition = holder.adapterPosition
        if (adapterPosition != RecyclerView.NO_POSITION) {
            // The adapter position is one past the commentList index (position 1 is
            // commentList[0]), so the row reads its entry at adapterPosition - 1.
            val comments = holder.adapter.commentList[adapterPosition - 1]
            if (comments.liked == false) {
                val newDrawable = ContextCompat.getDrawable(holder.adapter.context, R.drawable.ic_like)
                holder.btnCommReact.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null)
                holder.adapter.commentList[adapterPosition - 1].liked = true
                holder.adapter.commentList[adapterPosition - 1].likedScope = "thumb"
                holder.adapter.notifyItemChanged(adapterPosition)

                holder.commentLikeApi(comment, holder.btnCommReact, "true", "thumb")
            } else {
                // Reached when liked is true or null, so a null flag is treated as liked and is
                // cleared to false.
                val newDrawable = ContextCompat.getDrawable(holder.adapter.context, R.drawable.ic_comm_like)
                holder.btnCommReact.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null)
                holder.adapter.commentList[adapterPosition - 1].liked = false
                holder.adapter.commentList[adapterPosition - 1].likedScope = null
                holder.adapter.notifyItemChanged(adapterPosition)
                holder.commentLikeApi(comment, holder.btnCommReact, "false", null)
            }
        }
    }
}
