/*
 * Opens the profile of the comment's author through the adapter. A missing user passes a null id
 * on to gotToProfileViaComment.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentProfileClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.gotToProfileViaComment(comment.user?.id)
    }
}
