/*
 * Holds one comment record parsed from JSON by Gson, with each property mapped to a snake_case key
 * through @SerializedName.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use. When a key is missing from the JSON, its property keeps its default: null for most, but a
 * fresh User() for user. An explicit JSON null still sets user to null.
 */
data class ParentComment(
    @SerializedName("_id")
    var id: String? = null,
    @SerializedName("own_message")
    var ownMsg: Boolean? = null,
    @SerializedName("text")
    var text: String? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("comment_image_url")
    var commImgUrl: String? = null,
    @SerializedName("thread_uuid")
    var threadUuid: String? = null,
    @SerializedName("messageable_type")
    var messageableType: String? = null,
    @SerializedName("total_comments")
    var totalComments: String? = null,
    @SerializedName("parent_uuid")
    var parentUuid: String? = null,
    @SerializedName("user_id")
    var userId: Int? = null,
    @SerializedName("liked")
    var liked: Boolean? = null,
    @SerializedName("liked_scope")
    var likedScope: String? = null,
    @SerializedName("user")
    var user: User? = User(),
    @SerializedName("is_removed")
    var isRemoved: Boolean? = null,
    @SerializedName("created_at")
    var createdAt: String? = null,
    @SerializedName("updated_at")
    var updatedAt: String? = null
) {
}
