/*
 * Closes the progress dialog once the vote API replies. It then shows the activity's error when
 * restError is set, or casts the reply to PollVoteResponse and hands it to onSuccess. The context
 * must be a TempCommentActivity.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import com.obvomex.ObvoMex.api.model.response.PollVoteResponse
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity
import com.obvomex.ObvoMex.utils.OnResultListener

class VoteApiResultListener(
    private val activityContext: Context,
    private val onSuccess: (PollVoteResponse) -> Unit
) : OnResultListener<Response> {

    override fun onResult(response: Response) {
        val activity = activityContext as TempCommentActivity
        activity.dismissProgressDialog()

        if (response.restError != null) {
            activity.showResponseError(response)
        } else {
            val voteResponse = response as PollVoteResponse
            onSuccess(voteResponse)
        }
    }
}
