/*
 * Describes one pinned thread from an API response; Gson fills each property from the JSON key
 * named in its annotation. As a Serializable object, it can be written with Java object
 * serialization, which succeeds only if its topic and user objects are serializable too.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor that Gson uses. Keys
 * missing from the JSON keep these defaults, which leaves topic and user as empty objects rather
 * than null, but an explicit JSON null still overwrites them. Counts and timestamps are kept as
 * strings, so any numeric or date use needs parsing.
 */
data class PinnedThreads(
    @SerializedName("_id")
    var id: String? = null,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("slug")
    var slug: String? = null,

    @SerializedName("description")
    var description: String? = null,

    @SerializedName("thread_image_url")
    var threadImg: String? = null,

    @SerializedName("thread_type")
    var threadType: String? = null,

    @SerializedName("active")
    var active: Boolean? = null,

    @SerializedName("topic")
    var topic: TopicThread? = TopicThread(),

    @SerializedName("user")
    var user: ThreadUser? = ThreadUser(),

    @SerializedName("views_count")
    var viewsCount: String? = null,

    @SerializedName("likes_count")
    var likesCount: String? = null,

    @SerializedName("comments_count")
    var commentsCount: String? = null,

    @SerializedName("shares_count")
    var sharesCount: String? = null,

    @SerializedName("votes_count")
    var votesCount: String? = null,

    @SerializedName("pinned")
    var pinned: Boolean? = null,

    @SerializedName("maximum_responses_allowed")
    var maximumResponsesAllowed: String? = null,

    @SerializedName("vote_editable")
    var voteEditable: Boolean? = null,

    @SerializedName("display_votes")
    var displayVotes: Boolean? = null,

    @SerializedName("display_results_without_voting")
    var displayResultsWithoutVoting: Boolean? = null,

    @SerializedName("closing_datetime")
    var closingDatetime: String? = null,

    @SerializedName("last_activity_type")
    var lastActivityType: String? = null,

    @SerializedName("last_activity_at")
    var lastActivityAt: String? = null,

    @SerializedName("created_at")
    var createdAt: String? = null,

    @SerializedName("updated_at")
    var updatedAt: String? = null,

    @SerializedName("bookmarked")
    var bookmarked: Boolean? = null,

    @SerializedName("liked")
    var liked: Boolean? = null,

    @SerializedName("share_url")
    var shareUrl: String? = null
    ) : Serializable {

    }
