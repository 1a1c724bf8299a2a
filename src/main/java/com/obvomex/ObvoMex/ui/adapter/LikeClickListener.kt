/*
 * Passes a tap on the thread like button, together with its like-count view, to the adapter's like
 * handling.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View

internal class LikeClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.adapter.handleLike(holder.btnTvLike, holder.tvLikeCnt)
    }
}
