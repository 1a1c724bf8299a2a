/*
 * Receives the result of the delete-confirmation dialog and calls the holder's delete API for the
 * stored comment id only when the result is "ok".
 */
package com.obvomex.ObvoMex.ui.adapter

import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener

internal class CommentDeleteDialogListener(
    private val holder: CommentAdapter.CommentViewHolder,
    private val commId: String
) : IDialogListener {
    override fun onDialogAction(action: String?, data: String?) {
        if (data == "ok") {
            holder.deleteCommentApi(commId)
        }
    }
}
