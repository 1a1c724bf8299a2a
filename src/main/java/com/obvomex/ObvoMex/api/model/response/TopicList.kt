/*
 * Holds one topic as read from a JSON response, with each property bound by Gson's SerializedName
 * to its snake_case key. Counts arrive both as numbers and as display text, and topic_settings
 * nests a TopicSettings object.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so any key missing from the JSON leaves its
 * property null and callers must check before use.
 */
data class TopicList(
        @SerializedName("id") var id: Int? = null,
        @SerializedName("uuid") var uuid: String? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("slug") var slug: String? = null,
        @SerializedName("description") var description: String? = null,
        @SerializedName("hero_image_url") var heroImageUrl: String? = null,
        @SerializedName("position") var position: Int? = null,
        @SerializedName("threads_count") var threadsCount: Int? = null,
        @SerializedName("threads_count_text") var threadCountText: String? = null,
        @SerializedName("messages_count") var messagesCount: Int? = null,
        @SerializedName("messages_count_text") var msgCountText: String? = null,
        @SerializedName("last_activity_at") var lastActivityAt: String? = null,
        @SerializedName("title_color") var titleColor: String? = null,
        @SerializedName("cms_id") var cmsId: Int? = null,
        @SerializedName("topic_settings") var topicSettings: TopicSettings? = null
) : Response()
