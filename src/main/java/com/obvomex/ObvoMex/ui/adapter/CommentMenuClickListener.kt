/*
 * Handles a tap on a comment's menu control by choosing between the holder's delete dialog and the
 * adapter's report dialog, passing the comment's id to either one.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentMenuClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        // Own comments can be deleted, others can be reported
        if (holder.adapter.mainUserId == comment.user?.id) {
            holder.showCommDelDialog(comment.id!!)
        } else {
            holder.adapter.showReportDialog(true, comment.id)
        }
    }
}
