/*
 * On click, posts a ScrollToReviewRunnable to the detail screen's NestedScrollView, so the scroll
 * runs later from that view's queue. activity is internal because the runnable reads it back
 * through this listener.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.view.View
import androidx.core.widget.NestedScrollView
import com.obvomex.ObvoMex.R

internal class ScrollToReviewClickListener(internal val activity: ConnectionDirectoryBusinessDetailActivity)
    : View.OnClickListener {
    override fun onClick(v: View?) {
        val scrollViewMain = activity.findViewById<NestedScrollView>(R.id.nestedScrollView)

        scrollViewMain.post(ScrollToReviewRunnable(this))
    }

}
