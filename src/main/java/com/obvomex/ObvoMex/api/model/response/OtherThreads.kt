/*
 * Holds one discussion thread as decoded from a JSON response. Each property's
 * @field:SerializedName names the snake_case key that Gson reads into the backing field, so a
 * Kotlin property can be renamed safely, but changing an annotation string breaks the mapping.
 * Implementing Serializable lets an instance be written with Java serialization.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every property is nullable, so a missing key leaves its default. Because all parameters have
 * defaults, Kotlin emits a no-argument constructor, so an absent topic or user keeps its empty
 * TopicThread or ThreadUser object, while a JSON null still sets it to null. Counts and timestamps
 * are kept as strings, not numbers or dates, so callers must parse them.
 */
data class OtherThreads(

    @field:SerializedName("_id")
    var id: String? = null,

    @field:SerializedName("title")
    var title: String? = null,

    @field:SerializedName("slug")
    var slug: String? = null,

    @field:SerializedName("description")
    var description: String? = null,

    @field:SerializedName("thread_image_url")
    var threadImg: String? = null,

    @field:SerializedName("thread_type")
    var threadType: String? = null,

    @field:SerializedName("active")
    var active: Boolean? = null,

    @field:SerializedName("searched_on")
    var searchedOn: String? = null,

    @field:SerializedName("topic")
    var topic: TopicThread? = TopicThread(),

    @field:SerializedName("user")
    var user: ThreadUser? = ThreadUser(),

    @field:SerializedName("views_count")
    var viewsCount: String? = null,

    @field:SerializedName("likes_count")
    var likesCount: String? = null,

    @field:SerializedName("comments_count")
    var commentsCount: String? = null,

    @field:SerializedName("shares_count")
    var sharesCount: String? = null,

    @field:SerializedName("votes_count")
    var votesCount: String? = null,

    @field:SerializedName("pinned")
    var pinned: Boolean? = null,

    @field:SerializedName("maximum_responses_allowed")
    var maximumResponsesAllowed: String? = null,

    @field:SerializedName("vote_editable")
    var voteEditable: Boolean? = null,

    @field:SerializedName("display_votes")
    var displayVotes: Boolean? = null,

    @field:SerializedName("display_results_without_voting")
    var displayResultsWithoutVoting: Boolean? = null,

    @field:SerializedName("closing_datetime")
    var closingDatetime: String? = null,

    @field:SerializedName("last_activity_type")
    var lastActivityType: String? = null,

    @field:SerializedName("last_activity_at")
    var lastActivityAt: String? = null,

    @field:SerializedName("created_at")
    var createdAt: String? = null,

    @field:SerializedName("updated_at")
    var updatedAt: String? = null,

    @field:SerializedName("bookmarked")
    var bookmarked: Boolean? = null,

    @field:SerializedName("liked")
    var liked: Boolean? = null,

    @field:SerializedName("share_url")
    var shareUrl: String? = null,

    ) : Serializable
