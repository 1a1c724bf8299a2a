/*
 * Same shape as ThreadImageAttribute: one required image string under "image".
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class ThreadImageAttributes(
    @SerializedName("image")
    val image: String
)
