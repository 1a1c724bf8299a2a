/*
 * Carries per-topic flags and an optional NewsFeedItem card, nested in TopicList under
 * topic_settings, with every property null when its key is absent.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem

data class TopicSettings(
        @SerializedName("feed_item_id") var feedItemId: Int? = null,
        @SerializedName("enabled") var enabled: Boolean? = null,
        @SerializedName("premium") var premium: Boolean? = null,
        @SerializedName("unlocked") var unlocked: Boolean? = null,
        @SerializedName("card") var card: NewsFeedItem? = null
) : Response()
