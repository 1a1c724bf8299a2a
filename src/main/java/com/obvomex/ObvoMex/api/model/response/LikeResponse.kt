/*
 * Holds the liked flag, its scope and the like count from a JSON reply, with one shared parser
 * that maps the JSON onto this class.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * All fields are nullable and default to null, and the count is kept as a String.
 */
data class LikeResponse(
    @SerializedName("liked") var liked: Boolean? = null,
    @SerializedName("liked_scope") var likedScope: String? = null,
    @SerializedName("like_count") var likeCount: String? = null
) : Response() {
    companion object {
        val PARSER: APIParsingModule<LikeResponse> = object : APIParsingModule<LikeResponse>() {
            override fun parse(
                type: RequestType?,
                json: JSONObject?,
                e: RestError?
            ): LikeResponse {
                // The request type is ignored, and only the JSON and error are passed to
                // parseGson.
                return parseGson(json, e, LikeResponse::class.java)
            }
        }
    }

}
