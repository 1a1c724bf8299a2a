/*
 * Gson request body that nests a MessageboardThreadd under the key messageboard_thread, empty by
 * default.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class EditListRequest(
        @SerializedName("messageboard_thread")
        var messageboardThread: MessageboardThreadd? = MessageboardThreadd(),
)
