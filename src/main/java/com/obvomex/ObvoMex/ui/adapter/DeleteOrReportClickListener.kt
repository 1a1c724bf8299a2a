/*
 * Opens the delete dialog when the main user id equals the thread author's id, and otherwise opens
 * the report dialog with no comment attached.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View

internal class DeleteOrReportClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        if (holder.adapter.mainUserId == holder.adapter.threadDetail.user?.id) {
            holder.adapter.showDeleteDialog()
        } else {
            holder.adapter.showReportDialog(false, null)
        }
    }
}
