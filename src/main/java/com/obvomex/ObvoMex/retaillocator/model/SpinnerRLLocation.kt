/*
 * Pairs an image resource id with a name; both are required and read-only.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class SpinnerRLLocation(
    val imageResId: Int,
    val name: String
)
