/*
 * Carries one review with its target id, rating, comment, author and creation time, plus success
 * and message fields.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class ReviewModel(
    var id: Int? = null,
    var reviewable_id: Int? = null,
    var rating: Int? = null,
    var comment: String? = null,
    var created_at: String? = null,
    var created_by: User? = null,
    var success: Boolean? = null,
    var message: String? = null
)
