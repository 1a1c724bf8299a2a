/*
 * Shows the reaction popup on a long press of a comment's react button and applies the chosen
 * reaction. The button icon is swapped right away. Choosing the reaction whose icon was already
 * shown clears the reaction. Any other listed choice is written into the row's commentList entry,
 * the row is redrawn, and commentLikeApi sends the new scope. As elsewhere in this adapter, the
 * commentList index is the adapter position minus one.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.enums.LikeType
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter.CommentViewHolder
import com.obvomex.ObvoMex.utils.AppUtils

class CommentLongClickListener(private val holder: CommentViewHolder, private val comment: Threads) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // The popup is anchored to the react button. Everything in the callback runs later, when
        // the user picks an emoji.
        AppUtils.showLikePopup(holder.adapter.context, holder.btnCommReact, object : OnEmojiLikeSelectedListener {
            override fun onLikeSelected(type: LikeType?) {
                // A null type leaves iconRes null, so that popup result is ignored entirely.
                val iconRes = type?.iconRes
                // Taken before the swap below, so the previous icon is still available for the
                // comparison.
                val drawableOld: Drawable? = holder.btnCommReact.compoundDrawables[0] // Assuming the drawable is set on the left
                if (iconRes != null) {
                    holder.btnCommReact.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
                    // The same icon as before means the user picked the reaction already applied,
                    // which acts as an undo: the icon returns to ic_comm_like and the API is sent
                    // "false" with no scope.
                    if (AppUtils.isDrawableEqual(drawableOld, ContextCompat.getDrawable(holder.adapter.context, iconRes))) {
                        // Read when the choice is made rather than at the long press, and
                        // NO_POSITION skips the update.
                        val adapterPosition = holder.adapterPosition
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            val newDrawable = ContextCompat.getDrawable(holder.adapter.context, R.drawable.ic_comm_like)
                            holder.btnCommReact.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null)
                            holder.adapter.commentList[adapterPosition - 1].liked = false
                            holder.adapter.commentList[adapterPosition - 1].likedScope = null
                            holder.adapter.notifyItemChanged(adapterPosition)
                            holder.commentLikeApi(comment, holder.btnCommReact, "false", null)
                        }
                    } else {
                        // Maps the popup's typeName to the scope string that is stored and sent.
                        // Most names pass through unchanged, but "surprise" becomes "lovesmile"
                        // and "like_scope" becomes "thumb". A typeName not listed here updates
                        // only the icon, with no list or API change.
                        when (type?.typeName) {
                            "smile" -> {
                                val adapterPosition = holder.adapterPosition
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    holder.adapter.commentList[adapterPosition - 1].liked = true
                                    holder.adapter.commentList[adapterPosition - 1].likedScope = "smile"
                                    // notifyItemChanged makes the adapter rebind this row from the
                                    // updated entry before the request is sent.
                                    holder.adapter.notifyItemChanged(adapterPosition)
                                    holder.commentLikeApi(comment, holder.btnCommReact, "true", "smile") // Handle smile reaction
                                }
                            }
                            "heart" -> {
                                val adapterPosition = holder.adapterPosition
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    holder.adapter.commentList[adapterPosition - 1].liked = true
                                    holder.adapter.commentList[adapterPosition - 1].likedScope = "heart"
                                    holder.adapter.notifyItemChanged(adapterPosition)
                                    holder.commentLikeApi(comment, holder.btnCommReact, "true", "heart") // Handle heart reaction
                                }
                            }
                            "surprise" -> {
                                val adapterPosition = holder.adapterPosition
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    holder.adapter.commentList[adapterPosition - 1].liked = true
                                    holder.adapter.commentList[adapterPosition - 1].likedScope = "lovesmile"
                                    holder.adapter.notifyItemChanged(adapterPosition)
                                    holder.commentLikeApi(comment, holder.btnCommReact, "true", "lovesmile") // Handle lovesmile reaction
                                }
                            }
                            "angry" -> {
                                val adapterPosition = holder.adapterPosition
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    holder.adapter.commentList[adapterPosition - 1].liked = true
                                    holder.adapter.commentList[adapterPosition - 1].likedScope = "angry"
                                    holder.adapter.notifyItemChanged(adapterPosition)
                                    holder.commentLikeApi(comment, holder.btnCommReact, "true", "angry") // Handle angry reaction
                                }
                            }
                            "sad" -> {
                                val adapterPosition = holder.adapterPosition
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    holder.adapter.commentList[adapterPosition - 1].liked = true
                                    holder.adapter.commentList[adapterPosition - 1].likedScope = "sad"
                                    holder.adapter.notifyItemChanged(adapterPosition)
                                    holder.commentLikeApi(comment, holder.btnCommReact, "true", "sad") // Handle sad reaction
                                }
                            }
                            "like_scope" -> {
                                val adapterPosition = holder.adapterPosition
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    holder.adapter.commentList[adapterPosition - 1].liked = true
                                    // The thumb scope matches what a plain tap sets in
                                    // CommentLikeToggleListener, so both paths store the same
                                    // value.
                                    holder.adapter.commentList[adapterPosition - 1].likedScope = "thumb"
                                    holder.adapter.notifyItemChanged(adapterPosition)
                                    holder.commentLikeApi(comment, holder.btnCommReact, "true", "thumb") // Handle thumb reaction
                                }
                            }
                        }
                    }
                }
            }
        })
        // Returning true marks the long press as consumed, so Android does not also treat it as a
        // click.
        return true
    }
}
