/*
 * Opens the thread author's profile on click, but only when the hosting BaseActivity's
 * checkGuestUserWithWarning returns true.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.ui.activity.BaseActivity

internal class ProfileClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        if((holder.adapter.context as BaseActivity).checkGuestUserWithWarning()) {
            holder.adapter.goToProfile(holder.adapter.threadDetail)
        }
    }
}
