/*
 * Handles the reply to a parent-comment fetch. It inserts the fetched comment into the adapter's
 * list at the given index, highlights it, scrolls near it, and removes duplicates of it. Failures
 * show the activity's error.
 */
package com.obvomex.ObvoMex.ui.adapter

import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.utils.OnResultListener

internal class FetchParentCommentResultListener(
    private val holder: CommentAdapter.CommentViewHolder,
    private val pos: Int
) : OnResultListener<Response> {
    override fun onResult(response: Response?) {
        (holder.adapter.context as BaseActivity).dismissProgressDialog()
        holder.adapter.fetchedComment = response as Threads
        if (response.isSuccess) {
            // Insert the comment only if pos is valid
            if (pos != -1) {
                holder.adapter.commentList.add(pos, holder.adapter.fetchedComment!!)

                // Highlight the fetched comment
                holder.adapter.highlightedPosition = pos + 1
                holder.adapter.notifyDataSetChanged()

                // Scroll to the comment below the highlighted one
                holder.adapter.rvComment?.scrollToPosition(pos + 2)
                holder.adapter.removeDuplicateComments(holder.adapter.fetchedComment!!)
            }
        } else {
            (holder.adapter.context as BaseActivity).showResponseError(response)
        }
    }
}
