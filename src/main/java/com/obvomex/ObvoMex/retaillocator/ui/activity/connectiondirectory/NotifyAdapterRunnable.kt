/*
 * Wraps an adapter so that a full notifyDataSetChanged refresh can be queued as one Runnable, for
 * example through View.post.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirSpecCategoryBusinessAdaptor

// Separate Runnable class for notifyDataSetChanged
class NotifyAdapterRunnable(private val adapterSpecCategories: ConnectionDirSpecCategoryBusinessAdaptor) :
    Runnable {
    override fun run() {
        adapterSpecCategories.notifyDataSetChanged()
    }
}
