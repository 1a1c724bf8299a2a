/*
 * Poll option entry for JSON: title is required, while id may be null.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class PollOptionAttribute(
    @SerializedName("title")
    var title: String,
    @SerializedName("id")
    var id: Int?
)
