/*
 * Hands the tapped comment to the adapter's replyClick callback, leaving the reply flow to
 * whatever supplied that function.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentReplyClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.replyClick.invoke(comment)
    }
}
