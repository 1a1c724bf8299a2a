/*
 * Gson-annotated request body for a message board thread or poll, mapping each Kotlin property to
 * a snake_case JSON key; all properties are nullable and default to null except the last.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class MessageboardThreadd(
    @SerializedName("title")
    var title: String?=null,
    @SerializedName("description")
    var description: String ?=null,
    @SerializedName("thread_type")
    var threadType: String?=null,
    @SerializedName("maximum_responses_allowed")
    var maximumResponseAllowed: Int?=null,
    @SerializedName("closing_days")
    var closingDays: Int?=null,
    @SerializedName("display_votes")
    var displayVotes: Boolean?=null,
    @SerializedName("display_results_without_voting")
    var displayResultsWithoutVoting: Boolean?=null,
    @SerializedName("vote_editable")
    var voteEditable: Boolean?=null,
    @SerializedName("poll_options_attributes")
    var pollOptionsAttributes: List<PollOptionAttribute>?=null,
    @SerializedName("remove_thread_image")
    var removeThreadImage: Int?=1
)
