/*
 * Gson-mapped poll configuration that nests its choices as PollOption entries; the last three
 * properties have no SerializedName, so Gson matches them by their snake_case property names as
 * written.
 */
package com.obvomex.ObvoMex.api.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, giving Kotlin a no-argument constructor for Gson to build from.
 */
data class PollSettings(

	@SerializedName("maximum_responses_allowed") var maximumResponsesAllowed: Int? = null,
	@SerializedName("closing_datetime") var closingDatetime: String? = null,
	@SerializedName("display_votes") var displayVotes: Boolean? = null,
	@SerializedName("poll_closing_text") var pollClosingText: String? = null,
	@SerializedName("display_results_without_voting") var displayResultsWithoutVoting: Boolean? = null,
	@SerializedName("vote_editable") var voteEditable: Boolean? = null,
	@SerializedName("votes_count") var votesCount: Int? = null,
	@SerializedName("poll_options") var pollOptions: List<PollOption>? = null,
	var closing_days: Int? = null,
	var display_results_after_user_votes: Boolean? = null,
	var display_results_after_poll_closes: Boolean? = null

)
