/*
 * Models a delete reply with an optional message, plus a shared parser that builds it from JSON.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError

import org.json.JSONObject

/**
 * Gson fills msg from the JSON key "message"; it stays null when that key is absent.
 */
data class ThreadDeleteResponse(
    @SerializedName("message") var msg: String?=null
)  : Response() {

    companion object {

        val PARSER: APIParsingModule<ThreadDeleteResponse> = object : APIParsingModule<ThreadDeleteResponse>() {
            // Delegates to parseGson, passing the error along, and casts the result to
            // ThreadDeleteResponse.
            override fun parse(type: RequestType?, jsonObject: JSONObject?, e: RestError?): ThreadDeleteResponse {
                return APIParsingModule.parseGson(jsonObject, e, ThreadDeleteResponse::class.java) as ThreadDeleteResponse
            }

        }
    }
}
