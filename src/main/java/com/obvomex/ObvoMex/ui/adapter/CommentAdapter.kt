/*
 * Drives a RecyclerView that shows one thread detail header followed by the thread's comments, and
 * runs the thread's network actions through RestContext. Adapter position 0 is always the header,
 * built by ThreadDetailTypeViewHolder, and position n shows commentList[n - 1] in a
 * CommentViewHolder. Both holders hand themselves to click listener objects and call back into
 * adapter methods. Results are written into the shared threadDetail and pollSettings objects and
 * into adapter fields such as isLike, isBookmarked and shareCount, which the next bind reads. The
 * header holder must be created before any comment is bound, because its init fills mainUserId and
 * topicSlug, and most actions cast context to BaseActivity or TempCommentActivity.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.BookmarkResponse
import com.obvomex.ObvoMex.api.model.response.DeleteCommentResponse
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.LikeResponse
import com.obvomex.ObvoMex.api.model.response.PollOption
import com.obvomex.ObvoMex.api.model.response.PollSettings
import com.obvomex.ObvoMex.api.model.response.PollVoteOption
import com.obvomex.ObvoMex.api.model.response.PollVoteResponse
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import com.obvomex.ObvoMex.api.model.response.ThreadDeleteResponse
import com.obvomex.ObvoMex.api.model.response.ThreadDetailResponse
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.enums.LikeType
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.ResizeCommentTransform
import com.obvomex.ObvoMex.ui.ResizeTransform
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.DialogActivity
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref

import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.roundToInt

/**
 * commentList holds only comments, while the header row comes from threadDetail, so the row count
 * is always one more than the list size. rvComment is used to scroll to a highlighted row and to
 * register each comment holder's scroll listener. onLoadMore is the only constructor callback this
 * class invokes directly. The other lambdas are public, and listener objects can reach them
 * through each holder's adapter property.
 */
