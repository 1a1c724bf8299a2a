/*
 * Holds one topic from the API; Gson fills each nullable property from the JSON key named in its
 * annotation and leaves it null when that key is absent.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

data class Topic(

    @SerializedName("_id")
    var id: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("title_color")
    var titleColor: String? = null,

    @SerializedName("hero_image_url")
    var heroImgUrl: String? = null,

    @SerializedName("mobile_background_image_url")
    var topicImgUrl: String? = null
)
