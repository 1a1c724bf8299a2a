/*
 * Models one thread's detail payload and turns a JSON response into it. The companion PARSER
 * receives the request type, the JSON body and any error. A missing body yields an empty response
 * that carries an error. Otherwise poll settings are stripped from non-poll threads, and the JSON
 * is handed to parseGson together with this class.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * Every field is a nullable var with a default, and counts arrive as strings. The no-argument
 * constructor leaves everything null except topic and user, which start as fresh empty objects.
 */
data class ThreadDetailResponse(
    @SerializedName("_id") var id: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("slug") var slug: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("thread_image_url") var threadImageUrl: String? = null,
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
    @SerializedName("last_activity_type") var lastActivityType: String? = null,
    @SerializedName("last_activity_at") var lastActivityAt: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("updated_at") var updatedAt: String? = null,
    @SerializedName("bookmarked") var bookmarked: Boolean? = null,
    @SerializedName("liked") var liked: Boolean? = null,
    @SerializedName("liked_scope") var likedScope: String? = null,
    @SerializedName("share_url") var shareUrl: String? = null,
    @SerializedName("poll_settings") var pollSettings: PollSettings? = null
) : Response() {
    companion object {
        val PARSER: APIParsingModule<ThreadDetailResponse> =
            object : APIParsingModule<ThreadDetailResponse>() {
                override fun parse(
                    type: RequestType,
                    json: JSONObject?,
                    error: RestError?
                ): ThreadDetailResponse {
                    if (json == null) {
                        // When both json and error are null, a new RestError is attached so the
                        // caller still finds an error set.
                        val e = error ?: RestError()
                        // Built purely from constructor defaults, so only the empty Topic and User
                        // objects are non-null.
                        return ThreadDetailResponse(
                        ).also { it.setRestError(e) }
                    }
                    // Poll settings only apply to poll threads
                    if (json.optString("thread_type") != "poll") json.remove("poll_settings")
                    // The unchecked as cast throws ClassCastException if parseGson returns any
                    // other type.
                    return parseGson(json, error, ThreadDetailResponse::class.java) as ThreadDetailResponse
                }
            }
    }
}
