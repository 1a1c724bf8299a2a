/*
 * Holds one thread record from the API, with Gson binding each JSON key to a property through its
 * annotation, and supplies a parser that passes a JSON object to the shared Gson helper and
 * returns the result as this type.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * Every property is nullable and defaults to null except user, which starts as an empty User and
 * so stays non-null when the JSON omits that key; totalComments is kept as a string, not a number.
 */
data class Threads(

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

    @SerializedName("messageable_uuid")
    var messageableUuid: String? = null,

    @SerializedName("messageable_type")
    var messageableType: String? = null,

    @SerializedName("total_comments")
    var totalComments: String? = null,

    @SerializedName("parent_comment")
    var parentCommnet: ParentComment? = null,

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
         * Callers that take an APIParsingModule use this parser; its type argument is accepted but
         * not read here.
         */
        val PARSER: APIParsingModule<Threads> = object : APIParsingModule<Threads>() {
            override fun parse(type: RequestType?, jsonObject: JSONObject?,
                               error: RestError?): Threads {
                val response: Response = APIParsingModule.parseGson(jsonObject, error, Threads::class.java)
                // The cast throws ClassCastException if the helper returns a Response that is not
                // a Threads.
                return response as Threads
            }
        }
    }
}
