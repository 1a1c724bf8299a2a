/*
 * Flips the comment sort between newest and oldest. It changes the label and icon, stores "asc" or
 * "desc" in the adapter's savedSortOrder, and passes that value to setSortOrder.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View

import androidx.core.content.ContextCompat

import com.obvomex.ObvoMex.R

// Toggles the comment sort order between newest and oldest first
internal class SortClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.adapter.apply {
            if (commentList.isNotEmpty()) {
                // The current state is read from the label text. Any text other than "Displaying
                // Newest" switches to newest and "desc".
                if (holder.tvSortComm.text == "Displaying Newest") {
                    holder.tvSortComm.text = "Displaying Oldest"
                    savedSortOrder = "asc"
                    holder.tvSortComm.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_sort_asc
                        ), null, null, null
                    )
                    setSortOrder(savedSortOrder)
                } else {
                    holder.tvSortComm.text = "Displaying Newest"
                    savedSortOrder = "desc"
                    holder.tvSortComm.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_sort_desc
                        ), null, null, null
                    )
                    setSortOrder(savedSortOrder)
                }
            } else {
                // With no comments, the tap removes tvSortComm's click listener, so later taps do
                // nothing until a listener is set again.
                holder.tvSortComm.setOnClickListener(null)
            }
        }
    }
}
