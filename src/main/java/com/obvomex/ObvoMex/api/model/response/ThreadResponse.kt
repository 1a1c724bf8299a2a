/*
 * Holds one page of thread results read from JSON: a list of pinned threads, a list of other
 * threads, and the total count, page count and current page. The shared PARSER builds an instance
 * from a JSON object and an optional error.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

data class ThreadResponse(

    @SerializedName("pinned_threads")
    var pinnedThreads: ArrayList<PinnedThreads> = ArrayList(),

    @SerializedName("threads")
    var otherThreads: ArrayList<OtherThreads> = ArrayList(),

    @SerializedName("total_count")
    var totalCount: Int? = null,

    @SerializedName("total_pages")
    var totalPages: Int? = null,

    @SerializedName("current_page")
    var currentPage: Int? = null

) : Response() {

    companion object {
        val PARSER: APIParsingModule<ThreadResponse> = object : APIParsingModule<ThreadResponse>() {
            override fun parse(type: RequestType?, jsonObject: JSONObject?, e: RestError?): ThreadResponse {

                // The JSON and the error are both passed to parseGson; the type argument is not
                // used. The cast throws if parseGson returns anything other than a ThreadResponse.
                return parseGson(jsonObject, e, ThreadResponse::class.java) as ThreadResponse
            }
        }
    }

}
