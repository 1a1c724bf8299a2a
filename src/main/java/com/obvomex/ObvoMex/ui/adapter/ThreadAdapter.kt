/*
 * Builds the RecyclerView list of message-board threads: an optional pinned section and an
 * other-threads section, each headed by a label row, plus an optional loading row at the end. Flat
 * positions map to the two lists through getItemViewType, and onBindViewHolder uses matching index
 * offsets. When the trigger row is bound, onLoadMore fires once per page; the isLoad flag holds
 * until the caller clears it with setLoaded. The row holders wire profile, bookmark and share
 * taps. A bookmark tap updates the button and the model at once and sends the change through
 * setBookmarks, which restores both on failure. Several taps cast context to specific activity
 * classes, so the adapter must be built with an activity of those types.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.BookmarkResponse
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.PinnedThreads
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.DialogActivity
import com.obvomex.ObvoMex.ui.activity.MsgBoard.ThreadListActivity
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref

import kotlin.math.roundToInt

/**
 * Both lists are public vars, so a caller can swap them. Every position offset is read from their
 * current sizes, so a swap must be followed by a notify call. totalCount, when set, is compared
 * only with the size of otherThreads. isFromSearch switches the label texts and the pin-icon rule
 * for every row.
 */
class ThreadAdapter(
    var pinnedThreads: ArrayList<PinnedThreads>,
    var otherThreads: ArrayList<OtherThreads>,
    val context: Context,
    private val totalCount: Int?,
    private val isFromSearch: Boolean,
    val onShareOpenListerner: ShareChooserOpen?,
    private val onLoadMore: () -> Unit,
    private val onItemClick: (PinnedThreads?, OtherThreads?) -> Unit,

    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the view types returned by getItemViewType. onCreateViewHolder accepts only these
     * five and throws IllegalArgumentException on any other value.
     */
    companion object {
        const val VIEW_TYPE_PINNED_LABEL = 0
        const val VIEW_TYPE_PINNED_THREAD = 1
        const val VIEW_TYPE_OTHER_LABEL = 2
        const val VIEW_TYPE_OTHER_THREAD = 3
        const val VIEW_TYPE_LOADING = 4
    }

    /**
     * True from the moment load-more fires until setLoaded is called. While true, the loading row
     * is counted and no further onLoadMore is sent.
     */
    var isLoad = false

    /**
     * Both label types inflate item_label and both thread types inflate item_thread. Only the
     * holder class differs, and it decides which texts and which list the row binds. Views are
     * inflated with attachToRoot false, since RecyclerView attaches them itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_PINNED_LABEL -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_label, parent, false)
                PinnedLabelViewHolder(view)
            }

            VIEW_TYPE_PINNED_THREAD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_thread, parent, false)
                PinnedThreadViewHolder(view)
            }

            VIEW_TYPE_OTHER_LABEL -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_label, parent, false)
                OtherLabelViewHolder(view)
            }

            VIEW_TYPE_OTHER_THREAD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_thread, parent, false)
                OtherThreadViewHolder(view)
            }

            VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
                LoadingViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemCount(): Int {
        var count = 0

        // Add pinned threads count if available
        if (pinnedThreads.isNotEmpty()) count += pinnedThreads.size
        // Add other threads count if available
        if (otherThreads.isNotEmpty()) count += otherThreads.size
        // Each nonempty section adds one label row. Example: 2 pinned, 3 other and isLoad true
        // gives 2 + 3 + 1 + 1 + 1 = 8 rows. With both lists empty the count is 0, or 1 while
        // isLoad is set.
        if (pinnedThreads.isNotEmpty()) count++
        if (otherThreads.isNotEmpty()) count++

        if (isLoad) count++
        return count
    }

    /**
     * The row layout this must agree with, for P pinned and O other threads: pinned label at 0,
     * pinned threads at 1..P, other label at P+1, other threads at P+2..P+O+1, then the loading
     * row. Without pinned threads: other label at 0 and other threads at 1..O. Example P=2, O=3:
     * position 3 is the other label, 6 is the last thread and 7 is the loading row.
     */
    override fun getItemViewType(position: Int): Int {
        // Position 0 always yields a label type, whichever list is empty.
        if (pinnedThreads.isNotEmpty() && position == 0) {
            return VIEW_TYPE_PINNED_LABEL
        } else if (pinnedThreads.isEmpty() && position == 0) {
            return VIEW_TYPE_OTHER_LABEL
        } else if (pinnedThreads.isNotEmpty() && position < pinnedThreads.size + 1) {
            return VIEW_TYPE_PINNED_THREAD
        } else if (pinnedThreads.isNotEmpty() && otherThreads.isNotEmpty() && position == pinnedThreads.size + 1) {
            return VIEW_TYPE_OTHER_LABEL
        } else if (pinnedThreads.isNotEmpty() && otherThreads.isNotEmpty() && position < (pinnedThreads.size + 1 + (otherThreads.size + 1))) {
            return VIEW_TYPE_OTHER_THREAD

        } else if (pinnedThreads.isEmpty() && otherThreads.isNotEmpty() && position < (otherThreads.size + 1)) {
            return VIEW_TYPE_OTHER_THREAD

        }
        // Reached for every position past the thread rows. This includes position P+1 onward when
        // pinned threads exist and otherThreads is empty.
        return VIEW_TYPE_LOADING
    }

    /**
     * Binding is chosen by holder class rather than by viewType. The two label checks are separate
     * ifs; the thread and loading checks form one chain.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        if (holder is PinnedLabelViewHolder) {
            holder.bind(isFromSearch)
        }
        if (holder is OtherLabelViewHolder) {
            holder.bind(isFromSearch)
        }

        if (holder is PinnedThreadViewHolder) {
            // Index 0 of pinnedThreads sits at position 1, just after the label.
            holder.bind(pinnedThreads[position - 1])
            holder.itemView.setOnClickListener {
                onItemClick(
                    pinnedThreads[position - 1],
                    null
                )
            }
        } else if (holder is OtherThreadViewHolder) {
            // With no pinned threads the other label is at 0, so the index is position - 1.
            // Otherwise the pinned label, P pinned rows and the other label come first, giving
            // position - P - 2. Example P=2: position 4 maps to index 0.
            if (pinnedThreads.size == 0) {
                holder.bind(otherThreads[position - 1 - pinnedThreads.size])
            } else {
                holder.bind(otherThreads[position - 1 - (pinnedThreads.size + 1)])
            }
            // The click handler reuses the position captured at this bind, with the same offsets
            // as above.
            holder.itemView.setOnClickListener {
                if (pinnedThreads.size == 0) {
                    onItemClick(
                        null,
                        otherThreads[position - 1 - pinnedThreads.size]
                    )
                } else {
                    onItemClick(
                        null,
                        otherThreads[position - 1 - (pinnedThreads.size + 1)]
                    )
                }

            }

        } else if (holder is LoadingViewHolder) {
            // showLoader is called with true, then with false once totalCount is known and equals
            // otherThreads.size. Pinned rows are not part of that count.
            holder.showLoader(true)
            if (totalCount != null) {
                val loadedCount = otherThreads.size
                if (totalCount == loadedCount) {
                    holder.showLoader(false)
                }
            }
        }

        // Load-more fires when the row at pinnedThreads.size + otherThreads.size is bound. With no
        // pinned threads that is the last thread. With 2 pinned and 3 other threads it is position
        // 5, one row before the last thread at 6. The isLoad guard makes it fire once per page;
        // the caller must call setLoaded after appending, or no further page is requested.
        if (position == pinnedThreads.size + otherThreads.size && !isLoad) {
            isLoad = true;
            // The loading row now counts. The change is posted, as RecyclerView throws if told of
            // one while it binds, and told whole, as a layout before it may already show the row.
            Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
            // onLoadMore runs synchronously here, before the posted notifyDataSetChanged runs. So
            // the caller's request starts while the loading row is not yet laid out.
            onLoadMore()
        }

    }

    /**
     * Only the flag is cleared; no notify is sent. The loading row drops out of getItemCount at
     * the next notify the caller issues, and load-more can fire again on the next bind of the
     * trigger position.
     */
    fun setLoaded() {
        isLoad = false
    }

    /**
     * Sets the flag without notifying, which also blocks load-more until setLoaded is called. The
     * caller must notify for the loading row to be counted on screen.
     */
    fun setLoading() {
        isLoad = true
    }


    /**
     * Heads the first section: the search-title string when isFromSearch is true, else the
     * pinned-threads string. Strings come from the outer adapter's context.
     */
    inner class PinnedLabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvPinLabel = itemView.findViewById<TextView>(R.id.tv_label)

        fun bind(isFromSearch: Boolean) {


            if (isFromSearch) {
                tvPinLabel.text = context.getString(R.string.search_title)
            } else {
                tvPinLabel.text = context.getString(R.string.pinned_threads)
            }
        }
    }

    /**
     * Heads the other-threads section, with the search-comments string in search mode. When there
     * are no pinned threads, this is the row at position 0.
     */
    inner class OtherLabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvOtherLabel = itemView.findViewById<TextView>(R.id.tv_label)

        fun bind(isFromSearch: Boolean) {
            if (isFromSearch) {
                tvOtherLabel.text = context.getString(R.string.search_comments)
            } else {
                tvOtherLabel.text = context.getString(R.string.other_threads)
            }
        }
    }

    /**
     * Views are looked up once per holder. bind sets every view state it uses, because holders are
     * recycled between threads.
     */
    inner class PinnedThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView = itemView.findViewById<TextView>(R.id.tv_thread_title)
        private val imgPinned = itemView.findViewById<ImageView>(R.id.img_pinned)
        private val userName = itemView.findViewById<TextView>(R.id.tv_usr_name)
        private val createdOn = itemView.findViewById<TextView>(R.id.tv_created_on)
        private val viewCnt = itemView.findViewById<TextView>(R.id.view_count)
        private val commentCnt = itemView.findViewById<TextView>(R.id.comment_count)
        private val likeCnt = itemView.findViewById<TextView>(R.id.like_count)
        private val shareCnt = itemView.findViewById<TextView>(R.id.tv_share)
        private val imgAvatar = itemView.findViewById<ImageView>(R.id.img_avatar)
        private val imgCardLabel = itemView.findViewById<TextView>(R.id.img_card_label)
        private val pollCardLabel = itemView.findViewById<CardView>(R.id.card_type_label)
        private val btnBookmark = itemView.findViewById<TextView>(R.id.tv_bookmark)


        fun bind(pinnedThread: PinnedThreads) {
            // Outside search, every row in this section shows the pin icon. In search results the
            // icon follows the thread's own pinned flag.
            if (!isFromSearch) {
                imgPinned.visibility = View.VISIBLE
            } else {
                if (pinnedThread.pinned == true) {
                    imgPinned.visibility = View.VISIBLE
                } else {

                    imgPinned.visibility = View.GONE
                }

            }
            titleTextView.text = pinnedThread.title
            userName.text = pinnedThread.user?.username

            // A tap reaches goToProfile only when checkGuestUserWithWarning returns true. The cast
            // requires context to be a BaseActivity; otherwise the tap throws ClassCastException.
            userName.setOnClickListener {
                if ((context as BaseActivity).checkGuestUserWithWarning())
                goToProfile(pinnedThread)
            }
            imgAvatar.setOnClickListener {
                if ((context as BaseActivity).checkGuestUserWithWarning())
                goToProfile(pinnedThread)
            }

            createdOn.text = pinnedThread.createdAt
            // Counts are strings, so the singular word is used only for exactly "1". Values such
            // as "01" get the plural.
            viewCnt.text =
                if (pinnedThread.viewsCount == "1") pinnedThread.viewsCount + " View" else pinnedThread.viewsCount + " Views"
            commentCnt.text =
                if (pinnedThread.commentsCount == "1") pinnedThread.commentsCount + " Comment" else pinnedThread.commentsCount + " Comments"
            likeCnt.text =
                if (pinnedThread.likesCount == "1") pinnedThread.likesCount + " Like" else pinnedThread.likesCount + " Likes"

            // Bookmarked rows show primary-color text and a tinted ic_bookmark_new; other rows
            // show black text and ic_bookmark. The text color set here is what the click handler
            // later reads as the current state.
            if (pinnedThread.bookmarked == true) {
                btnBookmark.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                val bookmarkDrawable = VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.ic_bookmark_new,
                    null
                )
                if (bookmarkDrawable != null) {
                    // wrap returns a drawable that DrawableCompat.setTint can act on across API
                    // levels.
                    val drawable = DrawableCompat.wrap(bookmarkDrawable)
                    DrawableCompat.setTint(
                        drawable,
                        AppUtils.getObvomexPrimaryColorCms(context)
                    )
                    btnBookmark.setCompoundDrawablesWithIntrinsicBounds(
                        drawable, null, null, null
                    )
                }

            } else {
                btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }
            // Context is cast to ParentBaseActivity here. The bookmark state is read from the
            // button's text color, not the model, so it matches what the user sees even before a
            // rebind.
            btnBookmark.setOnClickListener {
                if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                    if (btnBookmark.currentTextColor == AppUtils.getObvomexPrimaryColorCms(context)) {
                        val slug = pinnedThread.slug
                        val topicSlug = pinnedThread.topic?.slug
                        // The request needs both the thread slug and the topic slug. If either is
                        // null, nothing changes and a toast shows.
                        if (slug != null && pinnedThread.topic != null && topicSlug != null) {
                            btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                            btnBookmark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                            // adapterPosition is read at tap time, so it follows the row even if
                            // the list shifted after bind. NO_POSITION skips the update entirely.
                            val position = adapterPosition

                            if (position != RecyclerView.NO_POSITION) {
                                // Subtracting one for the pinned label at position 0 gives the
                                // pinnedThreads index.
                                val updatedPosition = position - 1
                                pinnedThreads[updatedPosition].bookmarked = false
                                // notifyItemChanged rebinds the row from the updated model flag,
                                // so the rebound style agrees with the direct restyle above.
                                notifyItemChanged(position)
                                // The button and model change before the request is sent; on
                                // failure setBookmarks restores both. The first argument is the
                                // topic slug and the second the thread slug.
                                setBookmarks(topicSlug, slug, false.toString(), btnBookmark)
                            }
                        } else {
                            showToast(context, context.getString(R.string.something_went_wrong))
                        }
                    } else {
                        val slug = pinnedThread.slug
                        val topicSlug = pinnedThread.topic?.slug
                        if (slug != null && pinnedThread.topic != null && topicSlug != null) {
                            btnBookmark.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                            val iconWhite =
                                VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)
                            iconWhite?.let { drawable ->
                                val wrappedDrawable = DrawableCompat.wrap(drawable)
                                DrawableCompat.setTint(wrappedDrawable, AppUtils.getObvomexPrimaryColorCms(context))
                                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)
                            }

                            val position = adapterPosition

                            if (position != RecyclerView.NO_POSITION) {
                                val updatedPosition = position - 1
                                // This is the same index rule as the removal branch: the row at
                                // position n maps to pinnedThreads[n - 1].
                                pinnedThreads[updatedPosition].bookmarked = true
                                notifyItemChanged(position)
                                setBookmarks(topicSlug, slug, true.toString(), btnBookmark)
                            }
                        } else {
                            showToast(context, context.getString(R.string.something_went_wrong))
                        }
                    }
                }
            }


            // For pinned rows the guest check runs on each tap of the share button.
            shareCnt.setOnClickListener { v ->
                if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                    // Both the share URL and the slug must be non-null, or the tap does nothing.
                    val shareUrl = pinnedThread.shareUrl
                    val threadSlug = pinnedThread.slug

                    if (shareUrl != null && threadSlug != null) {
                        // The slug is written to SharedPref before the menu opens. showCardMenu
                        // then requires context to be a ThreadListActivity.
                        SharedPref.getInstance(context).setThreadSlug(pinnedThread.slug)

                        (context as ThreadListActivity).showCardMenu(shareUrl, itemView.rootView, v)
                        // The share-count request is sent as soon as the menu opens, before any
                        // share target is chosen. The listener is then told that the chooser is
                        // open.
                        incShareCount(threadSlug)
                        onShareOpenListerner?.isShareChooserOpen(true)
                    }
                }
            }

            // Context must be a FragmentActivity here, and Glide ties the request to that
            // activity's lifecycle. The placeholder shows while the avatar loads.
            Glide.with(context as FragmentActivity).load(pinnedThread.user?.avatarThumb)
                .placeholder(R.drawable.ic_img_placeholder).into(imgAvatar)


            // threadType is matched ignoring case, so "Poll" also gets the badge. A null type
            // compares false through Kotlin's String?.equals.
            if (pinnedThread.threadType.equals("poll", true)) {
                pollCardLabel.visibility = View.VISIBLE
                imgCardLabel.visibility = View.VISIBLE

                val borderColor = AppUtils.getObvomexPrimaryColorCms(context)
                imgCardLabel.setTextColor(borderColor)
                // The radius and stroke width are raw pixels, not dp, so the badge's corners and
                // border appear smaller on denser screens.
                val radius = 60f
                val strokeWidth = 2


                // applyAlpha scales the color's own alpha. An opaque primary color (alpha 255)
                // gives 25.5, which rounds to 26.
                val transparentColor = applyAlpha(borderColor, 0.1f)
                val backgroundDrawable = GradientDrawable().apply {
                    setColor(transparentColor)
                    cornerRadius = radius
                }

                val borderDrawable = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setStroke(strokeWidth, borderColor)
                    cornerRadius = radius
                }

                // Layer 0 fills with the faint color, and layer 1 draws only the stroke over it.
                // An inset of 0 on every side keeps the border at the badge's full bounds.
                val layers = arrayOf<Drawable>(backgroundDrawable, borderDrawable)
                val layerDrawable = LayerDrawable(layers)
                layerDrawable.setLayerInset(
                    1,
                    0,
                    0,
                    0,
                    0
                )

                pollCardLabel.background = layerDrawable


            } else {
                // INVISIBLE keeps the badge container's space in the layout, while the label text
                // is set to GONE.
                imgCardLabel.visibility = View.GONE
                pollCardLabel.visibility = View.INVISIBLE
            }
        }

        /**
         * Color.argb keeps the red, green and blue channels and replaces only alpha.
         */
        private fun applyAlpha(color: Int, alpha: Float): Int {
            val alphaInt = (Color.alpha(color) * alpha).roundToInt()
            return Color.argb(
                alphaInt,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        }

        /**
         * Nothing happens when AppSession has no main user. When profiles are VIP-only and the
         * user is not VIP, a dialog shows NewVipPopupFragment or BecomeVIPFragment, chosen by
         * isNewSubscriptionEnable. Otherwise the profile opens with a GuestUser bundle carrying
         * the thread author's id, which may be null.
         */
        fun goToProfile(pinnedThread: PinnedThreads) {
            val mainUser = AppSession.getInstance()
                .mainUser;

            if (mainUser != null) {
                if (AppUtils.isAccessToUserProfileToVip() && (mainUser.isObvoMexVip != true)) {
                    DialogActivity.Builder(context).fragmentClass(if (AppUtils.isNewSubscriptionEnable()) NewVipPopupFragment::class.java else BecomeVIPFragment::class.java).dimBackground(true)
                        .enableCloseButton(true).show()
                } else {
                    val guestUser = GuestUser();
                    guestUser._id = pinnedThread.user?.id;
                    ApplicationPager.openProfile(context, guestUser.toBundle());
                }
            }
        }
    }

    /**
     * Uses the same views as the pinned holder. It differs in the pin-icon rule, the reaction
     * wording, and an index offset that depends on whether pinned threads exist.
     */
    inner class OtherThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findViewById<TextView>(R.id.tv_thread_title)
        private val imgPinned = itemView.findViewById<ImageView>(R.id.img_pinned)
        private val userName = itemView.findViewById<TextView>(R.id.tv_usr_name)
        private val createdOn = itemView.findViewById<TextView>(R.id.tv_created_on)
        private val viewCnt = itemView.findViewById<TextView>(R.id.view_count)
        private val commentCnt = itemView.findViewById<TextView>(R.id.comment_count)
        private val likeCnt = itemView.findViewById<TextView>(R.id.like_count)
        private val shareCnt = itemView.findViewById<TextView>(R.id.tv_share)
        private val imgAvatar = itemView.findViewById<ImageView>(R.id.img_avatar)
        private val imgCardLabel = itemView.findViewById<TextView>(R.id.img_card_label)
        private val pollCardLabel = itemView.findViewById<CardView>(R.id.card_type_label)
        private val btnBookmark = itemView.findViewById<TextView>(R.id.tv_bookmark)

        fun bind(otherThread: OtherThreads) {
            // Outside search these rows never show the pin icon. In search results the thread's
            // pinned flag decides.
            if (!isFromSearch) {

                imgPinned.visibility = View.GONE
            } else {
                if(otherThread.pinned==true)
                    imgPinned.visibility = View.VISIBLE
                else
                    imgPinned.visibility = View.GONE
            }
            titleTextView.text = otherThread.title
            userName.text = otherThread.user?.username

            userName.setOnClickListener {
                if ((context as BaseActivity).checkGuestUserWithWarning())
                goToProfile(otherThread)
            }
            imgAvatar.setOnClickListener {
                if ((context as BaseActivity).checkGuestUserWithWarning())
                goToProfile(otherThread)
            }

            createdOn.text = otherThread.createdAt
            viewCnt.text =
                if (otherThread.viewsCount == "1") otherThread.viewsCount + " View" else otherThread.viewsCount + " Views"
            commentCnt.text =
                if (otherThread.commentsCount == "1") otherThread.commentsCount + " Comment" else otherThread.commentsCount + " Comments"
            // This section words the like count as reaction or reactions.
            likeCnt.text =
                if (otherThread.likesCount == "1") otherThread.likesCount + " reaction" else otherThread.likesCount + " reactions"

            if (otherThread.bookmarked == true) {
                btnBookmark.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                val bookmarkDrawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)
                bookmarkDrawable?.let { drawable ->
                    val wrappedDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrappedDrawable, AppUtils.getObvomexPrimaryColorCms(context))
                    btnBookmark.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)
                }
            } else {
                btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            }

            btnBookmark.setOnClickListener {
                if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                    // The button's current text color decides whether this tap removes or adds the
                    // bookmark, exactly as in the pinned row.
                    if (btnBookmark.currentTextColor == AppUtils.getObvomexPrimaryColorCms(context)) {
                        val slug = otherThread.slug
                        val topicSlug = otherThread.topic?.slug
                        if (slug != null && otherThread.topic != null && topicSlug != null) {
                            btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                            btnBookmark.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                            val adapterPosition = adapterPosition
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                // With no pinned threads the index is adapterPosition - 1.
                                // Otherwise it is adapterPosition - 1 - (P + 1). Example P=2, row
                                // at position 5: 5 - 1 - 3 = 1.
                                if (pinnedThreads.size == 0) {
                                    val updatedPosition = adapterPosition - 1
                                    otherThreads[updatedPosition].bookmarked = false
                                    notifyItemChanged(adapterPosition)
                                    setBookmarks(topicSlug, slug, false.toString(), btnBookmark)
                                } else {
                                    val updatedPosition = adapterPosition - 1
                                    val finalPosition = updatedPosition - (pinnedThreads.size + 1)
                                    otherThreads[finalPosition].bookmarked = false
                                    notifyItemChanged(adapterPosition)
                                    setBookmarks(topicSlug, slug, false.toString(), btnBookmark)
                                }
                            }
                        } else {
                            showToast(context, context.getString(R.string.something_went_wrong))
                        }
                    } else {
                        val slug = otherThread.slug
                        val topicSlug = otherThread.topic?.slug
                        if (slug != null && otherThread.topic != null && topicSlug != null) {
                            btnBookmark.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                            val drawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)
                            drawable?.let { 
                                val wrappedDrawable = DrawableCompat.wrap(it)
                                DrawableCompat.setTint(wrappedDrawable, AppUtils.getObvomexPrimaryColorCms(context))
                                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null)
                            }
                            val adapterPosition = adapterPosition
                            if (adapterPosition != RecyclerView.NO_POSITION) {
                                // These are the same offsets as the removal branch, applied when
                                // adding the bookmark.
                                if (pinnedThreads.size == 0) {
                                    val updatedPosition = adapterPosition - 1
                                    otherThreads[updatedPosition].bookmarked = true
                                    notifyItemChanged(adapterPosition)
                                    setBookmarks(topicSlug, slug, true.toString(), btnBookmark)
                                } else {
                                    val updatedPosition = adapterPosition - 1
                                    val finalPosition = updatedPosition - (pinnedThreads.size + 1)
                                    otherThreads[finalPosition].bookmarked = true
                                    notifyItemChanged(adapterPosition)
                                    setBookmarks(topicSlug, slug, true.toString(), btnBookmark)
                                }
                            }
                        } else {
                            showToast(context, context.getString(R.string.something_went_wrong))
                        }
                    }
                }
            }
            // Here the guest check runs on each tap, as in the pinned row.
            shareCnt.setOnClickListener { v ->
                if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                    // The slug and share URL must both be non-null, or the tap does nothing.
                    val threadSlug = otherThread.slug
                    val shareUrl = otherThread.shareUrl
                    if (threadSlug != null && shareUrl != null) {
                        // As in the pinned row, the slug is stored before showCardMenu, and
                        // context must be a ThreadListActivity.
                        SharedPref.getInstance(context).setThreadSlug(otherThread.slug)
                        (context as ThreadListActivity).showCardMenu(shareUrl, itemView.rootView, v)
                        incShareCount(threadSlug)
                        onShareOpenListerner?.isShareChooserOpen(true)
                    }
                }
            }


            // Unlike the pinned row, Glide receives the plain Context here.
            Glide.with(context).load(otherThread?.user?.avatarThumb)
                .placeholder(R.drawable.ic_img_placeholder).into(imgAvatar)

            if (otherThread.threadType.equals("poll", true)) {
                pollCardLabel.visibility = View.VISIBLE
                imgCardLabel.visibility = View.VISIBLE

                val borderColor = AppUtils.getObvomexPrimaryColorCms(context)
                imgCardLabel.setTextColor(borderColor)
                val radius = 60f
                val strokeWidth = 2 // in pixels

                // Background in the primary color at a tenth of its alpha
                val transparentColor = applyAlpha(borderColor, 0.1f)

                val backgroundDrawable = GradientDrawable().apply {
                    setColor(transparentColor)
                    cornerRadius = radius
                }

                val borderDrawable = GradientDrawable().apply {
                    setColor(Color.TRANSPARENT)
                    setStroke(strokeWidth, borderColor)
                    cornerRadius = radius
                }

                val layers = arrayOf<Drawable>(backgroundDrawable, borderDrawable)
                val layerDrawable = LayerDrawable(layers)
                layerDrawable.setLayerInset(1, 0, 0, 0, 0)

                pollCardLabel.background = layerDrawable


            } else {
                imgCardLabel.visibility = View.GONE
                pollCardLabel.visibility = View.INVISIBLE
            }
        }

        private fun applyAlpha(color: Int, alpha: Float): Int {
            val alphaInt = (Color.alpha(color) * alpha).roundToInt()
            return Color.argb(
                alphaInt,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        }

        /**
         * Follows the same rules as the pinned holder's goToProfile, using this thread's author
         * id.
         */
        fun goToProfile(otherThread: OtherThreads) {
            val mainUser = AppSession.getInstance()
                .mainUser;

            if (mainUser != null) {
                if (AppUtils.isAccessToUserProfileToVip() && (mainUser.isObvoMexVip != true)) {
                    DialogActivity.Builder(context).fragmentClass(if (AppUtils.isNewSubscriptionEnable()) NewVipPopupFragment::class.java else BecomeVIPFragment::class.java).dimBackground(true)
                        .enableCloseButton(true).show()
                } else {
                    val guestUser = GuestUser();
                    guestUser._id = otherThread.user?.id;
                    ApplicationPager.openProfile(context, guestUser.toBundle());
                }
            }
        }
    }

    /**
     * This row is placed after the last thread while isLoad is set. Its progress bar starts
     * hidden.
     */
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressBar: ProgressBar =
            itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar)

        init {
            progressBar.visibility = View.GONE // Hide progressBar by default
        }

        fun showLoader(show: Boolean) {
            if (show) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Sends the bookmark change. isBookmark is "true" or "false", the state just applied to the
     * button. On failure the button goes back to the opposite style and the thread model's
     * bookmarked flag is put back.
     */
    fun setBookmarks(
        slug: String, title: String,
        isBookmark: String, btnBookmark: TextView
    ) {
        // On success nothing further happens, since the button and model already show the new
        // state.
        RestContext.bookmarkThread(
            slug,
            title,
            isBookmark,
            object : OnResultListener<Response?> {
                override fun onResult(result: Response?) {
                    // Any result other than a BookmarkResponse, or null, counts as a failure.
                    val response = result as? BookmarkResponse
                    if (response?.isSuccess != true) {
                        showToast(context, "Something went wrong")
                        // Turns the sent string back into the prior boolean. For example, a failed
                        // "true" sets the flag back to false.
                        restoreBookmarkFlag(slug, title, isBookmark != "true")
                        // A failed removal ("false") restores the bookmarked style, and any other
                        // value restores the plain style. The view is restyled directly, because
                        // restoreBookmarkFlag sends no notify.
                        if (isBookmark == "false") {
                            btnBookmark.setTextColor(
                                AppUtils.getObvomexPrimaryColorCms(
                                    context
                                )
                            )
                            val bookmarkDrawable = VectorDrawableCompat.create(
                                context.resources,
                                R.drawable.ic_bookmark_new,
                                null
                            )
                            if (bookmarkDrawable != null) {
                                val wrap = DrawableCompat.wrap(
                                    bookmarkDrawable
                                )
                                DrawableCompat.setTint(
                                    wrap,
                                    AppUtils.getObvomexPrimaryColorCms(context)
                                )
                                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(
                                    wrap,
                                    null,
                                    null,
                                    null
                                )
                            }

                        } else {
                            btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                            val drawable =
                                ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                            btnBookmark.setCompoundDrawablesWithIntrinsicBounds(
                                drawable,
                                null,
                                null,
                                null
                            )
                        }
                    }
                }
            })
    }


    /**
     * Matches both slugs across both lists, so every row holding that thread gets the flag,
     * including one that appears in both lists. No notify is sent, so a row shows the restored
     * flag only at its next bind.
     */
    private fun restoreBookmarkFlag(topicSlug: String, threadSlug: String, bookmarked: Boolean) {
        pinnedThreads.filter { it.slug == threadSlug && it.topic?.slug == topicSlug }
            .forEach { it.bookmarked = bookmarked }
        otherThreads.filter { it.slug == threadSlug && it.topic?.slug == topicSlug }
            .forEach { it.bookmarked = bookmarked }
    }

    /**
     * Only failures are reported, by a toast that casts context to ThreadListActivity. On success
     * nothing in the list changes or rebinds.
     */
    fun incShareCount(threadSlug: String) {
        RestContext.ShareCountApi(threadSlug, object : OnResultListener<Response?> {

            override fun onResult(result: Response?) {
                val shareCountResponse = result as? ShareCountResponse
                if (shareCountResponse == null || !shareCountResponse.isSuccess) {
                    showToast(context as ThreadListActivity, "Something went wrong")

                }
            }
        })
    }

    /**
     * Sends thread_url as plain text through a system chooser, started for result with request
     * code 100. If context is not an Activity, nothing starts.
     */
    fun shareThread(thread_url: String, threadSlug: String) {

        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, thread_url)
        val size = 100
        (context as? Activity)?.startActivityForResult(
            Intent.createChooser(sharingIntent, "Share URL"),
            size
        )


    }


}
