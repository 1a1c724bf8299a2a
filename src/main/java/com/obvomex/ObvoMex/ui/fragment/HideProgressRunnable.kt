/*
 * A Runnable that sets the PollFragment's progress bar to GONE, so it no longer takes up layout
 * space.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.view.View

internal class HideProgressRunnable(private val fragment: PollFragment) : Runnable {
    override fun run() {
        fragment.progressBar.visibility = View.GONE
    }
}
