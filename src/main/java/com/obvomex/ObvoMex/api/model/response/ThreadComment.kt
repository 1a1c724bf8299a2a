/*
 * Plain holder for a message's text, type, image and linked UUIDs.
 */
package com.obvomex.ObvoMex.api.model.response

data class ThreadComment(
    var text:String,
    var message_type:String,
    var messageable_uuid:String,
    var parent_uuid:String,
    var imageUrl:String
)
