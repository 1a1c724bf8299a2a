/*
 * Nests a MessageboardThread under "messageboard_thread", defaulting to a fresh empty instance
 * instead of null.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class ThreadListRequest(
    @SerializedName("messageboard_thread")
    var messageboardThread: MessageboardThread?=MessageboardThread()
)
