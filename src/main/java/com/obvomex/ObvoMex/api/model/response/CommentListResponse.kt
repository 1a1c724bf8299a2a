/*
 * Models one page of a comment list: the threads, the total count, the total pages and the current
 * page number. The shared PARSER turns a JSONObject, together with any RestError, into this type
 * through parseGson.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * The threads list defaults to an empty list rather than null; the paging counts stay null when
 * the reply does not include them.
 */
data class CommentListResponse(
        @SerializedName("threads")
        var threads: ArrayList<Threads> = ArrayList(),


        @SerializedName("total_count")
        var totalCount: Int? = null

        ,

        @SerializedName("total_pages")
        var totalPages: Int? = null

        ,

        @SerializedName("current_page")
        var currentPage: Int? = null

) : Response() {

    companion object {
        /**
         * A single stateless parser shared by all callers, which pass the request type, the JSON
         * body and the error.
         */
        val PARSER: APIParsingModule<CommentListResponse> = object : APIParsingModule<CommentListResponse>() {

            @Override
            override fun parse(type: RequestType?, jsonObject: JSONObject?, restError: RestError?): CommentListResponse {
                return parseGson(jsonObject, restError, CommentListResponse::class.java)
            }
        }

    }
}
