/*
 * Per-option vote tally returned after voting; votesCount may be absent or null.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

data class PollVoteOption(
    @SerializedName("id") val id: Int,
    @SerializedName("votes_count") val votesCount: Int?
)
