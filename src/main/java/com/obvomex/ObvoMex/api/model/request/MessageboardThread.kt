/*
 * Mutable thread payload whose fields are all nullable and default to null, so callers set only
 * the options they need; with Gson's default settings, null fields are left out of the JSON.
 */
package com.obvomex.ObvoMex.api.model.request

import com.google.gson.annotations.SerializedName

data class MessageboardThread(
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("description")
        var description: String? = null,
        @SerializedName("thread_type")
        var threadType: String? = null,
        @SerializedName("maximum_responses_allowed")
        var maximumResponseAllowed: Int? = null,
        @SerializedName("closing_days")
        var closingDays: Int? = null,
        @SerializedName("display_votes")
        var displayVotes: Boolean? = null,
        @SerializedName("display_results_without_voting")
        var displayResultsWithoutVoting: Boolean? = null,
        @SerializedName("vote_editable")
        var voteEditable: Boolean? = null,
        @SerializedName("poll_options_attributes")
        var pollOptionsAttributes: List<PollOptionAttributes>? = null
)
