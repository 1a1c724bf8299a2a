/*
 * Holds a list of users parsed from an API response, with a shared parser that callers use to
 * build it from a JSONObject and an optional RestError.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.client.RequestType
import com.obvomex.ObvoMex.api.exeption.RestError

import org.json.JSONObject

class UserListResponse : Response() {

    /**
     * Elements are UserResponse, not User, read from the "wrap_array" key.
     */
    @SerializedName("wrap_array")
    var users: List<UserResponse>? = null

    companion object {
        val PARSER: APIParsingModule<UserListResponse> =
            object : APIParsingModule<UserListResponse>() {
                override fun parse(
                    type: RequestType?,
                    `object`: JSONObject?,
                    e: RestError?
                ): UserListResponse {
                    // Passing UserListResponse::class.java selects the target type; the cast
                    // throws ClassCastException if another type comes back.
                    return parseGsonWrappedArray(
                        `object`,
                        e,
                        UserListResponse::class.java
                    ) as UserListResponse
                }
            }
    }
}
