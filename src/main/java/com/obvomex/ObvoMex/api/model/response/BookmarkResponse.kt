/*
 * Models the reply to a bookmark request, where the JSON key "bookmarked" is kept as a nullable
 * string in bookmark; the shared PARSER builds it from a JSONObject and any RestError.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

data class BookmarkResponse(
    @SerializedName("bookmarked")
    var bookmark: String? = null
) : Response() {

    companion object {
        val PARSER: APIParsingModule<BookmarkResponse> = object : APIParsingModule<BookmarkResponse>() {

            @Override
            override fun parse(
                type: RequestType?,
                jsonObject: JSONObject?,
                restError: RestError?
            ): BookmarkResponse {
                // Passes the class token so the JSON object and error are turned into a
                // BookmarkResponse.
                return parseGson(jsonObject, restError, BookmarkResponse::class.java)
            }
        }

    }
}
