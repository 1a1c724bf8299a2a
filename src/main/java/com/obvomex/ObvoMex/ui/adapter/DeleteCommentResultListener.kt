/*
 * Handles the delete-comment API reply. It stores the response on the adapter, updates the total
 * comment count, removes the row from the list, and toasts the server message. On failure it shows
 * the activity's error instead.
 */
package com.obvomex.ObvoMex.ui.adapter

import com.obvomex.ObvoMex.api.model.response.DeleteCommentResponse
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.utils.OnResultListener

internal class DeleteCommentResultListener(private val holder: CommentAdapter.CommentViewHolder) : OnResultListener<Response> {
    override fun onResult(response: Response?) {
        (holder.adapter.context as BaseActivity).dismissProgressDialog()
        // The adapter keeps this response so that totalComments and msg can be read from it below.
        holder.adapter.deleteCommResponse = response as DeleteCommentResponse
        if (response.isSuccess) {
            holder.adapter.totalComments = holder.adapter.deleteCommResponse!!.totalComments
            // Adapter positions run one ahead of commentList indices, so a holder at position 3
            // removes commentList[2]. A holder that is no longer bound (position -1, giving -2)
            // skips the removal and the toast.
            val posToRemove = holder.adapterPosition- 1
            if (posToRemove >= 0 && posToRemove < holder.adapter.commentList.size) {

                holder.adapter.commentList.removeAt(posToRemove)

                holder.adapter.notifyItemRemoved(posToRemove)
                holder.adapter.notifyDataSetChanged()

                holder.adapter.deleteCommResponse?.msg?.let {
                    Utilities.showToast(
                        holder.adapter.context,
                        it
                    )
                }
            }

        } else {
            (holder.adapter.context as BaseActivity).showResponseError(response)
        }
    }
}
