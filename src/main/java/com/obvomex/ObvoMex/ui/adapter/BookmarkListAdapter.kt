/*
 * Shows a user's bookmarked threads in a RecyclerView. Each row displays the title, author,
 * counts, avatar and an optional poll label. bind installs the click handlers: tapping a row opens
 * TempCommentActivity with the thread slug unless the topic is premium, locked and not owned by
 * the current user, in which case userHasAccess routes by the card's unlockType. Tapping a
 * highlighted bookmark un-bookmarks optimistically through setBookmarks, which removes the row on
 * success or restores the highlight on failure. otherThreads is mutated in place. The context is
 * cast to BaseActivity, ParentBaseActivity, MyActivity and FragmentActivity, so it must be an
 * activity satisfying whichever casts the tapped paths reach.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.TopicSettings
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
import com.obvomex.ObvoMex.billing.BillingStateListener
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.DialogActivity
import com.obvomex.ObvoMex.ui.activity.MyActivity
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity
import com.obvomex.ObvoMex.ui.activity.MsgBoard.TempCommentActivity
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ContentAccessUtil
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import kotlin.math.roundToInt

/**
 * The adapter removes entries from otherThreads itself, so the caller's list changes too.
 * onLoadMoreListener may be null, and then neither paging nor the empty-state callback fires.
 */
