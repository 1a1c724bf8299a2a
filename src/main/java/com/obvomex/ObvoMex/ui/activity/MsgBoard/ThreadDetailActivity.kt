/*
 * Shows one message-board thread with its title, author, HTML description, image, counts, current
 * reaction and bookmark state, plus a paged list of comments. onCreate reads the thread slug from
 * the intent and the topic slug from SharedPref, binds views, attaches listeners, then starts the
 * detail request and the first comment page; the root layout stays hidden until the detail
 * callback runs. The profile, report/delete and share listeners read threadDetail, a lateinit that
 * is assigned only in that callback. The isLike and isBookmarked flags carry reaction and bookmark
 * state between taps and server replies. Comment paging runs off scroll events of the enclosing
 * NestedScrollView, with pageNo and totalPages shared by setComments, loadMoreComment and
 * getCommentList.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.BookmarkResponse
import com.obvomex.ObvoMex.api.model.response.CommentListResponse
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.LikeResponse
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import com.obvomex.ObvoMex.api.model.response.ThreadDeleteResponse
import com.obvomex.ObvoMex.api.model.response.ThreadDetailResponse
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.enums.LikeType
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.DialogActivity
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.SharedPref

class ThreadDetailActivity : BaseActivity() {

    // API Responses
    private lateinit var threadDetail: ThreadDetailResponse
    /**
     * Each response field holds the last result cast inside its request callback and is
     * overwritten every time that callback fires.
     */
    private lateinit var likeResponse: LikeResponse
    private lateinit var commResponse: CommentListResponse
    private lateinit var threadDelete: ThreadDeleteResponse
    private var reportResponse : ThreadDeleteResponse? = null
    private var shareCountResponse: ShareCountResponse? = null

    // Data variables
    private lateinit var mainUserId: String
    /**
     * Null when the intent carries no such extra; onCreate then skips the comment request
     * entirely.
     */
    private var threadSlug: String? = null
    private var topicSlug: String? = null
    /**
     * Null until setData runs. handleLike only sends a like when this is exactly false, so a tap
     * while it is null takes the else branch and sends "false".
     */
    private var isLike: Boolean? = null
    /**
     * Null counts as not bookmarked: the bookmark tap takes the else branch and sends "true".
     */
    private var isBookmarked: Boolean? = null
    private var commAdapter: CommentAdapter? = null
    /**
     * Holds the first page's list; later pages are appended to this same list.
     */
    private var commList: ArrayList<Threads>? = null

    // Pagination
    private var pageNo = 1
    private var totalPages = 1

    // UI Components
    private lateinit var llRoot: LinearLayout
    private lateinit var ivUser: ImageView
    private lateinit var ivDp: ImageView
    private lateinit var ivBinPIn: ImageView
    private lateinit var ivBck: ImageView
    private lateinit var tvThreadTitle: TextView
    private lateinit var uName: TextView
    private lateinit var lblOn: TextView
    private lateinit var tvCreatedOn: TextView
    private lateinit var tvDesc: TextView
    private lateinit var tvViewCnt: TextView
    private lateinit var tvLikeCnt: TextView
    private lateinit var tvShareCnt: TextView
    private lateinit var tvCommentCnt: TextView
    private lateinit var tvReport: TextView
    private var btnTvLike: TextView? = null
    private var btnTvShare: TextView? = null
    private var rvComments: RecyclerView? = null
    private var footerLoader: ProgressBar? = null

    /**
     * Views must be bound before listeners are attached and before any request starts, because
     * every callback writes into those views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thread_detail)
        getIntentData()
        init()
        setupListeners()
        getThreadDetail()
        // Page 1 is requested without its own progress dialog, since getThreadDetail has already
        // shown one.
        threadSlug?.let { getCommentList(it, 1) }
    }

    private fun getIntentData() {
        // The extra's key is the value of a string resource, so the sender must use the same
        // resource.
        threadSlug = intent.getStringExtra(getString(R.string.thread_slug))
        topicSlug = SharedPref.getInstance(this).getSlugValue()
    }

    private fun init() {
        // Compared with the thread author's id to choose between the delete and report actions and
        // labels.
        mainUserId = AppSession.getInstance().mainUser.get_id()
        llRoot = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root)
        ivUser = findViewById(R.id.img_detail)
        ivDp = findViewById(R.id.iv_dp)
        ivBinPIn = findViewById(R.id.iv_bin_pin)
        ivBck = findViewById(R.id.iv_btn_back)
        tvThreadTitle = findViewById(R.id.tv_thread_title)
        uName = findViewById(R.id.tv_uname)
        lblOn = findViewById(R.id.tv_lbl_on)
        tvCreatedOn = findViewById(R.id.tv_created_on)
        tvDesc = findViewById(R.id.tv_desc)
        tvViewCnt = findViewById(R.id.view_count)
        tvLikeCnt = findViewById(R.id.like_count)
        tvShareCnt = findViewById(R.id.share_cnt)
        tvCommentCnt = findViewById(R.id.comment_count)
        tvReport = findViewById(R.id.tv_report)
        btnTvLike = findViewById(R.id.tv_like)
        btnTvShare = findViewById(R.id.tv_share)
        rvComments = findViewById(R.id.rv_comments)
        footerLoader = findViewById(R.id.footer_loader)
        // Hidden until the thread detail callback makes llRoot visible again, on both success and
        // failure.
        findViewById<LinearLayout>(R.id.ll_root).visibility = View.GONE
    }

    private fun setupListeners() {
        ivBck.setOnClickListener { onBackPressed() }

        // goToProfile reads threadDetail, which only exists after the detail response has arrived.
        ivDp.setOnClickListener { if(checkGuestUserWithWarning()) {goToProfile(threadDetail) } }
        uName.setOnClickListener { if(checkGuestUserWithWarning()) {goToProfile(threadDetail) } }

        tvReport.setOnClickListener {
            // The thread's author gets the delete confirmation and everyone else gets the report
            // one, matching the label set in manageDeleteOrPin.
            if (mainUserId == threadDetail.user?.id)
                showDeleteDialog()
            else
                showReportDialog()
        }

        // Returning true consumes the long press, so the plain click handler does not also fire
        // afterwards.
        btnTvLike?.setOnLongClickListener {

            handleLongPressLike()
            true
        }
        btnTvLike?.setOnClickListener {
            handleLike()
        }

        btnTvShare?.setOnClickListener {
            val shareBody = threadDetail.shareUrl
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            // Request code 100 is matched in onActivityResult, which refreshes the share count
            // whatever result code the chooser returns.
            startActivityForResult(Intent.createChooser(sharingIntent, "Share URL"), 100)
        }

        // The icon and flag flip before the request is sent; setBookmarks restores both if the
        // request fails.
        ivBinPIn.setOnClickListener {
            if (isBookmarked == true) {
                ivBinPIn.setImageResource(R.drawable.ic_thread_bookmark)
                isBookmarked = false
                setBookmarks(topicSlug!!, threadSlug!!,"false")
            } else {
                ivBinPIn.setImageResource(R.drawable.ic_bookmark_new_2)
                isBookmarked = true
                setBookmarks(topicSlug!!, threadSlug!!,"true")
            }
        }
    }

    /**
     * Reads the button's current start drawable before replacing it, then compares it with the
     * icon of the picked reaction. Picking the reaction already shown removes it; for example,
     * heart showing and heart picked sends ("false", null), while smile picked sends ("true",
     * "smile"). Picker names map to API names, with "like_scope" becoming "thumb" and "surprise"
     * becoming "lovesmile". A reaction with no icon changes nothing.
     */
    private fun handleLongPressLike() {
        AppUtils.showLikePopup(this@ThreadDetailActivity, btnTvLike!!) { selectedReaction: LikeType? ->
            val iconRes = selectedReaction?.iconRes
            // Index 0 of compoundDrawables is the start (left) drawable, the only slot this screen
            // uses for reactions.
            val currentDrawable = if (btnTvLike != null && btnTvLike?.compoundDrawables != null) {
                btnTvLike?.compoundDrawables?.get(0)
            } else {
                null
            }

            iconRes?.let { resId ->
                btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
                // currentDrawable was captured before the new icon was set, so this compares the
                // old icon with the new choice.
                if (AppUtils.isDrawableEqual(currentDrawable, ContextCompat.getDrawable(this@ThreadDetailActivity, resId))) {
                    performRectionOperation("false",null)
                } else {
                    // A type name outside these six updates the icon but sends no request.
                    when (selectedReaction?.typeName) {
                        "smile" -> performRectionOperation("true","smile")
                        "like_scope" -> performRectionOperation("true","thumb")
                        "heart" -> performRectionOperation("true","heart")
                        "sad" -> performRectionOperation("true","sad")
                        "angry" -> performRectionOperation("true","angry")
                        "surprise" -> performRectionOperation("true","lovesmile")
                    }
                }
            }
        }
    }


    /**
     * A plain tap toggles the like. When not liked it shows the thumb icon and sends a thumb
     * reaction; otherwise it sends a removal, and the icon is reset in the callback.
     */
    private fun handleLike() {
        if (isLike == false) {
            btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.drawable.ic_like), null, null, null
            )
            performRectionOperation("true","thumb")
        } else {
            performRectionOperation("false",null)
        }
    }

    /**
     * Called only after a successful detail response, once threadDetail has been assigned.
     */
    private fun setData(response: ThreadDetailResponse) {
        tvThreadTitle.text = response.title
        uName.text = response.user?.username
        lblOn.text = getString(R.string.on)
        tvCreatedOn.text = response.createdAt

        // When the author id is null, the bookmark state and the report/delete label are left as
        // the layout defines them.
        response.user?.id?.let { manageDeleteOrPin(it) }

        response.description?.let { parseHtmlDesc(it) }

        // The thread's own image wins; without one, the topic image is loaded into the same view.
        response.threadImageUrl?.let {
            handleImageDetails(it)
        } ?: handleTextDetails(response.topic?.topicImgUrl)

        setThreadStatsData(response)

        // With a scope, the liked flag and the icon come from the server; without one, the thread
        // is shown as not liked, with the heart icon.
        val likedScope = response.likedScope
        if (likedScope != null) {
            isLike = response.liked // Need this as it is used for API call condition
            setInitReaction(likedScope)
        } else {
            isLike = false
            val likeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_heart_like)
            btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null)
        }

        Glide.with(this).load(response.user?.avatarThumb).placeholder(ContextCompat.getDrawable(this, R.drawable.ic_img_placeholder)).into(ivDp)
    }

    /**
     * Attaches the layout manager and adapter, then installs paging on the scroll view. The next
     * page loads only on a downward scroll that reaches the bottom while pages remain; for
     * example, pageNo 1 with totalPages 3 loads page 2.
     */
    private fun setComments(list: ArrayList<Threads>) {
        rvComments?.layoutManager = LinearLayoutManager(this)
        rvComments?.adapter = commAdapter
        // The list sits at its full height inside the NestedScrollView around llRoot, so that
        // view is the one that scrolls.
        (llRoot.parent as NestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            if (scrollY > oldScrollY && !v.canScrollVertically(1) && pageNo < totalPages) loadMoreComment()
        })
    }

    /**
     * pageNo is advanced before the request. For example, from 2 of 3 it requests page 3, after
     * which pageNo equals totalPages and the scroll listener stops calling here.
     */
    private fun loadMoreComment() {
        pageNo++
        if (pageNo <= totalPages) {
            footerLoader?.visibility = View.VISIBLE
            getCommentList(threadSlug!!, pageNo)
        }
    }

    /**
     * Maps a server scope name to its icon; an unknown name leaves the icon unchanged.
     */
    private fun setInitReaction(reaction: String) {
        when (reaction) {
            "heart"     -> btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_love), null, null, null)
            "smile"     -> btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_laugh), null, null, null)
            "lovesmile" -> btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_wow), null, null, null)
            "sad"       -> btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_cry), null, null, null)
            "angry"     -> btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_angry), null, null, null)
            "thumb"     -> btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_like), null, null, null)
        }
    }

    /**
     * Counts arrive as strings. Null shows the zero text, exactly "1" shows the singular text, and
     * anything else shows the number followed by the plural label, for example "5" with
     * text_likes.
     */
    private fun setThreadStatsData(response: ThreadDetailResponse) {
        tvLikeCnt.text = when {
            response.likesCount == null -> getString(R.string._0_likes)
            response.likesCount != "1" -> response.likesCount + " " + getString(R.string.text_likes)
            else -> getString(R.string._1_like)
        }
        tvViewCnt.text = when {
            response.viewsCount == null -> getString(R.string._0_views)
            response.viewsCount != "1" -> response.viewsCount + " " + getString(R.string.text_views)
            else -> getString(R.string._1_view)
        }
        tvCommentCnt.text = when {
            response.commentsCount == null -> getString(R.string._0_comments)
            response.commentsCount != "1" -> response.commentsCount + " " + getString(R.string.text_comments)
            else -> getString(R.string._1_comment)
        }
        tvShareCnt.text = when {
            response.sharesCount == null -> getString(R.string._0_shares)
            response.sharesCount != "1" -> response.sharesCount + " " + getString(R.string.text_Shares)
            else -> getString(R.string._1_share)
        }
    }

    private fun parseHtmlDesc(html: String) {
        // Compact mode separates block-level elements with a single line break rather than two.
        val d = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        tvDesc.text = d
    }

    private fun handleImageDetails(url: String){
        Glide.with(this)
            .load(url)
            .placeholder(ContextCompat.getDrawable(this, R.drawable.ic_img_placeholder))
            .into(ivUser)
    }

    private fun handleTextDetails(url: String?) {
            Glide.with(this)
                .load(url)
                .placeholder(ContextCompat.getDrawable(this, R.drawable.ic_img_placeholder))
                .into(ivUser)
    }

    /**
     * In both branches the bookmark flag and icon follow threadDetail.bookmarked; the author check
     * only chooses the Delete or Report label and icon.
     */
    private fun manageDeleteOrPin(userId: String) {
        if (mainUserId == userId) {
            if (threadDetail.bookmarked == true){
                isBookmarked = true
                ivBinPIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bookmark_new_2))
            }else{
                isBookmarked = false
                ivBinPIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_thread_bookmark))
            }
            tvReport.text = "Delete"
            val binNew = getDrawable(R.drawable.ic_bin_new)
            tvReport.setCompoundDrawablesWithIntrinsicBounds(binNew, null, null, null)
        }else{
            if (threadDetail.bookmarked == true){
                isBookmarked = true
                ivBinPIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bookmark_new_2))
            } else{
                isBookmarked = false
                ivBinPIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_thread_bookmark))
            }
            tvReport.text = "Report"
            val reportIcon = ContextCompat.getDrawable(this, R.drawable.ic_report_round)
            tvReport.setCompoundDrawablesWithIntrinsicBounds(reportIcon, null, null, null)
        }
    }

    // API Calls
    private fun getThreadDetail() {
        // The detail response is cast and stored before its success check, so threadDetail exists
        // even when an error is shown.
        showProgressDialog(R.string.dialog_progress_title)
        RestContext.ThreadDetailApi(topicSlug,threadSlug) { response ->
            llRoot.visibility = View.VISIBLE
            dismissProgressDialog()

            threadDetail = response as ThreadDetailResponse
            if (threadDetail.isSuccess)
                setData(threadDetail)
            else
                showResponseError(response)
        }
    }

    private fun getCommentList(slug: String, page: Int) {
        // Later pages show the progress dialog here and the footer loader in loadMoreComment; both
        // are hidden again in the callback.
        if (page != 1) showProgressDialog(R.string.dialog_progress_title)
        RestContext.getCommentList(slug, page,"desc") { response ->
            dismissProgressDialog()
            commResponse = response as CommentListResponse
            if (commResponse.isSuccess) {
                // An empty page leaves the list, adapter and totalPages unchanged.
                if (commResponse.threads.isNotEmpty()) {
                    if (page == 1) {
                        // The total page count is only taken from page 1; later responses do not
                        // update it.
                        totalPages = commResponse.totalPages?: 1
                        commList = commResponse.threads
                        setComments(commList!!)
                    } else {
                        // Later pages are appended to the shared list, and the adapter is told
                        // that the whole data set changed.
                        commList?.addAll(commResponse.threads)
                        footerLoader?.visibility = View.GONE
                        commAdapter?.notifyDataSetChanged()
                    }
                }
            } else showResponseError(response)
        }
    }

    /**
     * On success it shows the server message, or a generic one when there is none, and closes the
     * screen. A 404 is treated as already deleted and also closes; any other failure keeps the
     * screen open with an error.
     */
    private fun performDeleteOperation() {
        showProgressDialog(R.string.dialog_progress_title)
        RestContext.deleteThreadApi(topicSlug, threadSlug) { response ->
            dismissProgressDialog()
            threadDelete = response as ThreadDeleteResponse
            if(threadDelete.isSuccess) {
                threadDelete.msg?.let { showToast(this, it, 0) ; finish() } ?: run {
                    showToast(this, getString(R.string.something_went_wrong), 0)
                    finish()
                }
            } else {
                if (threadDelete.httpStatusCode == 404){
                    showToast(this, getString(R.string.thread_has_already_deleted), 0)
                    finish()
                }
                else{
                    showResponseError(response)

                }
            }
        }
    }

    /**
     * isLiked is sent as the string "true" or "false"; reactionType is the API reaction name, or
     * null when removing. On success the like count always comes from the server, and a removal
     * also resets the flag and heart icon. On failure the button is reset to the unliked heart
     * whatever it showed before.
     */
    private fun performRectionOperation(isLiked: String,reactionType: String?) {
         RestContext.ThreadLikeApi(threadSlug,isLiked,reactionType) { response ->
            likeResponse = response as LikeResponse
            if (likeResponse.isSuccess) {
                isLike = true
                tvLikeCnt.text = when {
                    likeResponse.likeCount == null -> {
                        getString(R.string._0_likes)
                    }
                    likeResponse.likeCount != "1" -> {
                        likeResponse.likeCount + " " + getString(R.string.text_likes)
                    }
                    else -> {
                        getString(R.string._1_like)
                    }
                }
                if (isLiked.equals("false")) {
                    isLike = false
                    val likeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_heart_like)
                    btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null)

                }
            } else {
               // Revert UI
                showResponseError(response)
                isLike = false
                val likeDrawable = ContextCompat.getDrawable(this, R.drawable.ic_heart_like)
                btnTvLike?.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null)

            }
        }
    }

    /**
     * Deletion runs only when the dialog returns "ok"; any other result does nothing.
     */
    private fun showDeleteDialog() {
        showDialog(getString(R.string.delete_thread_dialog_label), getString(R.string.no), getString(R.string.yes)) { _, data ->
            if (data == "ok")
                performDeleteOperation()
        }
    }

    private fun showReportDialog() {
        showDialog(getString(R.string.report_thread_txt), getString(R.string.no), getString(R.string.yes)) { _, data ->
            if (data == "ok")
                reportThread()
        }
    }

    /**
     * When profile access is limited to VIP users and the main user is not one, a VIP popup is
     * shown instead, choosing the fragment by the subscription flag. Otherwise the author's
     * profile opens from a GuestUser bundle that carries only the author's id. Nothing happens
     * when there is no main user.
     */
    fun goToProfile(threadDetail: ThreadDetailResponse) {
        val user = AppSession.getInstance().mainUser
        user?.let { u ->
            if (AppUtils.isAccessToUserProfileToVip() && !u.isObvoMexVip) {
                DialogActivity.Builder(this)
                    .fragmentClass(if (AppUtils.isNewSubscriptionEnable()) NewVipPopupFragment::class.java else BecomeVIPFragment::class.java)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show()
            } else {
                val bundle = GuestUser().apply {
                    _id = threadDetail.user?.id
                }.toBundle()

                ApplicationPager.openProfile(this, bundle)
            }
        }
    }


    /**
     * The soft cast turns an unexpected response type into null, which fails the success check and
     * shows the error path.
     */
    fun getShareCount() {
        RestContext.ShareCountApi(threadSlug) { response ->
            shareCountResponse = response as? ShareCountResponse // Safe cast

            if (shareCountResponse?.isSuccess == true) {
                tvShareCnt.text = when {
                    shareCountResponse?.shareCount == null -> getString(R.string._0_shares)
                    shareCountResponse?.shareCount != "1" -> "${shareCountResponse?.shareCount} ${getString(R.string.text_Shares)}"
                    else -> getString(R.string._1_share)
                }
            } else {
                showResponseError(shareCountResponse)
            }
        }
    }

    /**
     * Callers pass the topic slug as slug and the thread slug as title. Success changes nothing,
     * since the icon has already been switched; failure restores the state opposite to the one
     * requested, with its icon.
     */
    fun setBookmarks(slug : String, title: String,setBookmark: String){
        RestContext.bookmarkThread(slug,title,setBookmark) { response ->
            val shareResponse = response as? BookmarkResponse
            if(shareResponse?.isSuccess != true){
                showToast(this, "Something went wrong", 0)
                if (setBookmark.equals("false")){
                    isBookmarked = true
                    ivBinPIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bookmark_new_2))
                }else{
                    isBookmarked = false
                    ivBinPIn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_thread_bookmark))

                }
            }
        }
    }

    /**
     * Both success and a 404 close the screen, showing the server message when there is one; other
     * failures keep it open with an error.
     */
    fun reportThread() {
        showProgressDialog(R.string.dialog_progress_title)
        RestContext.reportThread(threadSlug) { response ->
            dismissProgressDialog()
            reportResponse = response as ThreadDeleteResponse
            if (reportResponse?.isSuccess==true){
                reportResponse?.msg?.let { showToast(this, it, 0)}
                finish()

            }else{
                if (reportResponse?.httpStatusCode == 404){
                    reportResponse?.msg?.let { showToast(this, it, 0)}
                    finish()
                } else{
                    showResponseError(response)
                }

            }
        }
    }

    /**
     * Code 100 is the share chooser started by the share button, so returning from it reloads the
     * share count.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100){
           getShareCount()
        }
    }
}