class CommentAdapter(
    internal var context: Context,
    internal var threadSlug: String,
    internal var threadDetail: ThreadDetailResponse,
    internal var commentList: ArrayList<Threads>,
    internal var pollSettings: PollSettings?,
    internal var totalComments: String?,
    var savedSortOrder: String,
    internal var rvComment: RecyclerView?,
    private val onLoadMore: () -> Unit, // callback for pagination
    val setSortOrder: (String) -> Unit, // callback for setting sort order
    val removeDuplicateComments: (Threads) -> Unit,
    val replyClick: (Threads) -> Unit // callback for reply click
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder: 0 is the
     * header and 1 is a comment row.
     */
    private var VIEW_TYPE_ITEM_DETAIL = 0
    private val VIEW_TYPE_ITEM_COMMENT = 1
    /**
     * Holds the result of the last thread delete. reportComment also stores its result in this
     * same field.
     */
    private var threadDelete: ThreadDeleteResponse? = null
    /**
     * Holds the result of the last reportThread call.
     */
    private var reportResponse: ThreadDeleteResponse? = null
    /**
     * Formatted share label, for example "12" followed by a space and the text_Shares string.
     * setThreadStatsData recomputes it from threadDetail.sharesCount on every header bind.
     */
    private var shareCount: String? = null
    /**
     * Tracks whether the user has reacted to the thread. The header bind copies threadDetail.liked
     * here when a likedScope exists and sets false otherwise. handleLike reads it to choose
     * between sending a reaction and clearing one, and a null value takes the clearing path.
     */
    private var isLike: Boolean? = null

     /**
      * Adapter position of the comment row to tint. Each comment holder compares it with its own
      * position in bind, and null means no row is tinted. Position 1 is the first comment because
      * row 0 is the header.
      */
     var highlightedPosition: Int? = null
     val highlightDurationMillis: Long = 5000L // 5 seconds

    // We use two different ViewHolders for the two types of items
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the header code inflates a comment row.
        return if (viewType == VIEW_TYPE_ITEM_DETAIL) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_detail, parent, false)
            ThreadDetailTypeViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_comments, parent, false)
            CommentViewHolder(view)
        }
    }

    /**
     * The header always receives the adapter's current threadDetail, commentList and pollSettings.
     * Changes that API callbacks make to those objects therefore appear after any
     * notifyDataSetChanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ThreadDetailTypeViewHolder -> {
                holder.bind(threadDetail, commentList, pollSettings)
            }

            is CommentViewHolder -> {
                // This guards the index below, because position - 1 only points into commentList
                // while the list has entries.
                if (commentList.isEmpty()) {
                    holder.itemView.visibility = View.GONE
                } else {
                    // Subtract 1 for the header row
                    val comment = commentList[position - 1]
                    holder.bind(comment)
                }
            }
        }
        // Load more when reaching the end of the list
        if (commentList.isNotEmpty() && position == commentList.size) {
            // This fires when the bound adapter position equals commentList.size. Because of
            // the header offset, that row holds the last comment. With 10 comments it fires
            // while binding row 10 (commentList[9]). With no comments it never fires.
            onLoadMore()
        }
    }
    /**
     * Set by isBookmark while the header binds, and put back by setBookmarks when a bookmark
     * request fails. It stays null until the header has been bound once.
     */
    internal var isBookmarked: Boolean? = null

    var isScrolling: Boolean = false
    var deleteCommResponse: DeleteCommentResponse? = null
    var fetchedComment: Threads? = null
    /**
     * Id of the signed-in user, assigned only in the header holder's init. Comment binding
     * compares it with comment authors, so reading it before any header holder exists throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mainUserId: String
    /**
     * Read from SharedPref in the header holder's init and sent with the thread delete request in
     * performDeleteOperation.
     */
    var topicSlug: String? = null

    // The total number of items is the one thread detail + the number of comments
    override fun getItemCount(): Int {
        // For example, 10 comments give 11 rows at positions 0 to 10, and an empty list still
        // gives the single header row.
        return commentList.size + 1
    }

    // Function to decide which view type to use for a given position
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            // The first item (index 0) is always the thread detail
            VIEW_TYPE_ITEM_DETAIL
        } else {
            // All subsequent items are comments
            VIEW_TYPE_ITEM_COMMENT
        }
    }

    /**
     * Header row for the thread: title, author, stats, reaction button, bookmark or edit icon,
     * sort label and, for polls, one row built in code per option. Its click listeners receive
     * this holder and reach shared state through the adapter property.
     */
    inner class ThreadDetailTypeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Lets listener objects that only hold this holder reach the outer adapter and its fields.
         */
        val adapter get() = this@CommentAdapter

        private var ivUser: ImageView = itemView.findViewById(R.id.img_detail)
        private var ivDp: ImageView = itemView.findViewById(R.id.iv_dp)
        /**
         * A single icon slot that shows either the bookmark state or the owner's edit icon, as
         * chosen by manageDeleteOrPin.
         */
        var ivBinPIn: ImageView = itemView.findViewById(R.id.iv_bin_pin)
        private var ivBck: ImageView = itemView.findViewById(R.id.iv_btn_back)
        /**
         * btnTvLike, tvLikeCnt and tvSortComm are public so listener objects given this holder can
         * update them.
         */
        var btnTvLike: TextView = itemView.findViewById(R.id.tv_like)
        private var btnTvShare: TextView = itemView.findViewById(R.id.tv_share)
        private var tvDesc: TextView = itemView.findViewById(R.id.tv_desc)
        private var tvReport: TextView = itemView.findViewById(R.id.tv_report)
        private var tvThreadTitle: TextView = itemView.findViewById(R.id.tv_thread_title)
        private var uName: TextView = itemView.findViewById(R.id.tv_uname)
        private var lblOn: TextView = itemView.findViewById(R.id.tv_lbl_on)
        private var tvCreatedOn: TextView = itemView.findViewById(R.id.tv_created_on)
        private var tvViewCnt: TextView = itemView.findViewById(R.id.view_count)
        var tvLikeCnt: TextView = itemView.findViewById(R.id.like_count)
        private var tvShareCnt: TextView = itemView.findViewById(R.id.share_cnt)
        private var tvCommentCnt: TextView = itemView.findViewById(R.id.comment_count)
        private var viewLineDivider: View = itemView.findViewById(R.id.view_line_divider)
        private var lblComment: TextView = itemView.findViewById(R.id.lbl_comments)
        var tvSortComm: TextView = itemView.findViewById(R.id.tv_sort_comm)
        /**
         * Shown only while commentList is empty.
         */
        private val tvNoComm: TextView = itemView.findViewById(R.id.tv_no_comm)

        //for poll
        private val pollOptionsContainer: LinearLayout =
            itemView.findViewById(R.id.ll_poll_options_container)
        private val tvPollClosing: TextView = itemView.findViewById(R.id.tv_poll_close)

        /**
         * Runs once per created header holder, not on each bind, and must run before any comment
         * row is bound.
         */
        init {
            mainUserId = AppSession.getInstance().mainUser._id
            topicSlug = SharedPref.getInstance(context).slugValue
        }

        /**
         * The pollSettings parameter is the adapter's own field, passed in by onBindViewHolder.
         * The poll rows built here and the vote helpers below therefore read and change the same
         * object.
         */
        fun bind(item: ThreadDetailResponse, commentList: ArrayList<Threads>, pollSettings: PollSettings?) {
            // Listeners are set again on each bind.
            setupListeners()

            if (commentList.isEmpty()) {
               tvNoComm.visibility = View.VISIBLE
            } else {
                tvNoComm.visibility = View.GONE
            }

            // Populate the thread data
            tvThreadTitle.text = item.title
            uName.text = item.user?.username
            lblOn.text = " on "
            tvCreatedOn.text = item.createdAt
            // Without an author id, neither the bin/pin icon nor the Delete/Report label is set
            // up.
            item.user?.id?.let { manageDeleteOrPin(it, ivBinPIn, tvReport) }
            item.description?.let { parseHtmlDesc(it, tvDesc) }
            // The thread image wins. The topic image is used only when threadImageUrl is null, and
            // with neither URL, ivUser keeps whatever it showed before.
            item.threadImageUrl?.let { setThreadImage(it, ivUser) }
                ?: item.topic?.topicImgUrl?.let { setThreadImage(it, ivUser) }
            setThreadStatsData(item, tvLikeCnt, tvViewCnt, tvCommentCnt, tvShareCnt)
            // A present likedScope means the user has reacted: the icon follows the scope and
            // isLike copies item.liked. Otherwise the plain heart is shown and isLike is false, so
            // the next tap sends a thumb reaction.
            item.likedScope?.let {
                isLike = item.liked
                setInitReaction(it, btnTvLike)
            } ?: run {
                isLike = false
                val likeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_like)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(
                    likeDrawable,
                    null,
                    null,
                    null
                )
            }

            // Any saved order other than "asc" is shown as newest first.
            if (savedSortOrder == "asc") {
                tvSortComm.text = "Displaying Oldest"
                tvSortComm.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_sort_asc),
                    null,
                    null,
                    null
                )
            } else {
                tvSortComm.text = "Displaying Newest"
                tvSortComm.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(context, R.drawable.ic_sort_desc),
                    null,
                    null,
                    null)
            }

            // Loads the author's avatar with a placeholder. A null avatarThumb leaves only the
            // placeholder.
            Glide.with(context)
                .load(item.user?.avatarThumb)
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_img_placeholder))
                .into(ivDp)

            //for poll
            if (pollSettings != null) {
                pollOptionsContainer.visibility = View.VISIBLE
                // Rows are appended to the container below. Without clearing it first, each rebind
                // would add a second copy of every option.
                pollOptionsContainer.removeAllViews()

                // Only an explicit true makes votes editable. A null voteEditable counts as false.
                val isEditable = pollSettings.voteEditable == true
                // Computed once per bind. A poll whose closing time passes while the screen is
                // open keeps its enabled rows until the next bind.
                val isClosed = isPollClosed(pollSettings.closingDatetime)

                // Check for pollClosingText and set it to the TextView
                if (!pollSettings.pollClosingText.isNullOrEmpty()) {
                    tvPollClosing.visibility = View.VISIBLE // Make the TextView visible
                    tvPollClosing.text = pollSettings.pollClosingText // Set the text
                } else {
                    tvPollClosing.visibility = View.GONE // Hide the TextView if no text
                }

                // Each option becomes a horizontal row whose children are, in this order, the
                // title, the percentage text and the tick icon. refreshPollOptionsUI depends on
                // exactly that order. A null option list shows the container with no rows.
                pollSettings.pollOptions?.forEach { option ->
                    // Build horizontal LinearLayout for each option
                    val optionRow = LinearLayout(context).apply {
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            bottomMargin = context.resources.getDimensionPixelSize(R.dimen.button_bottum_margin)
                        }
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(
                            context.resources.getDimensionPixelSize(R.dimen.three_dp),
                            context.resources.getDimensionPixelSize(R.dimen.three_dp),
                            context.resources.getDimensionPixelSize(R.dimen.three_dp),
                            context.resources.getDimensionPixelSize(R.dimen.three_dp)
                        )

                        // Closed polls get dimmed, disabled rows. isClosed is also passed to the
                        // row's click listener.
                        alpha = if (isClosed) 0.6f else 1.0f
                        isEnabled = !isClosed
                    }

                    // TextView (option title)
                    val optionTitle = TextView(context).apply {
                        text = option.title
                        // Zero width with weight 1 makes the title take all the space that the
                        // percentage and tick do not need.
                        layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            1f // weight for left side
                        ).apply {
                            marginStart = context.resources.getDimensionPixelSize(R.dimen.item_margin_left_right)
                            marginEnd = context.resources.getDimensionPixelSize(R.dimen.edit_text_padding)
                        }
                        gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        setTextColor(ContextCompat.getColor(context, R.color.black_color))
                        isAllCaps = false
                    }

                    // ImageView (tick icon), initially hidden
                    val tickIcon = ImageView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            this.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                            marginEnd = context.resources.getDimensionPixelSize(R.dimen.item_margin_left_right)
                        }
                        setImageResource(R.drawable.ic_checkmark_overlay)
                        visibility = View.GONE // Initially hidden
                    }

                    // TextView for percentage display
                    val percentageText = TextView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        ).apply {
                            this.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                            marginEnd = context.resources.getDimensionPixelSize(R.dimen.item_margin_left_right)
                        }
                        setTextColor(ContextCompat.getColor(context, R.color.black_color))
                    }

                    // Add views to row: title on left, percentage in middle, tick on right
                    optionRow.addView(optionTitle)
                    optionRow.addView(percentageText)
                    optionRow.addView(tickIcon)

                    // Set visibility and background based on votedByCurrentUser
                    val isSelected = option.votedByCurrentUser ?: false
                    if (isSelected) {
                        tickIcon.visibility = View.VISIBLE
                    } else {
                        tickIcon.visibility = View.GONE
                    }
                    // When votes are displayed, updateButtonBackground replaces this background
                    // with a layered one.
                    optionRow.background = if (isSelected) {
                        ContextCompat.getDrawable(context, R.drawable.selected_rounded_button)
                    } else {
                        ContextCompat.getDrawable(context, R.drawable.rounded_button)
                    }

                    // The option id is kept in the tag so refreshPollOptionsUI can match the row
                    // back to its option after a vote.
                    optionRow.tag = option.id
                    // A maximum of 0 allows any number of options. At the limit only a
                    // single-choice poll whose votes may change moves the vote; any other tap
                    // shows the snackbar and changes nothing.
                    optionRow.setOnClickListener(ThreadDetailOptionClickListener(option, this, isClosed, pollSettings,
                        pollSettings.maximumResponsesAllowed ?: 0, isEditable))

                    // The percentage is always computed, but it is shown as text and drawn as a
                    // fill only when displayVotes is true. A null displayVotes counts as false.
                    val displayVotes = pollSettings.displayVotes ?: false
                    val percentage = calculateVotePercentage(option)
                    setButtonPercentageText(optionTitle, percentageText, option.title ?: "", percentage, displayVotes)
                    if (displayVotes) {
                        updateButtonBackground(optionRow, option.votedByCurrentUser == true, percentage)
                    }

                    // Add the option row to the container
                    pollOptionsContainer.addView(optionRow)
                }
            }
            else {
                pollOptionsContainer.visibility = View.GONE
            }
        }


        /**
         * Maps true to 1, and both false and null to 0.
         */
        fun toInt(b: Boolean?): Int {
            return when (b) {
                true -> 1
                false, null -> 0
            }
        }

        /**
         * Each listener object receives this holder. Because setupListeners runs on every bind,
         * the new objects replace any set earlier.
         */
        private fun setupListeners() {
            ivBck.setOnClickListener(BackClickListener(this))
            ivDp.setOnClickListener(ProfileAvatarClickListener(this))
            uName.setOnClickListener(ProfileClickListener(this))
            tvReport.setOnClickListener(DeleteOrReportClickListener(this))
            btnTvLike.setOnLongClickListener(LongPressLikeListener(this))
            btnTvLike.setOnClickListener(LikeClickListener(this))
            btnTvShare.setOnClickListener(ShareClickListener(this))

            // Discussion threads use this icon as their owner's edit entry point, which the
            // edit-access flag keeps for VIP users; the owner's edit and everyone's bookmark toggle
            // are BookmarkClickListener's.
            ivBinPIn.setOnClickListener {
                // vipNeeded is null when threadType is null, and that skips the VIP gate.
                val vipNeeded= threadDetail.threadType?.equals(context.getString(R.string.discussion_thread_type), ignoreCase = true)
                if (vipNeeded == true) {
                    // The VIP popup is shown only when the edit-gate flag is on and mainUser is
                    // present with isObvoMexVip false. A null mainUser makes the comparison false,
                    // so the editor opens.
                    if (AppUtils.isAccessToEditThreadToVip() == true && AppSession.getInstance().mainUser?.isObvoMexVip == false) {
                        DialogActivity.Builder(context).fragmentClass(
                            if (AppUtils.isNewSubscriptionEnable())
                                NewVipPopupFragment::class.java
                            else
                                BecomeVIPFragment::class.java
                        ).dimBackground(true).enableCloseButton(true)
                            .show()
                        return@setOnClickListener
                    }
                }
                // Reached for non-discussion threads and for discussion threads that pass the VIP
                // gate.
                BookmarkClickListener(this).onClick(it)
            }

            // Tapping the sort label is handled by SortClickListener, which receives this holder.
            tvSortComm.setOnClickListener(SortClickListener(this))
        }

        /**
         * Assumes the context is a TempCommentActivity; any other host throws ClassCastException.
         * The display width in pixels is read into displayMetrics and passed to ResizeTransform.
         */
        fun setThreadImage(url: String, iv: ImageView) {
            val displayMetrics = DisplayMetrics()
            (context as TempCommentActivity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels

            Picasso.with(context as TempCommentActivity)
                .load(url)
                .transform(ResizeTransform(width))
                .placeholder(R.drawable.ic_img_placeholder)
                .into(iv, object : Callback {
                    override fun onSuccess() {
                        ivUser.setPadding(0, 0, 0, 0) // to prevent internal padding
                    }

                    override fun onError() {
                    }
                })
        }

        // Calls the vote API
        fun callVoteApi(optionId: Int, onSuccess: (PollVoteResponse) -> Unit) {
            if (context is TempCommentActivity) {
                (context as TempCommentActivity).showProgressDialog(R.string.dialog_progress_title)
                RestContext.postPollVoteDetail(threadSlug, optionId, VoteApiResultListener(context, onSuccess))
            }
        }


        // Update pollSettings from vote response
        fun updatePollOptions(
            updatedOptions: List<PollVoteOption>?,
            votedOptionIds: List<Int>?,
            displayVotes: Boolean?
        ) {
            // Null inputs become an empty list or false. A response without voted ids therefore
            // clears every vote mark, and one without displayVotes hides the percentages.
            val localUpdatedOptions = updatedOptions ?: emptyList()
            val localVotedOptionIds = votedOptionIds ?: emptyList()
            val localDisplayVotes = displayVotes ?: false

            // First, reset all votedByCurrentUser to false
            pollSettings?.pollOptions?.forEach { it.votedByCurrentUser = false }
            pollSettings?.displayVotes = localDisplayVotes

            // Then, update options based on votedOptionIds and update votesCount from updatedOptions
            pollSettings?.pollOptions?.forEach { existingOption ->
                if (localVotedOptionIds.contains(existingOption.id)) {
                    existingOption.votedByCurrentUser = true
                }
                // Update votesCount directly from the updatedOptions list if available
                val matchingUpdatedOption = localUpdatedOptions.find { it.id == existingOption.id }
                if (matchingUpdatedOption != null) {
                    existingOption.votesCount = matchingUpdatedOption.votesCount
                }
            }
        }

        // Update the existing option views from pollSettings
        internal fun refreshPollOptionsUI() {
            val displayVotes = pollSettings?.displayVotes == true
            for (i in 0 until pollOptionsContainer.childCount) {
                // Children that are not LinearLayouts are skipped. The casts below assume bind's
                // child order of title, percentage text and tick icon.
                val optionRow = pollOptionsContainer.getChildAt(i) as? LinearLayout ?: continue
                val optionTitleTextView = optionRow.getChildAt(0) as TextView
                val percentageTextView = optionRow.getChildAt(1) as TextView
                val tickIconImageView = optionRow.getChildAt(2) as ImageView

                // The tag is read back as an Int, so it must be the option id stored by bind. If
                // no option has that id, option is null, and the row shows as unselected with 0%.
                val optionId = optionRow.tag as Int
                val option = pollSettings?.pollOptions?.find { it.id == optionId }
                val isSelected = option?.votedByCurrentUser == true

                // Show/hide tick icon
                if(isSelected) {
                    tickIconImageView.visibility = View.VISIBLE
                } else {
                    tickIconImageView.visibility = View.GONE
                }

                // Set background based on selection
                optionRow.background = if (isSelected) {
                    ContextCompat.getDrawable(context, R.drawable.selected_rounded_button)
                } else {
                    ContextCompat.getDrawable(context, R.drawable.rounded_button)
                }

                val percentage = calculateVotePercentage(option)
                setButtonPercentageText(optionTitleTextView, percentageTextView, option?.title ?: "", percentage, displayVotes)
                if (displayVotes) {
                    updateButtonBackground(optionRow, isSelected, percentage)
                }
            }
        }

        // Helper method to calculate vote percentage
        fun calculateVotePercentage(option: PollOption?): Double {
            // Calculate totalVotes dynamically from all poll options
            var totalVotes = 0
            pollSettings?.pollOptions?.forEach { pollOption ->
                totalVotes += pollOption.votesCount ?: 0
            }

            val optionVotes = option?.votesCount

            return if (totalVotes > 0 && optionVotes != null) {
                (optionVotes.toDouble() * 100 / totalVotes)
            } else {
                0.0
            }
        }

        // Helper method to set button text
        fun setButtonPercentageText(
            titleTextView: TextView,
            percentageTextView: TextView, // parameter for percentage
            optionTitle: String,
            percentage: Double,
            displayVotes: Boolean
        ) {
            titleTextView.text = optionTitle // Set the option title
            val percentageText = if (displayVotes) {
                // Formats with two decimals and a literal percent sign in the default locale. For
                // example, 75.0 becomes "(75.00%)", and in locales that use a decimal comma it
                // becomes "(75,00%)".
                String.format("(%.2f%%)", percentage)
            } else {
                "" // Empty string if votes are not displayed
            }
            percentageTextView.text = percentageText // Set the percentage text
        }


        // Helper method to update button background for visual feedback
        fun updateButtonBackground(button: LinearLayout, isSelected: Boolean, percentage: Double) {
            val context = button.context
            // Store original padding of the LinearLayout
            val originalPaddingLeft = button.paddingLeft
            val originalPaddingTop = button.paddingTop
            val originalPaddingRight = button.paddingRight
            val originalPaddingBottom = button.paddingBottom

            // Base background (e.g., selected_rounded_button or rounded_button drawable)
            val baseDrawable: Drawable? = if (isSelected) {
                ContextCompat.getDrawable(context, R.drawable.selected_rounded_button)
            } else {
                ContextCompat.getDrawable(context, R.drawable.rounded_button)
            }

            // Create a new GradientDrawable for the progress fill
            val progressFillDrawable = GradientDrawable()
            progressFillDrawable.shape = GradientDrawable.RECTANGLE
            progressFillDrawable.cornerRadius = context.resources.getDimension(R.dimen.member_price_size) // Set corner radius
            progressFillDrawable.setColor(ContextCompat.getColor(context, R.color.poll_option_progress_color)) // Set fill color

            // Inset the progress fill drawable to leave a border gap
            val inset = context.resources.getDimensionPixelSize(R.dimen.border_width) // Defines the gap for the border
            val insetProgressFillDrawable = InsetDrawable(progressFillDrawable, inset)

            // Use ClipDrawable to show a percentage of the insetProgressFillDrawable
            val clipDrawable = ClipDrawable(
                insetProgressFillDrawable,
                Gravity.START, // Fill from the start (left to right)
                ClipDrawable.HORIZONTAL // Orientation
            )
            // ClipDrawable levels run from 0 to 10000, so the percentage is multiplied by 100. For
            // example, 75.0 gives 7500, and 33.333 rounds to 3333.
            clipDrawable.level = (percentage * 100).roundToInt() // Level from 0 to 10000, for 0% to 100%

            // Base drawable below, progress fill on top
            val layers = arrayOf(baseDrawable, clipDrawable)
            val layerDrawable = LayerDrawable(layers)

            // Apply the combined drawable as the background
            button.background = layerDrawable
            // Restore original padding
            button.setPadding(originalPaddingLeft, originalPaddingTop, originalPaddingRight, originalPaddingBottom)
        }

        /**
         * Shows a short snackbar anchored to this header row. The snackbar's own text view is
         * looked up by id so longer messages can wrap to three lines.
         */
        fun setSnackbarText(msg: String) {
            val snackbar = Snackbar.make(itemView, msg, Snackbar.LENGTH_SHORT)
            val snackbarView = snackbar.view
            val textView = snackbarView.findViewById<TextView>(com.obvomex.ObvoMex.R.id.snackbar_text)
            textView.setMaxLines(3)
            snackbar.show()
        }

        /**
         * A poll counts as closed only once the current time is strictly after the closing time.
         * The pattern needs milliseconds and a literal Z, and the value is read as UTC. A value
         * without milliseconds fails to parse and, like null, leaves the poll open.
         */
        fun isPollClosed(closingIsoDate: String?): Boolean {
            if (closingIsoDate == null) return false
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
            format.timeZone = TimeZone.getTimeZone("UTC")
            return try {
                val date = format.parse(closingIsoDate)
                val now = Date()
                now.after(date)
            } catch (e: Exception) {
                false
            }
        }

    }
    /**
     * Position 1 is the first comment, since row 0 is the header. notifyDataSetChanged rebinds
     * every row so each comment holder compares its position with the new value. The tint stays
     * until highlightedPosition changes.
     */
    fun highlightTopComment() {
        highlightedPosition = 1
        notifyDataSetChanged()
        rvComment?.smoothScrollToPosition(1) // Also ensure we scroll
    }

    /**
     * Follows the same rule as the header holder's isPollClosed. manageDeleteOrPin, an adapter
     * method, uses this copy.
     */
    fun isPollClosed(closingIsoDate: String?): Boolean {
        if (closingIsoDate == null) return false
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        return try {
            val date = format.parse(closingIsoDate)
            val now = Date()
            now.after(date)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Does nothing when there is no mainUser. When profile access is limited to VIP users and the
     * current user is not VIP, the subscription popup opens instead. Otherwise the thread author's
     * id is put in a GuestUser bundle and the profile opens.
     */
    fun goToProfile(threadDetail: ThreadDetailResponse) {
        AppSession.getInstance().mainUser?.let {
            if (AppUtils.isAccessToUserProfileToVip() && !it.isObvoMexVip) {
                DialogActivity.Builder(context)
                    .fragmentClass(
                        if (AppUtils.isNewSubscriptionEnable())
                            NewVipPopupFragment::class.java
                        else
                            BecomeVIPFragment::class.java
                    ).dimBackground(true).enableCloseButton(true)
                    .show()
            } else {
                ApplicationPager.openProfile(
                    context,
                    GuestUser().apply { _id = threadDetail.user?.id }.toBundle()
                )
            }
        }
    }

    /**
     * Uses the same gating as goToProfile but takes a comment author's id, which may be null.
     */
    fun gotToProfileViaComment(userId: String?) {
        AppSession.getInstance().mainUser?.let {
            if (AppUtils.isAccessToUserProfileToVip() && !it.isObvoMexVip) {
                DialogActivity.Builder(context)
                    .fragmentClass(
                        if (AppUtils.isNewSubscriptionEnable())
                            NewVipPopupFragment::class.java
                        else
                            BecomeVIPFragment::class.java
                    ).dimBackground(true).enableCloseButton(true)
                    .show()
            } else {
                ApplicationPager.openProfile(
                    context,
                    GuestUser().apply { _id = userId }.toBundle()
                )
            }
        }
    }

    /**
     * Only the "ok" action deletes the thread; any other action value does nothing.
     */
    internal fun showDeleteDialog() {
        (context as BaseActivity).showDialog(
            context.getString(R.string.delete_thread_dialog_label),
            context.getString(R.string.no),
            context.getString(R.string.yes),
            object : IDialogListener {
                override fun onDialogAction(title: String?, action: String?) {
                    if (action == "ok") {
                        performDeleteOperation()
                    }
                }
            })
    }

    /**
     * status selects the target: true reports the comment identified by commId, and false reports
     * the whole thread. Either report runs only after the user answers "ok".
     */
    internal fun showReportDialog(status: Boolean, commId: String?) {
        if (status) {
            (context as BaseActivity).showDialog(
                context.getString(R.string.report_comm_txt),
                context.getString(R.string.no),
                context.getString(R.string.yes),
                object : IDialogListener {
                    override fun onDialogAction(title: String?, action: String?) {
                        if (action == "ok") {
                            reportComment(commId)
                        }
                    }
                })
        } else {
            (context as BaseActivity).showDialog(
                context.getString(R.string.report_thread_txt),
                context.getString(R.string.no),
                context.getString(R.string.yes),
                object : IDialogListener {
                    override fun onDialogAction(title: String?, action: String?) {
                        if (action == "ok") {
                            reportThread()
                        }
                    }
                })
        }
    }

    /**
     * The response is cast to ThreadDeleteResponse without a check. The host activity finishes on
     * success and on a 404. Any other failure keeps the screen open and shows the error.
     */
    private fun performDeleteOperation() {
        (context as BaseActivity).showProgressDialog(R.string.dialog_progress_title)

        RestContext.deleteThreadApi(topicSlug, threadSlug,
            object : OnResultListener<Response> {
                override fun onResult(response: Response?) {
                    (context as BaseActivity).dismissProgressDialog()

                    threadDelete = response as ThreadDeleteResponse
                    if (threadDelete!!.isSuccess) {
                        // The toast shows the server message, or a generic error string when the
                        // message is null. Both branches then finish the activity.
                        threadDelete?.msg?.let {
                            (context as BaseActivity).showToast(it, Toast.LENGTH_SHORT)
                            (context as BaseActivity).finish()
                        } ?: run {
                            Utilities.showToast(
                                context,
                                context.getString(R.string.something_went_wrong)
                            )
                            (context as BaseActivity).finish()
                        }
                    } else {
                        if (threadDelete!!.httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            Utilities.showToast(
                                context,
                                context.getString(R.string.thread_has_already_deleted)
                            )
                            (context as BaseActivity).finish()
                        } else {
                            (context as BaseActivity).showResponseError(response)
                        }
                    }
                }
            })
    }

    private var shareCountResponse: ShareCountResponse? = null

    /**
     * On success, writes the fresh count into threadDetail.sharesCount and rebinds every row.
     * setThreadStatsData then rebuilds the label from that field, replacing the shareCount
     * computed here. A null or failed response goes to showResponseError.
     */
    fun getShareCount() {
        RestContext.ShareCountApi(threadSlug, object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                shareCountResponse = response as? ShareCountResponse
                if (shareCountResponse != null && shareCountResponse!!.isSuccess) {
                    threadDetail.sharesCount = shareCountResponse?.shareCount
                    shareCount = when (shareCountResponse?.shareCount) {
                        null -> context.getString(R.string._0_shares)
                        "1" -> context.getString(R.string._1_share)
                        else -> "${shareCountResponse?.shareCount ?: ""} ${context.getString(R.string.text_Shares)}"
                    }
                    notifyDataSetChanged()
                } else {
                    (context as BaseActivity).showResponseError(shareCountResponse)
                }
            }
        })
    }

    /**
     * The activity finishes both on success and on a 404, after showing the server message if one
     * exists. Other failures keep the screen and show the error.
     */
    fun reportThread() {
        (context as BaseActivity).showProgressDialog(R.string.dialog_progress_title)

        RestContext.reportThread(threadSlug, object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                (context as BaseActivity).dismissProgressDialog()
                reportResponse = response as ThreadDeleteResponse
                if (reportResponse!!.isSuccess) {
                    reportResponse?.msg?.let { Utilities.showToast(context, it) }
                    (context as BaseActivity).finish()
                } else {
                    if (reportResponse!!.httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        reportResponse?.msg?.let { Utilities.showToast(context, it) }
                        (context as BaseActivity).finish()
                    } else {
                        (context as BaseActivity).showResponseError(response)
                    }
                }
            }
        })
    }

    /**
     * Unlike reportThread, this leaves the screen open whatever the outcome. The result is stored
     * in threadDelete, the same field the thread delete uses.
     */
    fun reportComment(commId: String?) {
        (context as BaseActivity).showProgressDialog(R.string.dialog_progress_title)

        RestContext.commentReportApi(threadSlug, commId,
            object : OnResultListener<Response> {
                override fun onResult(response: Response?) {
                    (context as BaseActivity).dismissProgressDialog()

                    threadDelete = response as ThreadDeleteResponse
                    if (threadDelete!!.isSuccess) {
                        threadDelete?.msg?.let { Utilities.showToast(context, it) }
                    } else {
                        if (threadDelete!!.httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            threadDelete?.msg?.let {
                                Utilities.showToast(
                                    context,
                                    it
                                )
                            }
                        } else {
                            (context as BaseActivity).showResponseError(response)
                        }
                    }
                }
            })
    }

    /**
     * Opens the reaction popup anchored on btnTvLike. Choosing the reaction already showing clears
     * it, and any other listed choice sends that reaction. The icon changes before the request is
     * made. Only thread reactions reach the server, because performRectionOperation ignores calls
     * with isCommLike true.
     */
    internal fun handleLongPressLike(
        btnTvLike: TextView,
        tvLikeCnt: TextView?,
        comment: Threads?,
        isCommLike: Boolean
    ) {
        AppUtils.showLikePopup(context, btnTvLike, object : OnEmojiLikeSelectedListener {
            override fun onLikeSelected(type: LikeType?) {
                val iconRes: Int? = type?.iconRes
                // The start drawable is captured before the icon changes, so the comparison below
                // is against the previous reaction.
                val currentDrawables = btnTvLike.compoundDrawables
                val currentStartDrawable: Drawable? = currentDrawables[0]

                // A null type or a null iconRes leaves the icon and the server state unchanged.
                iconRes?.let { newIcon ->
                    btnTvLike.setCompoundDrawablesWithIntrinsicBounds(newIcon, 0, 0, 0)
                    if (AppUtils.isDrawableEqual(
                            currentStartDrawable,
                            ContextCompat.getDrawable(context, newIcon)
                        )
                    ) {
                        // The same reaction was chosen again: the plain heart returns and liked
                        // "false" is sent with no type.
                        val original_icon =
                            ContextCompat.getDrawable(context, R.drawable.ic_heart_like)
                        btnTvLike.setCompoundDrawablesWithIntrinsicBounds(original_icon, null, null, null)
                        performRectionOperation(
                            "false",
                            null,
                            comment,
                            btnTvLike,
                            tvLikeCnt,
                            isCommLike
                        )
                    } else when (type?.typeName) {
                        "heart" -> {
                            // Popup type names are turned into the reaction names that
                            // setInitReaction understands. A type not listed below still changes
                            // the icon but sends no request.
                            performRectionOperation(
                                "true",
                                "heart",
                                comment,
                                btnTvLike,
                                tvLikeCnt,
                                isCommLike
                            )
                        }

                        "like_scope" -> {
                            // The popup's like_scope is sent as thumb.
                            performRectionOperation(
                                "true",
                                "thumb",
                                comment,
                                btnTvLike,
                                tvLikeCnt,
                                isCommLike
                            )
                        }

                        "surprise" -> {
                            // The popup's surprise is sent as lovesmile, which setInitReaction
                            // maps back to the wow icon.
                            performRectionOperation(
                                "true",
                                "lovesmile",
                                comment,
                                btnTvLike,
                                tvLikeCnt,
                                isCommLike
                            )
                        }

                        "smile" -> {
                            performRectionOperation(
                                "true",
                                "smile",
                                comment,
                                btnTvLike,
                                tvLikeCnt,
                                isCommLike
                            )
                        }

                        "sad" -> {
                            performRectionOperation(
                                "true",
                                "sad",
                                comment,
                                btnTvLike,
                                tvLikeCnt,
                                isCommLike
                            )
                        }

                        "angry" -> {
                            performRectionOperation(
                                "true",
                                "angry",
                                comment,
                                btnTvLike,
                                tvLikeCnt,
                                isCommLike
                            )
                        }
                    }
                }
            }
        })
    }

    /**
     * Assigned in the reaction callback before any read.
     */
    internal lateinit var likeResponse: LikeResponse
    /**
     * A plain tap toggles the reaction. When isLike is false, the thumb icon is shown and a thumb
     * reaction is sent. When isLike is true or null, the heart returns and the reaction is
     * cleared. The icon changes before the server answers.
     */
    internal fun handleLike(btnTvLike: TextView, tvLikeCnt: TextView?) {
        if (isLike == false) {
            val unlike = ContextCompat.getDrawable(context, R.drawable.ic_like)
            btnTvLike.setCompoundDrawablesWithIntrinsicBounds(unlike, null, null, null)
            performRectionOperation("true", "thumb", null, btnTvLike, tvLikeCnt, false)
        } else {
            val like =
                ContextCompat.getDrawable(context, R.drawable.ic_heart_like)
            btnTvLike.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null)
            performRectionOperation("false", null, null, btnTvLike, tvLikeCnt, false)
        }
    }

    /**
     * isLiked is a string flag, "true" or "false", and likeType is the reaction name or null when
     * clearing. Only thread reactions are sent from here; when isCommLike is true, nothing
     * happens.
     */
    private fun performRectionOperation(
        isLiked: String,
        likeType: String?,
        comment: Threads?,
        btnTvLike: TextView,
        tvLikeCnt: TextView?,
        isCommLike: Boolean
    ) {
        if (!isCommLike) {
            RestContext.ThreadLikeApi(threadSlug, isLiked, likeType, object : OnResultListener<Response> {
                override fun onResult(response: Response?) {
                    // The response is cast to LikeResponse without a check.
                    likeResponse = response as LikeResponse
                    if (likeResponse.isSuccess) {
                        // On success, threadDetail copies the server's state so a later rebind
                        // shows the same reaction. isLike becomes true, and the block below sets
                        // it back to false when this call cleared the reaction.
                        threadDetail.liked = likeResponse.liked
                        threadDetail.likedScope = likeResponse.likedScope
                        threadDetail.likesCount = likeResponse.likeCount
                        isLike = true
                        // The label follows setThreadStatsData's rule: null gives the zero string,
                        // "1" gives the singular string, and for example "5" gives "5" followed by
                        // a space and text_likes.
                        tvLikeCnt?.text = when (likeResponse?.likeCount) {
                            null -> context.getString(R.string._0_likes)
                            "1" -> context.getString(R.string._1_like)
                            else -> "${likeResponse.likeCount ?: ""} ${context.getString(R.string.text_likes)}"
                        }
                        if (isLiked == "false") {
                            isLike = false
                            threadDetail.liked = likeResponse.liked
                            threadDetail.likedScope = null
                        }
                    } else {
                        (context as BaseActivity).showResponseError(response)
                        // On failure, the icon falls back to the plain heart while threadDetail
                        // and isLike keep their earlier values.
                        val defaultDrawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_like)
                        btnTvLike.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null)
                    }
                }
            })
        }
    }

    /**
     * setBookmark is the requested state, "true" or "false". Only a failed or non-bookmark
     * response changes anything here: isBookmarked and the icon are set to the opposite of the
     * request. For example, a failed "false" restores the tinted bookmark. A successful response
     * leaves the view alone.
     */
    fun setBookmarks(slug: String, title: String, setBookmark: String, ivBinPIn: ImageView) {
        RestContext.bookmarkThread(slug, title, setBookmark, object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                val bookmarkResponse = response as? BookmarkResponse
                if (bookmarkResponse?.isSuccess != true) {
                    Utilities.showToast(context, "Something went wrong")
                    if (setBookmark == "false") {
                        isBookmarked = true
                        val bookmarkDrawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)
                        if (bookmarkDrawable != null) {
                            val wrapDrawable = DrawableCompat.wrap(bookmarkDrawable)
                            DrawableCompat.setTint(wrapDrawable, AppUtils.getObvomexPrimaryColorCms(context))
                            ivBinPIn.setImageDrawable(wrapDrawable)
                        }
                    } else {
                        isBookmarked = false
                        val unbookmarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                        ivBinPIn.setImageDrawable(unbookmarkDrawable)
                    }
                }
            }
        })
    }

    /**
     * Loads a URL into an ImageView with Glide, showing the placeholder until it arrives.
     */
    fun setImage(url: String, iv: ImageView) {
        Glide.with(context)
            .load(url)
            .placeholder(R.drawable.ic_img_placeholder)
            .into(iv)
    }

    /**
     * The flag form of Html.fromHtml needs API 24 or later. trim drops the leading and trailing
     * whitespace of the converted text.
     */
    private fun parseHtmlDesc(desc: String, tv: TextView) {
        val html: Spanned = Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)
        tv.text = html.trim()
    }

    /**
     * Chooses the bin/pin icon and the Delete or Report label. Ownership is decided by comparing
     * mainUserId with the thread author's id.
     */
    private fun manageDeleteOrPin(threadDetailUserid: String, ivBinPIn: ImageView, tvReport: TextView) {
        if (mainUserId == threadDetailUserid) {
            val isVipNeededToEdit =
                threadDetail.threadType?.equals(context.getString(R.string.discussion_thread_type), true)
            // For an owner of a non-discussion thread: poll threads show the edit icon while the
            // poll is open and the bookmark once it has closed, and every other thread type shows
            // the bookmark.
            if (isVipNeededToEdit != true) {
                if (threadDetail.threadType?.equals(context.getString(R.string.poll_thread_type),true) == true){
                    if (isPollClosed(pollSettings?.closingDatetime)){
                        isBookmark(ivBinPIn)
                    } else {
                        ivBinPIn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_edit_thread))
                    }
                } else isBookmark(ivBinPIn)
            } else {
                // Discussion threads always show the edit icon to their owner. The VIP check
                // happens on tap, in setupListeners.
                val editThreadDrawable = ContextCompat.getDrawable(context, R.drawable.ic_edit_thread)
                ivBinPIn.setImageDrawable(editThreadDrawable)
            }
            // Owners see Delete with the bin icon. Everyone else sees Report with the report icon
            // and gets the bookmark state.
            tvReport.text = "Delete"
            val deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_bin_new)
            tvReport.setCompoundDrawablesWithIntrinsicBounds(deleteIcon, null, null, null)
        } else {
            isBookmark(ivBinPIn)
            tvReport.text = "Report"
            val reportIcon = ContextCompat.getDrawable(context, R.drawable.ic_report_round)
            tvReport.setCompoundDrawablesWithIntrinsicBounds(reportIcon, null, null, null)
        }
    }

    /**
     * Also sets isBookmarked, which BookmarkClickListener reads to pick bookmark or unbookmark.
     */
    private fun isBookmark(ivBinPIn: ImageView) {
        // Only an explicit true counts as bookmarked. A null value shows the plain icon.
        if (threadDetail.bookmarked == true) {
            isBookmarked = true
            val bookmarkDrawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)
            if (bookmarkDrawable != null) {
                val wrapDrawable = DrawableCompat.wrap(bookmarkDrawable)
                DrawableCompat.setTint(wrapDrawable, AppUtils.getObvomexPrimaryColorCms(context))
                ivBinPIn.setImageDrawable(wrapDrawable)
            }
        } else {
            isBookmarked = false
            val bookmarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
            ivBinPIn.setImageDrawable(bookmarkDrawable)
        }
    }

    /**
     * Maps the API's reaction names to icons, for example lovesmile to the wow icon. An unlisted
     * name leaves the button's current drawable unchanged.
     */
    private fun setInitReaction(reactionType: String, btnTvLike: TextView) {
        when (reactionType) {
            "thumb" -> {
                val defaultLike = ContextCompat.getDrawable(context, R.drawable.ic_like)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(defaultLike, null, null, null)
            }
            "sad" -> {
                val sad = ContextCompat.getDrawable(context, R.drawable.ic_cry)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(sad, null, null, null)
            }
            "angry" -> {
                val angry = ContextCompat.getDrawable(context, R.drawable.ic_angry)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(angry, null, null, null)
            }
            "heart" -> {
                val heart = ContextCompat.getDrawable(context, R.drawable.ic_love)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(heart, null, null, null)
            }
            "smile" -> {
                val smile = ContextCompat.getDrawable(context, R.drawable.ic_laugh)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(smile, null, null, null)
            }
            "lovesmile" -> {
                val surprise = ContextCompat.getDrawable(context, R.drawable.ic_wow)
                btnTvLike.setCompoundDrawablesWithIntrinsicBounds(surprise, null, null, null)
            }
        }
    }

    /**
     * Counts arrive as strings. A null count shows the zero string, "1" shows the singular string,
     * and any other value, including "0", is printed followed by a space and the plural label. For
     * example, a viewsCount of "40" gives "40" plus text_views.
     */
    private fun setThreadStatsData(
        response: ThreadDetailResponse,
        tvLikeCnt: TextView, tvViewCnt: TextView, tvCommentCnt: TextView,
        tvShareCnt: TextView
    ) {
        val likeCount: String? = when (response.likesCount) {
            null -> context.getString(R.string._0_likes)
            "1" -> context.getString(R.string._1_like)
            else -> StringBuilder().append(response.likesCount ?: "").append(" ").append(
                context.getString(R.string.text_likes)
            ).toString()
        }
        tvLikeCnt.text = likeCount

        val viewCount: String? = when (response.viewsCount) {
            null -> context.getString(R.string._0_views)
            "1" -> context.getString(R.string._1_view)
            else -> StringBuilder().append(response.viewsCount ?: "").append(" ").append(
                context.getString(R.string.text_views)
            ).toString()
        }
        tvViewCnt.text = viewCount

        // The comment total comes from the adapter's totalComments rather than from the thread
        // response.
        val commentCount: String? = when (totalComments) {
            null -> context.getString(R.string._0_comments)
            "1" -> context.getString(R.string._1_comment)
            else -> StringBuilder().append(totalComments ?: "").append(" ").append(
                context.getString(R.string.text_comments)
            ).toString()
        }
        tvCommentCnt.text = commentCount

        shareCount = ""
        shareCount = when (response.sharesCount) {
            null -> context.getString(R.string._0_shares)
            "1" -> context.getString(R.string._1_share)
            else -> "${response.sharesCount ?: ""} ${context.getString(R.string.text_Shares)}"
        }
        // Recomputed on every header bind, so a count written into threadDetail.sharesCount by
        // getShareCount shows after the rebind.
        tvShareCnt.text = shareCount
    }

    /**
     * One comment row: author, date, optional image and text, an optional quoted parent, a
     * reaction button, Delete or Report, Edit for the author, and Reply. Its listener objects
     * receive this holder and the bound comment.
     */
    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lets the listener objects that hold this holder reach the outer adapter.
         */
        val adapter get() = this@CommentAdapter

        private val llRootCard: LinearLayout = itemView.findViewById(R.id.ll_root_card)
        private val uName: TextView = itemView.findViewById(R.id.u_name)
        private val createdOn: TextView = itemView.findViewById(R.id.tv_created_on)
        private val cdImgLayout: CardView = itemView.findViewById(R.id.cd_image_view)
        private val ivCommImg: ImageView = itemView.findViewById(R.id.iv_comment)
        private val tvComment: TextView = itemView.findViewById(R.id.tv_comm_reply)
        val btnCommReact: TextView = itemView.findViewById(R.id.btn_reaction)
        private val btnReply: TextView = itemView.findViewById(R.id.btn_reply)
        private val btnDelete: TextView = itemView.findViewById(R.id.btn_delete)
        private val btnEdit: TextView = itemView.findViewById(R.id.btn_edit)
        private val rlQuote: ConstraintLayout = itemView.findViewById(R.id.rl_quote)
        private val img_avatar: ImageView = itemView.findViewById(R.id.img_avatar)

        // Views for the reply layout
        private val tvParentUname: TextView = itemView.findViewById(R.id.tv_parent_comm_u_name)
        private val tvParentRefText: TextView = itemView.findViewById(R.id.tv_com_ref)
        private val ivParentCommImg: ImageView = itemView.findViewById(R.id.iv_parent_comm_img)

        /**
         * Runs once per created holder, not per bind, so each holder instance adds its own
         * listener to rvComment.
         */
        init {
            // Track whether the comment list is scrolling
            rvComment?.addOnScrollListener(CommentScrollListener(this))
        }

        /**
         * Listeners are set first so they refer to this comment, since a recycled holder can show
         * a different comment each time.
         */
        fun bind(comment: Threads) {
            commentListeners(comment)
            val refComment = comment.parentCommnet
            // Parent text takes priority over the parent image. A parent with neither text nor
            // image hides the quote block entirely.
            if(refComment != null) {
                rlQuote.visibility = View.VISIBLE
                val parentName = comment.parentCommnet?.user?.username
                // The username is followed by two spaces and the "said" string. A null username
                // prints as "null".
                tvParentUname.text = "$parentName  ${context.getString(R.string.said)}"
                if (!refComment.text.isNullOrEmpty()) {// if Ref Comment Text type
                    tvParentRefText.visibility = View.VISIBLE
                    ivParentCommImg.visibility = View.GONE
                    val html: Spanned = Html.fromHtml(refComment.text)
                    tvParentRefText.text = html.trim()
                } else if (!refComment.commImgUrl.isNullOrEmpty()) {
                    tvParentRefText.visibility = View.GONE
                    ivParentCommImg.visibility = View.VISIBLE
                    Glide.with(context).load(refComment.commImgUrl)
                        .placeholder(
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.ic_img_placeholder
                            )
                        ).into(ivParentCommImg)
                } else {
                    rlQuote.visibility = View.GONE
                }
            } else {
                rlQuote.visibility = View.GONE
            }
            // The avatar loads only when both the author and avatarThumb are present.
            comment.user?.let {
                it.avatarThumb?.let { avatarUrl ->
                    setImage(avatarUrl, img_avatar)
                }
            }
            // --- 1. Bind Basic User Info ---
            uName.text = comment.user?.username

            if (!comment.createdAt.isNullOrEmpty()) {
                createdOn.text = comment.createdAt
            }

            // --- 2. Bind Comment Image ---
            if (!comment.commentImageUrl.isNullOrEmpty()) {
                cdImgLayout.visibility = View.VISIBLE
                // The null check above makes the !! assertion hold here.
                setCommentTransformedImage(comment.commentImageUrl!!, ivCommImg)
            } else {
                cdImgLayout.visibility = View.GONE
            }

            // --- 3. Bind Comment Text ---
            if (!comment.text.isNullOrEmpty() && comment.text != "null") {
                // Reached only for non-empty text that is not the literal string "null".
                tvComment.visibility = View.VISIBLE
                val html: Spanned = Html.fromHtml(comment.text)
                tvComment.text = html.trim()
            } else {
                tvComment.visibility = View.GONE
            }

            // --- 4. Setup Like Button ---
            comment.likedScope?.let {
                setInitReaction(it, btnCommReact)
            } ?: run {
                // Without a likedScope, the comment-specific like icon is shown instead of the
                // thread's heart.
                val like = ContextCompat.getDrawable(context, R.drawable.ic_comm_like)
                btnCommReact.setCompoundDrawablesWithIntrinsicBounds(like, null, null, null)
            }

            // --- 5. Setup Delete/Report and Edit Buttons ---
            if (mainUserId == comment.user?.id) {
                // The author check uses mainUserId, set by the header holder's init. Authors get
                // Delete and a visible Edit button; everyone else gets Report and no Edit.
                btnDelete.text = "Delete"
                val deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_trash)
                btnDelete.setCompoundDrawablesWithIntrinsicBounds(deleteIcon, null, null, null)
                btnEdit.visibility = View.VISIBLE
            } else {
                btnDelete.text = "Report"
                val reportIcon = ContextCompat.getDrawable(context, R.drawable.ic_comm_report)
                btnDelete.setCompoundDrawablesWithIntrinsicBounds(reportIcon, null, null, null)
                btnEdit.visibility = View.GONE
            }
            // position is this holder's adapter position and is compared directly with
            // highlightedPosition, header offset included.
            if (highlightedPosition != null && highlightedPosition == position) {
                highlightCard(llRootCard)
            } else {
                resetCardAppearance(llRootCard)
            }
        }

        /**
         * Shows a progress dialog and requests the quoted parent comment by uuid. pos is handed to
         * the result listener along with this holder.
         */
        internal fun fetchParentCommentApi(uuid: String, pos: Int, comment: Threads?) {
            (context as BaseActivity).showProgressDialog(R.string.dialog_progress_title)
            RestContext.fetchParentComment(uuid, FetchParentCommentResultListener(this, pos))
        }

        /**
         * Shows a progress dialog, then deletes commId from this thread.
         * DeleteCommentResultListener receives this holder.
         */
        internal fun deleteCommentApi(commId: String?) {

            (context as BaseActivity).showProgressDialog(R.string.dialog_progress_title)
            RestContext.deleteCommentApi(threadSlug, commId, DeleteCommentResultListener(this))
        }

        /**
         * Confirms before deleting. The dialog listener receives this holder and commId.
         */
        internal fun showCommDelDialog(commId: String) {
            (context as BaseActivity).showDialog(
                context.getString(R.string.delete_comm_lbl),
                context.getString(R.string.no),
                context.getString(R.string.yes),
                CommentDeleteDialogListener(this, commId)
            )
        }

        /**
         * The result listener receives isCar, which defaults to "false" when null, and the button
         * it should update.
         */
        internal fun commentLikeApi(
            comment: Threads,
            btnReact: TextView,
            isCar: String?,
            isLike: String?
        ) {
            // isCar and isLike are passed to the API as string flags: liked and the reaction type.
            RestContext.CommentLikeApi(threadSlug, comment.id, isCar, isLike,
                        CommentLikeResultListener(this, isCar ?: "false", btnReact))
        }

        /**
         * Stores the row to tint and rebinds every row so the comparison in bind runs again.
         */
        internal fun highlightPosition(position: Int) {
            // Highlight the new comment
            highlightedPosition = position
            notifyDataSetChanged() // notify to trigger bind and highlight
        }
        /**
         * Tints the whole card of the highlighted row.
         */
        private fun highlightCard(cardView: LinearLayout) {
            cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_red_color))
        }
        /**
         * Every row not highlighted is reset to transparent, which clears a tint left on a
         * recycled holder.
         */
        private fun resetCardAppearance(cardView: LinearLayout) {
            cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }

        /**
         * Builds a fresh listener object for each view on every bind, each holding this holder and
         * the current comment.
         */
        private fun commentListeners(comment: Threads){
            rlQuote.setOnClickListener(CommentParentClickListener(this, comment))
            btnCommReact.setOnLongClickListener(CommentLongClickListener(this, comment))
            btnCommReact.setOnClickListener(CommentLikeToggleListener(this, comment))
            uName.setOnClickListener(CommentUserClickListener(this, comment))
            img_avatar.setOnClickListener(CommentProfileClickListener(this, comment))
            btnDelete.setOnClickListener(CommentMenuClickListener(this, comment))
            btnEdit.setOnClickListener(CommentEditClickListener(this, comment))
            btnReply.setOnClickListener(CommentReplyClickListener(this, comment))
        }
        /**
         * Assumes the context is a TempCommentActivity. A fixed 165.0f is passed to
         * ResizeCommentTransform, and the image view's padding is cleared once loading succeeds.
         */
        fun setCommentTransformedImage(url: String, iv: ImageView) {
            Picasso.with(context as TempCommentActivity)
                .load(url)
                .transform(
                    ResizeCommentTransform(
                      165.0f
                    )
                )
                .placeholder(R.drawable.ic_img_placeholder)
                .into(iv,object : com.squareup.picasso.Callback {
                    override fun onSuccess() {
                        ivCommImg.setPadding(0, 0, 0, 0) // to prevent internal padding
                    }
                    override fun onError() {
                    }
                })
        }
    }
}
