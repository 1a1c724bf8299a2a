/*
 * Has the same four keys as MessageBoardImgThread, but the nested thread_image_attributes value is
 * typed ThreadImageAttribute, not ThreadImageAttributes; all fields are required and read-only.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.model.response.Response

data class MessageBoardImgThreadd(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("thread_type") val threadType: String,
    @SerializedName("thread_image_attributes") val threadImageAttributes: ThreadImageAttribute
): Response()
