/*
 * Handles the server reply to a comment reaction request made through the view holder's
 * commentLikeApi. The reply is stored on the adapter as a LikeResponse. On failure, the error is
 * shown through the hosting BaseActivity and the react button's icon goes back to the unliked
 * drawable.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.LikeResponse
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder
import com.obvomex.ObvoMex.utils.OnResultListener

class CommentLikeResultListener(private val holder: CommentViewHolder, private val isLiked: String, private val btnCommReact: TextView) : OnResultListener<Response> {
    override fun onResult(response: Response?) {
        holder.adapter.likeResponse = response as LikeResponse
        if (response.isSuccess) {
            isLiked.equals("false")
        } else {
            (holder.adapter.context as BaseActivity).showResponseError(response)
            val newDrawable = ContextCompat.getDrawable(holder.adapter.context, R.drawable.ic_comm_like)
            btnCommReact.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null)
        }
    }

}
