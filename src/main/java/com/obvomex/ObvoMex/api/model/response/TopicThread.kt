/*
 * Gson-mapped topic thread from the API; every field is nullable and defaults to null, so absent
 * JSON keys stay null. Serializable requires any non-null topicSettings to be serializable too.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TopicThread(
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("title_color")
    var titleColor: String? = null,
    @SerializedName("slug")
    var slug: String? = null,
    @SerializedName("hero_image_url")
    var threadImageUrl: String? = null,
    @SerializedName("topic_settings")
    var topicSettings: TopicSettings? = null

): Serializable {}
