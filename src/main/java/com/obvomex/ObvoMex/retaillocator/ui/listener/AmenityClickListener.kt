/*
 * Reports an amenity chosen by parent and child position, or removed by parent position.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

interface AmenityClickListener {
    fun selectedPosition(parentPos: Int, childPos: Int)
    fun removedPosition(parentPos: Int)
}
