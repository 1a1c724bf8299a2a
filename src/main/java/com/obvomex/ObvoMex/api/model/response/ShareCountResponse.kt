/*
 * Models a response carrying a share count, kept as a nullable string read from the "shares_count"
 * key.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError
import org.json.JSONObject

data class ShareCountResponse(
    @SerializedName("shares_count")
    var shareCount: String? = null
): Response() {

    companion object {
        val PARSER = object : APIParsingModule<ShareCountResponse>() {
            // Hands the JSON object and any RestError to parseGson with this class; requestType is
            // not used.
            override fun parse(requestType: RequestType?, jObj: JSONObject?, error: RestError?): ShareCountResponse {
                return parseGson(jObj, error, ShareCountResponse::class.java)
            }
        }
    }
}
