/*
 * Gson model with a user's full name and image, both nullable.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

data class UserResponse(
    @SerializedName("full_name")
    var fullName: String? = null,
    @SerializedName("user_image")
    var userImage: String? = null,
)