class BookmarkListAdapter(
    private val context: Context, private val otherThreads: MutableList<OtherThreads>,
    private val onLoadMoreListener: OnLoadMoreListener?
) : RecyclerView.Adapter<BookmarkListAdapter.BookmarkViewHolder>(), BillingStateListener {


    /**
     * Overwritten on every row tap with the tapped thread's topic settings, so it only reflects
     * the most recent tap.
     */
    var topicSettings: TopicSettings? = null
    /**
     * Set to true by fetchSkuDetailAgain when an unlockType 6 card has no sku; nothing in this
     * class resets it.
     */
    private var isFetchingSkuDetailAgain = false
    /**
     * Holds the identity hash of this adapter, fixed once in init.
     */
    private val billingManagerRequestToken: Int
    private val arrayListProductIdNotHavingSku = ArrayList<String>()

    init {

        billingManagerRequestToken = hashCode()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params resolve.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_thread, parent, false)
        return BookmarkViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // This is a side effect of a method RecyclerView calls often, so showNoBookmarks can run
        // many times while the list stays empty.
        if (otherThreads.size == 0 && onLoadMoreListener != null)
            onLoadMoreListener.showNoBookmarks()
        return otherThreads.size
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        holder.bind(otherThreads[position], position)
        // Binding the last row asks for the next page. With 10 items, binding position 9 triggers
        // onLoadMore, and scrolling back to that row rebinds it and triggers it again.
        if (position == itemCount - 1) {
            onLoadMoreListener?.onLoadMore()
        }
    }

    /**
     * Looks up the row's views once per holder; btnBookmark is public while the rest stay private.
     */
    inner class BookmarkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.tv_thread_title)
        private val imgPinned: ImageView = itemView.findViewById(R.id.img_pinned)
        private val userName: TextView = itemView.findViewById(R.id.tv_usr_name)
        private val createdOn: TextView = itemView.findViewById(R.id.tv_created_on)
        private val viewCnt: TextView = itemView.findViewById(R.id.view_count)
        private val commentCnt: TextView = itemView.findViewById(R.id.comment_count)
        private val likeCnt: TextView = itemView.findViewById(R.id.like_count)
        private val shareCnt: TextView = itemView.findViewById(R.id.tv_share)
        private val imgAvatar: ImageView = itemView.findViewById(R.id.img_avatar)
        private val imgCardLabel: TextView = itemView.findViewById(R.id.img_card_label)
        private val pollCardLabel: CardView = itemView.findViewById(R.id.card_type_label)
        val btnBookmark: TextView = itemView.findViewById(R.id.tv_bookmark)

        /**
         * Runs on every bind, replacing all listeners. Each listener captures this row's thread
         * object and position as they were at bind time.
         */
        fun bind(otherThreads: OtherThreads, position: Int) {
            // A null pinned flag is treated the same as false.
            if (otherThreads.pinned == true) {
                imgPinned.visibility = View.VISIBLE
            } else {
                imgPinned.visibility = View.GONE
            }
            titleTextView.text = otherThreads.title
            userName.text = otherThreads.user?.username
            createdOn.text = otherThreads.createdAt

            // The counts are strings, so only the exact text "1" gets the singular; "0" becomes "0
            // Views".
            if (otherThreads.viewsCount == "1") viewCnt.text =
                otherThreads.viewsCount + " View" else viewCnt.text = otherThreads.viewsCount + " Views"
            if (otherThreads.commentsCount == "1") commentCnt.text =
                otherThreads.commentsCount + " Comment" else commentCnt.text =
                otherThreads.commentsCount + " Comments"
            if (otherThreads.likesCount == "1") likeCnt.text =
                otherThreads.likesCount + " Like" else likeCnt.text =
                otherThreads.likesCount + " Likes"

            userName.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Profile access goes through the host activity's guest check first; the
                    // context must be a BaseActivity here.
                    if ((context as BaseActivity).checkGuestUserWithWarning()) {
                        goToProfile(otherThreads)
                    }
                }
            })

            imgAvatar.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if ((context as BaseActivity).checkGuestUserWithWarning()) {
                        goToProfile(otherThreads)
                    }
                }
            })

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A thread without a slug ignores row taps entirely.
                    otherThreads.slug?.let {
                        // Ownership is decided by comparing usernames, and an owner bypasses the
                        // premium lock.
                        val thread_owner =
                            AppSession.getInstance().mainUser.username == otherThreads.user?.username

                        topicSettings = otherThreads.topic?.topicSettings

                        // All three conditions must hold. A null premium or a null unlocked fails
                        // its == comparison, so such threads open directly.
                        if (topicSettings?.premium == true && topicSettings?.unlocked == false && !thread_owner) {

                            // A locked premium topic without a card does nothing on tap.
                            if (topicSettings?.card != null) {
                                // A true result grants access, so the thread opens.
                                if (userHasAccess(topicSettings?.card!!)) {
                                    val intent = Intent(context, TempCommentActivity::class.java)
                                    intent.putExtra(context.getString(R.string.thread_slug), it)
                                    context.startActivity(intent)
                                }
                            }
                        } else {
                            val intent = Intent(context, TempCommentActivity::class.java)
                            intent.putExtra(context.getString(R.string.thread_slug), it)
                            context.startActivity(intent)


                        }
                    }
                }
            })

            // The primary text colour on btnBookmark also serves as the bookmarked state that its
            // click listener reads back.
            if (otherThreads.bookmarked == true) {
                btnBookmark.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)?.let {
                    val wrapped = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(wrapped, AppUtils.getObvomexPrimaryColorCms(context))
                    btnBookmark.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null)
                }

            }

            btnBookmark.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only a highlighted button reacts. The UI switches to the plain black icon
                    // before the request, and setBookmarks restores the highlight if the request
                    // fails.
                    if (btnBookmark.currentTextColor == AppUtils.getObvomexPrimaryColorCms(context)) {
                        // The toast shows when either slug is missing. A null topic slug makes the
                        // inner let yield null, so the outer let also yields null and the elvis
                        // branch runs.
                        otherThreads.slug?.let { slug ->
                            otherThreads.topic?.slug?.let { topicSlug ->
                                btnBookmark.setTextColor(context.resources.getColor(R.color.black_color))
                                val drawableTop = ContextCompat.getDrawable(context, R.drawable.ic_bookmark)
                                btnBookmark.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null)
                                // The topic slug goes in the first argument and the thread slug in
                                // the second, with "false" to remove the bookmark.
                                setBookmarks(topicSlug, slug, "false", position, btnBookmark)
                            }
                        } ?: context.showToast(context.getString(R.string.something_went_wrong))

                    }
                }
            })

            // The guest check runs when the share count is tapped, using the current session state.
            shareCnt.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Sharing needs both a slug and a share URL. The slug is stored in SharedPref
                    // before the card menu opens, anchored to the tapped view.
                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        var threadSlug = otherThreads.slug
                        var threadUrl = otherThreads.shareUrl

                        if (threadSlug != null && threadUrl != null) {
                            SharedPref.getInstance(context).threadSlug = otherThreads.slug
                            (context as MyActivity).showCardMenu(
                                threadUrl,
                                itemView.rootView,
                                v
                            )
                            // The share count request is sent as soon as the menu is shown,
                            // whatever the user then picks.
                            incShareCount(threadSlug)
                        }
                    }
                }
            })

            // Glide is tied to the activity's lifecycle, and the placeholder covers the avatar
            // while the image loads.
            Glide.with(context as FragmentActivity).load(
                otherThreads.user?.avatarThumb
            )
                .placeholder(R.drawable.ic_img_placeholder).into(imgAvatar)

            // The match ignores case, so "Poll" and "POLL" also show the label.
            if (otherThreads.threadType.equals("poll", true)) {
                pollCardLabel.visibility = View.VISIBLE
                imgCardLabel.visibility = View.VISIBLE

                // ✅ Read primary Color + Convert to 10% transparent
                val primaryColor = AppUtils.getObvomexPrimaryColorCms(context)
                // With an opaque primary colour, alpha 255 × 0.10 = 25.5, which rounds to 26.
                val bgColorWithAlpha = applyAlpha(primaryColor, 0.10f)

                // ✅ Text color
                imgCardLabel.setTextColor(primaryColor)

                // ✅ 10% fill background
                val bg = GradientDrawable()
                bg.setColor(bgColorWithAlpha)
                // The fill and the 2px stroke share a 60f radius. The zero insets make the border
                // layer cover exactly the fill's bounds.
                bg.cornerRadius = 60f

                // ✅ Border stroke
                val border = GradientDrawable()
                border.setColor(Color.TRANSPARENT)
                border.setStroke(2, primaryColor)
                border.cornerRadius = 60f

                // ✅ Combine layers
                val finalDrawable = LayerDrawable(arrayOf(bg, border))
                finalDrawable.setLayerInset(1, 0, 0, 0, 0)

                // A new drawable is built on every bind of a poll row.
                pollCardLabel.background = finalDrawable

            } else {
                imgCardLabel.visibility = View.GONE
                // The card keeps its layout space when hidden, while the text label collapses.
                pollCardLabel.visibility = View.INVISIBLE
            }

        }


        /**
         * Scales the colour's existing alpha rather than replacing it. A half-transparent colour
         * with alpha 128 becomes 12.8, which rounds to 13, while RGB stays unchanged.
         */
        private fun applyAlpha(color: Int, alphaFactor: Float): Int {
            val alpha = (Color.alpha(color) * alphaFactor).roundToInt()
            return Color.argb(
                alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        }


        fun incShareCount(threadSlug: String) {
            // Success is silent. A null response, a response of another type, or an unsuccessful
            // ShareCountResponse all show the toast, which requires the context to be a
            // MyActivity.
            RestContext.ShareCountApi(threadSlug, object : OnResultListener<Response> {
                override fun onResult(response: Response?) {
                    if (!(response is ShareCountResponse && response.isSuccess)) {
                        (context as MyActivity).showToast("Something went wrong", Toast.LENGTH_SHORT)
                    }
                }
            })
        }

        /**
         * Returns true only for unlock types not listed below. Every listed type returns false
         * after possibly showing an unlock flow, so the caller never opens the thread for them.
         */
        fun userHasAccess(card: NewsFeedItem): Boolean {
            val mainUser = AppSession.getInstance().mainUser

            // A guest hitting an age or gender restricted card gets only the guest check's result,
            // and the saved news feed item is left untouched.
            if (mainUser.isGuest && card.isRestrictedByAgeOrGender) {
                return (context as ParentBaseActivity).checkGuestUserWithWarning()
            }

            // Clears any previously saved item before one of the unlock flows starts.
            SharedPref.getInstance(context).removeSavedNewsFeedItem()

            when (card.unlockType) {
                // Types 10, 4 and 7 open the dialog with the card wrapped in an AccessControlBean
                // under "access_control_bean". The VIP popup type comes from the user's current
                // VIP flag.
                10, 4, 7 -> {
                    if ((context as com.obvomex.ObvoMex.ui.activity.ParentBaseActivity).checkGuestUserWithWarning()) {
                        val bundle = Bundle()
                        bundle.putParcelable(
                            "access_control_bean",
                            com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean.from(
                                card
                            )
                        )
                        com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(context)
                            .vipPopUpType(AppSession.getInstance().mainUser.isObvoMexVip)
                            .dimBackground(true).withExtras(bundle)
                            .enableCloseButton(true)
                            .show()
                    }
                    return false
                }
                // Type 3 runs the user-level unlock flow for the card.
                3 -> {
                    var coinsName = "coins"
                    if (AppSession.getInstance().obvoMexClient != null &&
                        !StringUtils.isBlank(AppSession.getInstance().obvoMexClient.coins_name)
                    ) {
                        coinsName = AppSession.getInstance().obvoMexClient.coins_name
                    }

                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        ContentAccessUtil.unlockUserLevelCard(
                            context,
                            com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean.from(
                                card
                            )
                        )
                    }
                    return false
                }
                // Type 1 runs the coin unlock flow.
                1 -> {
                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        ContentAccessUtil.unlockCoinCard(
                            context,
                            com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean.from(
                                card
                            )
                        )
                    }
                    return false
                }
                // Type 6 needs a sku. Without one it only sets the refetch flag; with one it opens
                // the in-app purchase popup.
                6 -> {
                    //IAB
                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        val sku = card.sku
                        Log.e("sku", "$sku")
                        if (sku == null) {
                            fetchSkuDetailAgain()
                        } else {
                            ContentAccessUtil.openVipPopUpForInAppPurchase(
                                context,
                                com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean.from(
                                    card
                                )
                            )
                        }
                    }
                    return false
                }
                // Type 11 opens the same purchase popup without checking for a sku.
                11 -> {
                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(
                            context,
                            com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean.from(
                                card
                            )
                        )
                    }
                    return false
                }
                // Types 2 and 8 show the VIP dialog with no card extras attached.
                2, 8 -> {
                    //vip card
                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        com.obvomex.ObvoMex.ui.activity.DialogActivity.Builder(context)
                            .vipPopUpType(AppSession.getInstance().mainUser.isObvoMexVip)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show()
                    }
                    return false
                }
                // Type 9 only informs the user of the fixed-price subscription start date.
                9 -> {
                    //Fix price VIP card (scheduled)
                    if ((context as ParentBaseActivity).checkGuestUserWithWarning()) {
                        val obvoMexClient = AppSession.getInstance().obvoMexClient
                        val subscriptionControls = obvoMexClient.subscription_controls
                        val dialog = AlertDialog.Builder(context)
                            .setMessage("Your VIP Subscription will begin on " + subscriptionControls.fixed_price_start_date)
                            .setNeutralButton(R.string.button_ok) { dialog, which ->
                                dialog?.dismiss()
                            }
                            .create()
                        dialog.show()
                        // The button only exists after show(), so it is tinted afterwards; the
                        // null check covers the case where it is absent.
                        val dialogBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                        if (dialogBtn != null) {
                            dialogBtn.setTextColor(
                                AppUtils.getObvomexPrimaryColorCms(
                                    context
                                )
                            )
                        }
                    }


                    return false
                }
                else -> {
                    // Any other unlock type grants access.
                    return true
                }
            }
        }

        private fun fetchSkuDetailAgain() {

            // Only records the flag; no request is made here.
            isFetchingSkuDetailAgain = true

        }
    }

    /**
     * Sends the bookmark change and updates the list on success. The thread is captured by
     * position when called, so the response can find it even if the list shifted meanwhile.
     */
    fun setBookmarks(
        slug: String,
        title: String,
        isBookmark: String,
        position: Int,
        btnBookmark: TextView
    ) {
        // A position outside the list yields null, and then no element can match the identity
        // search below.
        val thread = otherThreads.getOrNull(position)
        RestContext.bookmarkThread(slug, title, isBookmark, object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                if ((response as? BookmarkResponse)?.isSuccess == true) {
                    // The removal is skipped when the thread is no longer in the list.
                    val index = otherThreads.indexOfFirst { it === thread }
                    if (index >= 0) {
                        otherThreads.removeAt(index)
                        notifyItemRemoved(index)
                        // The full refresh rebinds every row, so click listeners pick up the
                        // shifted positions they capture in bind.
                        notifyDataSetChanged()
                    }
                } else {
                    // On failure, the button's highlighted text colour and tinted icon are
                    // restored, undoing the change made before the request.
                    context.showToast("Something went wrong", Toast.LENGTH_SHORT)
                    btnBookmark.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
                    VectorDrawableCompat.create(context.resources, R.drawable.ic_bookmark_new, null)?.let {
                        val wrapped = DrawableCompat.wrap(it)
                        DrawableCompat.setTint(wrapped, AppUtils.getObvomexPrimaryColorCms(context))
                        btnBookmark.setCompoundDrawablesWithIntrinsicBounds(wrapped, null, null, null)
                    }
                }
            }
        })
    }


    /**
     * Nothing happens without a session user. When profiles are VIP-only and the user is not VIP,
     * a VIP popup opens instead of the profile.
     */
    fun goToProfile(otherThread: OtherThreads) {
        var currentUser = AppSession.getInstance().mainUser
        if (currentUser != null) {
            if (AppUtils.isAccessToUserProfileToVip()) {
                if (currentUser.isObvoMexVip == false) {
                    // The subscription setting chooses between NewVipPopupFragment and
                    // BecomeVIPFragment.
                    if (AppUtils.isNewSubscriptionEnable()) {
                        DialogActivity.Builder(context).fragmentClass(NewVipPopupFragment::class.java)
                            .dimBackground(true).enableCloseButton(true).show()
                    } else {
                        DialogActivity.Builder(context).fragmentClass(BecomeVIPFragment::class.java)
                            .dimBackground(true)
                            .enableCloseButton(true).show()
                    }
                } else {
                    // The profile is opened from a GuestUser bundle carrying only the author's id.
                    var guestUser = GuestUser()
                    guestUser._id = otherThread.user?.id
                    ApplicationPager.openProfile(context, guestUser.toBundle())
                }
            } else {
                var guestUser = GuestUser()
                guestUser._id = otherThread.user?.id
                ApplicationPager.openProfile(context, guestUser.toBundle())
            }
        }
    }

    /**
     * Opens a plain-text share chooser for the URL using request code 100, and only when the
     * context is an Activity.
     */
    fun shareThread(
        thread_url: String,
        threadSlug: String,
    ) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, thread_url)
        (context as? Activity)?.startActivityForResult(Intent.createChooser(shareIntent, "Share URL"), 100)

    }


}
