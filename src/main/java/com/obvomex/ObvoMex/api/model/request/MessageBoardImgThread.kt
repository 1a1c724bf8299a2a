/*
 * Image-thread payload whose fields Gson maps to snake_case keys; unlike MessageboardThread, all
 * four fields are non-null, immutable and must be given at construction.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.model.response.Response

data class MessageBoardImgThread(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("thread_type") val threadType: String,
    @SerializedName("thread_image_attributes") val threadImageAttributes: ThreadImageAttributes
): Response()
