/*
 * Looks up the scroll view and review section through the listener's activity and sets the scroll
 * offset to clReviewMain's bottom coordinate within its parent. Because it runs from the posted
 * queue, it uses layout positions from when it runs, not from the click.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.obvomex.ObvoMex.R

internal class ScrollToReviewRunnable(private val listener: ScrollToReviewClickListener)
    : Runnable {
    override fun run() {
        val scrollViewMain = listener.activity.findViewById<NestedScrollView>(R.id.nestedScrollView)
        val clMainReview = listener.activity.findViewById<ConstraintLayout>(R.id.clReviewMain)
        scrollViewMain.scrollTo(0, clMainReview.getBottom());
    }
}
