/*
 * Like PollOptionAttribute but with only a required title and no id.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class PollOptionAttributes(
    @SerializedName("title")
    var title: String
)
