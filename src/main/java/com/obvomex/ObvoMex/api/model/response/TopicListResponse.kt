/*
 * Models one page of topics plus paging totals, and exposes a shared PARSER that builds this type
 * from a JSON object through parseGson.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

/**
 * topics starts as an empty mutable list, so a response without that key gives no topics instead
 * of null.
 */
data class TopicListResponse(
        @SerializedName("topics") var topics: MutableList<TopicList> = mutableListOf(),
        @SerializedName("total_count") var totalCount: Int?=null,
        @SerializedName("total_pages") var totalPages: Int?=null,
        @SerializedName("current_page") var currentPage: Int?=null
): Response() {


    companion object {
        val PARSER: APIParsingModule<TopicListResponse?> = object : APIParsingModule<TopicListResponse?>() {
            override fun parse(type: RequestType?, jsonObject: JSONObject?, e: RestError?): TopicListResponse {
                // The RequestType argument goes unused, and the cast to a non-null type throws if
                // parseGson returns null.
                return parseGson(jsonObject, e, TopicListResponse::class.java) as TopicListResponse
            }
        }
}
}
