/*
 * Models one thread entry from an API reply, mapping JSON keys onto Kotlin properties through
 * Gson's SerializedName names. The companion's PARSER turns a JSONObject, together with any
 * RestError, into a ThreadListResponse by handing both to parseGson along with this class.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * Every parameter has a default, so an instance can be built with no arguments. All fields are
 * nullable, and topic and user start as empty Topic and User objects rather than null. The counts
 * and date-time values are kept as strings, not numbers or dates.
 */
data class ThreadListResponse(

    @SerializedName("_id") var id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("slug") var slug: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("thread_type") var threadType: String? = null,
    @SerializedName("active") var active: Boolean? = null,
    @SerializedName("topic") var topic: Topic? = Topic(),
    @SerializedName("user") var user: User? = User(),
    @SerializedName("views_count") var viewsCount: String? = null,
    @SerializedName("likes_count") var likesCount: String? = null,
    @SerializedName("comments_count") var commentsCount: String? = null,
    @SerializedName("shares_count") var sharesCount: String? = null,
    @SerializedName("votes_count") var votesCount: String? = null,
    @SerializedName("pinned") var pinned: Boolean? = null,
    @SerializedName("maximum_responses_allowed") var maximumResponsesAllowed: String? = null,
    @SerializedName("vote_editable") var voteEditable: Boolean? = null,
    @SerializedName("display_votes") var displayVotes: Boolean? = null,
    @SerializedName("display_results_without_voting") var displayResultsWithoutVoting: Boolean? = null,
    @SerializedName("closing_datetime") var closingDatetime: String? = null,
    @SerializedName("last_activity_by") var lastActivityBy: String? = null,
    @SerializedName("last_activity_type") var lastActivityType: String? = null,
    @SerializedName("last_activity_at") var lastActivityAt: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("updated_at") var updatedAt: String? = null,
    @SerializedName("bookmarked") var bookmarked: Boolean? = null,
    @SerializedName("liked") var liked: Boolean? = null,
    @SerializedName("message") var message: String? = null

): Response() {
    companion object {
        /**
         * A single parser instance is held in the companion, so callers can reach it as
         * ThreadListResponse.PARSER.
         */
        val PARSER: APIParsingModule<ThreadListResponse> = object : APIParsingModule<ThreadListResponse>() {
            override fun parse(
                type: RequestType?, json: JSONObject?, error: RestError?
            ): ThreadListResponse {
                // The request type is not used here; only the JSON, the error and the target class
                // reach parseGson, and its result is returned unchanged.
                return parseGson(
                    json, error, ThreadListResponse::class.java
                )
            }
        }
    }
}
