/*
 * Models a single comment as it comes back after an edit: its text, optional image, thread and
 * parent links, like state, author and timestamps. Each field takes its value from the JSON key
 * named in its SerializedName annotation. The companion PARSER builds an instance by passing the
 * JSONObject, the optional RestError and this class to parseGson, then casting the result.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * Every property has a default, so Kotlin also emits a no-argument constructor. Most defaults are
 * null, but user defaults to a new User. totalComments holds the count as a String.
 */
data class EditCommentResponse(
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("own_message")
    var ownMessage: Boolean? = null,
    @SerializedName("text")
    var text: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("comment_image_url")
    var commentImageUrl: String? = null,
    @SerializedName("thread_uuid")
    var threadUuid: String? = null,
    @SerializedName("messageable_type")
    var messageableType: String? = null,
    @SerializedName("messageable_uuid")
    var messageableUuid: String? = null,
    @SerializedName("total_comments")
    var totalComments: String? = null,

    @SerializedName("parent_uuid")
    var parentUuid: String? = null,
    @SerializedName("user_id")
    var userId: Int? = null,
    @SerializedName("liked")
    var liked: Boolean? = null,
    @SerializedName("liked_scope")
    var likedScope: String? = null,
    @SerializedName("user")
    var user: User? = User(),
    @SerializedName("is_removed")
    var isRemoved: Boolean? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null

) : Response() {
    companion object {
        /**
         * Callers share this single parser as EditCommentResponse.PARSER instead of creating their
         * own.
         */
        val PARSER: APIParsingModule<EditCommentResponse> = object : APIParsingModule<EditCommentResponse>() {
            override fun parse(type: RequestType?, obj: JSONObject?, e: RestError?): EditCommentResponse {
                // The class token tells parseGson what to build, and the as cast throws if the
                // result is null or of another type.
                return parseGson(
                    obj, e,
                    EditCommentResponse::class.java
                ) as EditCommentResponse
            }
        }
    }
}
