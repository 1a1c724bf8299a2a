/*
 * Result of casting a poll vote, built by the companion PARSER: a 422 error becomes a response
 * holding only the error message, and any other input goes through parseGson into the annotated
 * fields.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

data class PollVoteResponse(
    @SerializedName("voted_option_id") val votedOptionId: Int? = null,
    @SerializedName("user_votes") val userVotes: List<Int>? = null,
    @SerializedName("votes_count") val votesCount: Int? = null,
    @SerializedName("display_votes") val displayVotes: Boolean? = null,
    @SerializedName("poll_options") val pollOptions: List<PollVoteOption>? = null,
    val error: String? = null
) : Response() {

    companion object {
        val PARSER: APIParsingModule<PollVoteResponse> = object : APIParsingModule<PollVoteResponse>() {
            override fun parse(type: RequestType?, jsonObject: JSONObject?, e: RestError?): PollVoteResponse {
                // A 422 carries a validation message instead of a vote result
                if (e != null && e.getErrorCode() == 422) {
                    return PollVoteResponse(error = e.getErrorMsg())
                }
                // Non-422 errors and successful bodies both reach parseGson, and the cast expects
                // it to return a PollVoteResponse.
                return parseGson(jsonObject, e, PollVoteResponse::class.java) as PollVoteResponse
            }
        }
    }
}
