/*
 * Handles a tap on one poll option in the thread detail and ignores taps once the poll is closed.
 * The outcome depends on whether this option is already picked, the response limit, and whether
 * votes are editable: it either re-votes, replaces a single vote, refuses with a snackbar, or
 * casts a normal vote. Each accepted path calls the holder's vote API, then copies the server's
 * options and votes into the holder and redraws the options.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.view.View
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.PollOption
import com.obvomex.ObvoMex.api.model.response.PollSettings

internal class ThreadDetailOptionClickListener(
    private val option: PollOption,
    private val holder: CommentAdapter.ThreadDetailTypeViewHolder,
    private val isPollClosed: Boolean,
    private val pollSettings: PollSettings,
    private val maximumResponsesAllowed: Int,
    private val voteEditable: Boolean

    ) : View.OnClickListener {
    override fun onClick(v: View) {
        if (isPollClosed) return

        // The option id comes from the view's tag, which must hold an Int.
        val optionId = v.tag as Int
        val alreadyVoted = option.votedByCurrentUser == true

        if (alreadyVoted) {
            if (voteEditable) {
                // Vote again on an option the user already voted for
                holder.callVoteApi(optionId) { response ->
                    holder.updatePollOptions(
                        response.pollOptions,
                        response.userVotes,
                        response.displayVotes
                    )


                    holder.refreshPollOptionsUI()
                }
            } else {
                // User cannot unvote
                holder.setSnackbarText(
                    holder.adapter.context!!.getString(R.string.poll_not_editable)
                )
            }

        } else {
            // Count current votes
            val totalVotes = pollSettings.pollOptions?.sumOf { holder.toInt(it.votedByCurrentUser) } ?: 0

            // A limit of 0 means unlimited. With limit 2 and two picks, a third is refused; with
            // limit 1 and one pick, editable votes take the replace path.
            if (maximumResponsesAllowed != 0 && totalVotes >= maximumResponsesAllowed) {

                // Allow single replace case
                if (maximumResponsesAllowed == 1 && voteEditable) {

                    holder.callVoteApi(optionId) { response ->
                        pollSettings.pollOptions?.forEach {
                            // Marks only the tapped option as voted locally before the server data
                            // is applied.
                            it.votedByCurrentUser = it.id == optionId
                        }
                        holder.updatePollOptions(
                            response.pollOptions,
                            response.userVotes,
                            response.displayVotes
                        )

                        holder.refreshPollOptionsUI()
                    }

                } else {
                    holder.setSnackbarText(
                        holder.adapter.context!!.getString(R.string.poll_limit_reached)
                    )
                }

            } else {
                // Normal vote (within allowed limits)
                holder.callVoteApi(optionId) { response ->
                    holder.updatePollOptions(
                        response.pollOptions,
                        response.userVotes,
                        response.displayVotes
                    )

                    holder.refreshPollOptionsUI()
                }
            }
        }
    }

}
