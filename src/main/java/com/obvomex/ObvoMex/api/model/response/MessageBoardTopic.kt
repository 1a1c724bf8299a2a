/*
 * Plain holder for a message board topic's id, slug and title.
 */
package com.obvomex.ObvoMex.api.model.response

data class MessageBoardTopic(
    val id: Int,
    val slug: String,
    val title: String
)
