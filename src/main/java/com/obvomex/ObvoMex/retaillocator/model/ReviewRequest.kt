/*
 * Wraps a single review in a review property, which is null by default.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class ReviewRequest(
    var review: ReviewModel? = null
)
