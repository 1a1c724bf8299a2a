/*
 * Sends a tap on a comment's edit control to editComment on the hosting activity, which must be a
 * TempCommentActivity because the adapter's context is cast to that type.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder

class CommentEditClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnClickListener {
    override fun onClick(v: View) {
        (holder.adapter.context as TempCommentActivity).editComment(comment)
    }
}
