/*
 * Passes a long press on the thread like button to the adapter's long-press handling and returns
 * true, which consumes the event.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View

internal class LongPressLikeListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        holder.adapter.handleLongPressLike(holder.btnTvLike, holder.tvLikeCnt, null, false)
        return true
    }
}
