/*
 * Gson-mapped poll choice: each JSON key fills the matching nullable property, and a key absent
 * from the payload leaves that property at its null default.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

data class PollOption(
        @SerializedName("id")
        var id         : Int?     = null,
        @SerializedName("thread_uuid")
        var threadUuid : String?  = null,
        @SerializedName("title")
        var title      : String?  = null,
        @SerializedName("votes_count")
        var votesCount : Int?     = null,
        @SerializedName("voted_by_current_user")
        var votedByCurrentUser: Boolean? = null


)
