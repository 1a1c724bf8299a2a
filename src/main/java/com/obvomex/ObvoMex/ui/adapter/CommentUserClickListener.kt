/*
 * Sends a tap on the comment's user element to the same profile navigation as the profile
 * listener, using the author's id, which may be null.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentUserClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.gotToProfileViaComment(comment.user?.id)
    }
}
