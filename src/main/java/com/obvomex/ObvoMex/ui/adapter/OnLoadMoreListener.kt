/*
 * Two argument-free callbacks; implementers decide what each one does.
 */
package com.obvomex.ObvoMex.ui.adapter

interface OnLoadMoreListener {
    fun onLoadMore()
    fun showNoBookmarks()
}
