/*
 * Handles a tap on the thread header's icon, working through the adapter reached from the view
 * holder. If the session's main user has the same username as the thread's author, it packs the
 * thread's fields into a bundle and opens CreateThreadActivity for a result. For poll threads, the
 * bundle also gets the poll options and settings. Otherwise it flips the adapter's isBookmarked
 * flag, swaps the icon and calls setBookmarks with the new state as a string.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.PollOptionData
import com.obvomex.ObvoMex.ui.activity.MsgBoard.CreateThreadActivity
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity
import com.obvomex.ObvoMex.utils.AppUtils

// Opens the thread editor for the thread's owner, otherwise toggles the bookmark
internal class BookmarkClickListener(private val holder: CommentAdapter.ThreadDetailTypeViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.adapter.apply {
            // A null thread user makes the right side null, so a non-null main username goes to
            // the bookmark branch. If both usernames are null, they compare equal and the editor
            // opens.
            if (AppSession.getInstance().mainUser.username == threadDetail.user?.username) {
                val intent = Intent(context, CreateThreadActivity::class.java)
                val bundle = Bundle().apply {
                    putBoolean(context.getString(R.string.is_edit), true)
                    putString(context.getString(R.string.thread_titlee), threadDetail.title)
                    putString(context.getString(R.string.thread_desc), threadDetail.description)
                    putString(context.getString(R.string.thread_image), threadDetail.threadImageUrl)
                    putString(context.getString(R.string.thread_type), threadDetail.threadType)
                    putString(context.getString(R.string.thread_slug), threadDetail.slug)
                    // The type is compared ignoring case; any other thread type sends only the
                    // plain thread fields above.
                    if (threadDetail.threadType.equals(context.getString(R.string.poll_thread_type), true)) {
                        val pollFilterList = pollSettings?.pollOptions
                        val pollData = arrayListOf<PollOptionData>()
                        // Options come from the adapter's pollSettings, and any option with a null
                        // title or id is dropped. If pollSettings is null, an empty list is still
                        // stored below.
                        pollFilterList?.forEach { pollOptions ->
                            val title = pollOptions.title
                            val id = pollOptions.id
                            if (title != null && id != null) {
                                pollData.add(
                                    PollOptionData(
                                        id,
                                        title
                                    )
                                )
                            }
                        }
                        // Inside this block, this is the thread's possibly null poll settings,
                        // while the put calls still reach the bundle. Each missing value falls
                        // back to 0 or false.
                        threadDetail.pollSettings.apply {
                            putInt(
                                context.getString(R.string.maximum_response_allowed),
                                this?.maximumResponsesAllowed ?: 0
                            )
                            putBoolean(
                                context.getString(R.string.vote_editable),
                                this?.voteEditable ?: false
                            )
                            putBoolean(
                                context.getString(R.string.display_results_without_voting),
                                this?.displayResultsWithoutVoting ?: false
                            )
                            putBoolean(
                                context.getString(R.string.display_results_after_user_votes),
                                this?.display_results_after_user_votes ?: false
                            )
                            putBoolean(
                                context.getString(R.string.display_results_after_poll_closes),
                                this?.display_results_after_poll_closes ?: false
                            )
                            putSerializable(
                                context.getString(R.string.poll_options_list),
                                pollData
                            )
                            putInt(context.getString(R.string.closing_date_time), this?.closing_days ?: 0)
                        }
                    }
                }
                // The whole bundle travels as one extra. The cast below throws ClassCastException
                // unless the adapter's context is a TempCommentActivity.
                intent.putExtra(context.getString(R.string.thread_detail_bundle), bundle)
                (context as TempCommentActivity).startActivityForResult(intent, 12)
            } else {
                // A null isBookmarked counts as not bookmarked, so that tap bookmarks.
                if (isBookmarked == true) {
                    holder.ivBinPIn.setImageResource(R.drawable.ic_bookmark)
                    isBookmarked = false
                    // Icon and flag change before setBookmarks runs; topicSlug must be non-null
                    // here or the !! throws.
                    setBookmarks(topicSlug!!, threadSlug, "false", holder.ivBinPIn)
                } else {
                    val drawable = VectorDrawableCompat.create(
                        context.resources, R.drawable.ic_bookmark_new, null
                    )
                    // If the vector can't be created, the icon stays as it was, but the flag and
                    // the request below still go ahead.
                    if (drawable != null) {
                        var wrapDrawable: Drawable = drawable
                        // The drawable is wrapped so DrawableCompat can tint it with the primary
                        // color.
                        wrapDrawable = DrawableCompat.wrap(wrapDrawable)
                        DrawableCompat.setTint(
                            wrapDrawable,
                            AppUtils.getObvomexPrimaryColorCms(context)
                        )
                        holder.ivBinPIn.setImageDrawable(wrapDrawable)
                    }
                    isBookmarked = true
                    setBookmarks(topicSlug!!, threadSlug, "true", holder.ivBinPIn)
                }
            }
        }
    }
}
