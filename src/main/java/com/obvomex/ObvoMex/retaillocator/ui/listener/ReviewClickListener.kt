/*
 * Callbacks to edit or delete the review at a list position.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

interface ReviewClickListener {

    fun editPosition(position: Int)
    fun deletePosition(position: Int)
}
