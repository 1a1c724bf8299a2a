/*
 * On tap, passes the thread's shareUrl, the row's root view and the tapped view to the activity's
 * showCardMenu, then calls getShareCount. The context must be a TempCommentActivity.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View

import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity

// Click listener for share button
internal class ShareClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.adapter.apply {
            val shareData = threadDetail.shareUrl
            (context as TempCommentActivity).showCardMenu(
                shareData,
                holder.itemView.rootView, view
            )
            getShareCount()
        }
    }
}
