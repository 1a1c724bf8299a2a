/*
 * Forwards a click on the thread detail's back control to the back handling of the hosting
 * activity, which must be a BaseActivity.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.ui.activity.BaseActivity

internal class BackClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        (holder.adapter.context as BaseActivity).onBackPressed()
    }
}
