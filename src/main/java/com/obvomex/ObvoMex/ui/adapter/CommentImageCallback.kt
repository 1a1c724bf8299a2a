/*
 * Image-load callback for a comment row. It closes the progress dialog whether the load succeeds
 * or fails, and shows a generic error toast on failure. The adapter's context must be a
 * TempCommentActivity.
 */
package com.obvomex.ObvoMex.ui.adapter

import com.squareup.picasso.Callback
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity

class CommentImageCallback(private val holder: CommentAdapter.CommentViewHolder): Callback {
    override fun onSuccess() {
        (holder.adapter.context as TempCommentActivity).dismissProgressDialog()
    }

    override fun onError() {
        Utilities.showToast(holder.adapter.context,holder.adapter.context!!.getString(R.string.something_went_wrong))
        (holder.adapter.context as TempCommentActivity).dismissProgressDialog()
    }
}
