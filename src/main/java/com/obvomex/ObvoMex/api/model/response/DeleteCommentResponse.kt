/*
 * Models the reply to a comment deletion: a message and the new comment total, which is kept as a
 * String. The companion PARSER builds an instance from a JSONObject and an optional RestError by
 * handing both to parseGson.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

data class DeleteCommentResponse(
        @SerializedName("message")
        var msg: String? = null,
        @SerializedName("total_comments")
        var totalComments: String?=null

) : Response()
{
        companion object {
                val PARSER: APIParsingModule<DeleteCommentResponse> = object : APIParsingModule<DeleteCommentResponse>() {
                        override fun parse(type: RequestType?, obj: JSONObject?, e: RestError?): DeleteCommentResponse {
                                // The as cast narrows what parseGson returns and throws if that
                                // result is null or of another type.
                                return parseGson(obj, e,
                                        DeleteCommentResponse::class.java
                                ) as DeleteCommentResponse
                        }
                }
        }
}
