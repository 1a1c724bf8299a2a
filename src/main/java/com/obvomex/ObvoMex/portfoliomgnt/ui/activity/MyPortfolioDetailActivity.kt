/*
 * Shows one portfolio post passed in as JSON and, depending on who is viewing and from where, lets
 * the owner edit or delete it or lets others star or unstar it, and lets any viewer play its
 * video, open its discussion or share it. onCreate runs initialiseView, which loads the post into
 * the ViewModel, binds views and registers LiveData observers, then setPortfolioData, which
 * renders the post, then onClick, which wires the buttons. The ViewModel holds the shared state:
 * selectedPortfolio, selectedPortfolioPosition and fromStarred. Clicks start ViewModel calls whose
 * outcomes come back through the observers, which update the star count, open screens or finish
 * with a result. Leaving the screen returns the possibly changed post and its list position to the
 * caller.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setCustomTextColor
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioShareData
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.portfoliomgnt.viewmodel.MyPortfolioDetailViewModel
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker
import com.obvomex.ObvoMex.utils.Popup
import com.obvomex.ObvoMex.utils.TammAnalyticsManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Also listens for Popup clicks, but onDefaultPopupClick has an empty body, so those clicks cause
 * no action.
 */
class MyPortfolioDetailActivity : PortfolioBaseActivity(), Popup.DefaultPopupClickListener {

    private var ivportfolioimg: ImageView? = null
    private var iv_play: ImageView? = null
    private var ivUserProfileImg: CircleImageView? = null
    private var tvUsername: RobotoMediumTextView? = null
    private var tvDate: RobotoMediumTextView? = null
    private var tvCaption: RobotoRegularTextView? = null
    /**
     * Assigned in initialiseView before any click handler or observer reads it, so every later use
     * in this class sees the loaded post.
     */
    private lateinit var myPortfolioDetailViewModel: MyPortfolioDetailViewModel
    private var tvStarredCount: RobotoMediumTextView? = null
    private var clstarcount: ConstraintLayout? = null

    /**
     * These values are passed to setResult as result codes rather than RESULT_OK, so callers
     * branch on resultCode; onActivityResult here also checks REQUEST_EDIT against resultCode.
     */
    companion object {
        const val REQUEST_PORTFOLIO_ADDED = 3000
        const val REQUEST_DELETE_IMAGE = 3001
        const val REQUEST_DELETE_VIDEO = 3002
        const val REQUEST_DELETE_DOC = 3003
        const val REQUEST_EDIT = 3004
        const val REQUEST_STARRED = 3005
    }

    /**
     * Order matters: setPortfolioData dereferences ivportfolioimg and ivUserProfileImg with !!, so
     * initialiseView must bind them first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_portfolio_detail)
        initialiseView()
        setPortfolioData()
        onClick()
    }

    private fun onClick() {
        // The player gets the post's mediaUrl and a fixed card_content_id of "1".
        iv_play?.setOnClickListener {
            val intent = Intent(this, InternalVideoPlayer::class.java)
            intent.putExtra("url", myPortfolioDetailViewModel.selectedPortfolio.mediaUrl)
            intent.putExtra("card_content_id", "1")
            startActivity(intent)
        }
        // The avatar and the name open the same profile, and only when both user and user_name are
        // non-null.
        ivUserProfileImg?.setOnClickListener {
            myPortfolioDetailViewModel.selectedPortfolio.user?.user_name?.let { ApplicationPager.openUserProfile(this@MyPortfolioDetailActivity, it) }
        }
        tvUsername?.setOnClickListener {
            myPortfolioDetailViewModel.selectedPortfolio.user?.user_name?.let { ApplicationPager.openUserProfile(this@MyPortfolioDetailActivity, it) }
        }
        findViewById<ImageView>(R.id.ivdelete).setOnClickListener {
            removeItem()
        }
        // ivEdit has two roles: for the user's own post not opened from the starred list it opens
        // the edit screen for a result, passing the post as JSON plus its position; in every other
        // case it toggles the star.
        findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            if (PrefManager.fromMyPortfolio() && myPortfolioDetailViewModel.fromStarred == false) {
                val edit_data = Gson().toJson(myPortfolioDetailViewModel.selectedPortfolio)

                val intent = Intent(this, EditPortfolioActivity::class.java)
                intent.putExtra("edit_portfolio", edit_data)
                intent.putExtra("content_type", myPortfolioDetailViewModel.selectedPortfolio.mediaType)
                intent.putExtra("from_edit", true)
                intent.putExtra("Position", myPortfolioDetailViewModel.selectedPortfolioPosition)
                startActivityForResult(intent, REQUEST_EDIT)
            } else {
                // The button stays disabled until the starred or unstarred observer re-enables it,
                // which blocks repeated taps while a request runs.
                findViewById<ImageView>(R.id.ivEdit).isEnabled = false
                if (myPortfolioDetailViewModel.selectedPortfolio.is_stared()!!) {
                    myPortfolioDetailViewModel.unStarPortfolio()
                } else myPortfolioDetailViewModel.starPortfolio()
            }
        }
        findViewById<ImageView>(R.id.ivComment).setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor
            )
        )
        // The tap only requests the group; the group observer in initialiseView opens the
        // discussion once the details arrive.
        findViewById<ImageView>(R.id.ivComment).setOnClickListener {
            myPortfolioDetailViewModel.getGroupDetails(myPortfolioDetailViewModel.selectedPortfolio.group_uuid)
        }
        findViewById<ImageView>(R.id.ivShare).setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor
            )
        )
        // The preview image is mediaUrl for image posts and video_thumbnail_url for every other
        // media type.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            val data = Utils.getShareLink(myPortfolioDetailViewModel.selectedPortfolio)
            val url = if (myPortfolioDetailViewModel.selectedPortfolio.mediaType == MyPortfolioType.IMAGE.type) {
                myPortfolioDetailViewModel.selectedPortfolio.mediaUrl!!
            } else {
                myPortfolioDetailViewModel.selectedPortfolio.video_thumbnail_url!!
            }

            showCardMenuForPortfolio(
                PortfolioShareData(data, url),
                null, it, this
            )
        }
    }

    private fun initialiseView() {
        setScreenTitle("")
        setSupportActionBar(toolbar1)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ct_ic_arrow_back_white_24dp)
        setToolbar(false)
        myPortfolioDetailViewModel =
            ViewModelProvider(this).get(MyPortfolioDetailViewModel::class.java)

        // The post comes in as JSON under "Portfolio"; a missing "Position" extra gives position
        // 0.
        myPortfolioDetailViewModel.selectedPortfolio = Gson().fromJson(
            intent.getStringExtra("Portfolio"),
            PortfolioPosts.PortfolioPost::class.java
        )
        myPortfolioDetailViewModel.selectedPortfolioPosition =
            intent.getIntExtra("Position", 0)

        // Without a FromStarred extra, fromStarred keeps the ViewModel's own value.
        if (intent.hasExtra("FromStarred"))
            myPortfolioDetailViewModel.fromStarred =
                intent.getBooleanExtra("FromStarred", false)

        // Runs off the main thread and reports an interaction only when the post belongs to
        // someone else's portfolio.
        GlobalScope.launch {
            if (PrefManager.fromMyPortfolio() == false)
                TammAnalyticsManager.callPortfolioInteraction(
                    myPortfolioDetailViewModel.selectedPortfolio.id.toString()
                )
        }

        // For another user's post, the star button and its divider are hidden when the portfolio
        // settings disable starring on other portfolios.
        if (PrefManager.fromMyPortfolio() == false) {
            if (!AppSession.getInstance().obvoMexClient.portfolio_setting.isStarOnOtherPortfolioEnabled()) {
                findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE
                findViewById<View>(R.id.viewEdit).visibility = View.GONE
            }
        }
        // Edit and delete apply only to the user's own post when it was not opened from the
        // starred list. Otherwise the button shows the star state.
        if (PrefManager.fromMyPortfolio() == true && myPortfolioDetailViewModel.fromStarred == false) {
            // Edit Delete option visible
            setDeleteButtonVisibility()
            findViewById<ImageView>(R.id.ivEdit).setImageResource(R.drawable.ic_edit_port)
            setStarredIcon()
        } else {
            // The star icon reflects is_stared(); both a false and a null value show the border
            // star.
            findViewById<ImageView>(R.id.ivEdit).setImageResource(
                if (myPortfolioDetailViewModel.selectedPortfolio.is_stared() == true) R.drawable.ic_pf_fillstar
                else R.drawable.ic_pf_borderstar
            )
            setStarredIcon()
        }

        ivportfolioimg = findViewById(R.id.ivportfolioimg)
        iv_play = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.iv_play)
        ivUserProfileImg = findViewById(R.id.ivUserProfileImg)
        tvUsername = findViewById(R.id.tvUsername)
        tvDate = findViewById(R.id.tvDate)
        tvCaption = findViewById(R.id.tvCaption)
        // Lets a long caption scroll inside the fixed-height text view.
        tvCaption!!.movementMethod = ScrollingMovementMethod()
        tvStarredCount = findViewById(R.id.tvStarredCount)
        clstarcount = findViewById(R.id.clstarcount)

        // After a successful delete, image posts return REQUEST_DELETE_IMAGE and every other media
        // type returns REQUEST_DELETE_VIDEO, each with the position so the caller can drop that
        // list row.
        myPortfolioDetailViewModel.deleteSuccessMessage.observe(this) {
            showToast(it)
            if (myPortfolioDetailViewModel.selectedPortfolio.mediaType == MyPortfolioType.IMAGE.type) {
                val intent = Intent()
                intent.putExtra("Position", myPortfolioDetailViewModel.selectedPortfolioPosition)
                setResult(REQUEST_DELETE_IMAGE, intent)
            } else {
                val intent = Intent()
                intent.putExtra("Position", myPortfolioDetailViewModel.selectedPortfolioPosition)
                setResult(REQUEST_DELETE_VIDEO, intent)
            }
            finish()
        }
        // The count and flag are updated locally rather than reloaded: a totalStar of 4 becomes 5
        // and is shown formatted; a null count stays null.
        myPortfolioDetailViewModel.starredSuccessMessage.observe(this) {
            findViewById<ImageView>(R.id.ivEdit).isEnabled = true
            findViewById<ImageView>(R.id.ivEdit).setImageResource(R.drawable.ic_pf_fillstar)
            setStarredIcon()
            myPortfolioDetailViewModel.selectedPortfolio.set_stared(true)
            myPortfolioDetailViewModel.selectedPortfolio.totalStar =
                myPortfolioDetailViewModel.selectedPortfolio.totalStar?.plus(1)
            tvStarredCount?.text =
                Utils.getFormatedNumber(myPortfolioDetailViewModel.selectedPortfolio.totalStar)
        }

        // Mirror of the starred case: a totalStar of 5 becomes 4 and the post is marked unstarred.
        myPortfolioDetailViewModel.unStarredSuccessMessage.observe(this) {
            findViewById<ImageView>(R.id.ivEdit).isEnabled = true
            findViewById<ImageView>(R.id.ivEdit).setImageResource(R.drawable.ic_pf_borderstar)
            setStarredIcon()
            myPortfolioDetailViewModel.selectedPortfolio.totalStar =
                myPortfolioDetailViewModel.selectedPortfolio.totalStar?.minus(
                    1
                )
            myPortfolioDetailViewModel.selectedPortfolio.set_stared(false)
            tvStarredCount?.text =
                Utils.getFormatedNumber(myPortfolioDetailViewModel.selectedPortfolio.totalStar)
        }

        // Any error closes the screen through onBackPressed, so the caller still gets the post's
        // current state.
        myPortfolioDetailViewModel.errorMessage.observe(
            this
        ) {
            showToast(it)
            onBackPressed()
        }

        myPortfolioDetailViewModel.loading.observe(this) {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        }

        // Marks the next screen as opened from a portfolio and resets the tracker to just this
        // group's likes, message count, liked flag as 1 or 0, and favorite flag before opening the
        // chat.
        myPortfolioDetailViewModel.group.observe(this) {
            PrefManager.setFromPortfolio(this, true)
            LikeAndCommentTracker.getInstance().clearTrackerArrayList()
            LikeAndCommentTracker.getInstance().addItem(
                it.id, it.likes,
                it.messagesCount, if (it.isLikedBy) 1 else 0, it.isIs_favorite()
            )
            ApplicationPager.openDiscussionChatOnlyWithCardUi(
                this,
                it
            )
        }
    }

    /**
     * Called both at start and after an edit returns, so it reads everything from
     * selectedPortfolio and overwrites every field it shows.
     */
    private fun setPortfolioData() {
        // Image posts load mediaMediumUrl; other media types load the video thumbnail.
        Glide.with(this)
            .load(
                if (myPortfolioDetailViewModel.selectedPortfolio.mediaType == MyPortfolioType.IMAGE.type) myPortfolioDetailViewModel.selectedPortfolio.mediaMediumUrl else myPortfolioDetailViewModel.selectedPortfolio.video_thumbnail_url
            )
            .into(ivportfolioimg!!)

        // With no avatar_thumb, the stub avatar drawable is loaded instead.
        Glide
            .with(this)
            .load(
                myPortfolioDetailViewModel.selectedPortfolio.user?.avatar_thumb ?: R.drawable.stub_avatar
            ).into(ivUserProfileImg!!)
        tvUsername?.text = AppUtils.getUserDisplayName(
            myPortfolioDetailViewModel.selectedPortfolio.user?.user_name,
            myPortfolioDetailViewModel.selectedPortfolio.user?.first_name,
            myPortfolioDetailViewModel.selectedPortfolio.user?.last_name
        )
        tvUsername?.setCustomTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.titleColor))
        tvCaption?.text = myPortfolioDetailViewModel.selectedPortfolio.caption
        tvCaption?.setCustomTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.subTitleColor))
        // createdAt is parsed to a date and shown as elapsed time relative to now.
        tvDate?.text = DateUtils.timeDiffBetweenNow(
            ConversionHelper.parseAffinityDate(
                myPortfolioDetailViewModel.selectedPortfolio.createdAt
            ), this, false
        )
        tvDate?.setCustomTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.subTitleColor))
        tvStarredCount?.text =
            Utils.getFormatedNumber(myPortfolioDetailViewModel.selectedPortfolio.totalStar)

        clstarcount?.setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor
            )
        )

        // Image posts keep the picture enabled and hide the play icon; every other media type
        // disables the picture and shows the play icon, whose click starts the video player.
        if (myPortfolioDetailViewModel.selectedPortfolio.mediaType == MyPortfolioType.IMAGE.type) {
            ivportfolioimg?.isClickable = true
            ivportfolioimg?.isEnabled = true
            iv_play?.visibility = View.GONE
        } else {
            ivportfolioimg?.isClickable = false
            ivportfolioimg?.isEnabled = false
            iv_play?.visibility = View.VISIBLE
        }
    }

    /**
     * Keys on resultCode, not requestCode: when the edit screen returns REQUEST_EDIT, the post in
     * its "Portfolio" extra replaces the current one and the screen re-renders.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == REQUEST_EDIT) {
            myPortfolioDetailViewModel.selectedPortfolio = Gson().fromJson(
                data?.getStringExtra("Portfolio"),
                PortfolioPosts.PortfolioPost::class.java
            )
            setPortfolioData()
        }
    }

    /**
     * Always finishes with the post as JSON plus its position; the code is REQUEST_STARRED when
     * opened from the starred list and REQUEST_EDIT otherwise, so the caller can refresh that row
     * with any star or edit changes.
     */
    override fun onBackPressed() {
        Gson().apply {
            val list = this.toJson(myPortfolioDetailViewModel.selectedPortfolio)
            val resultCode = if (myPortfolioDetailViewModel.fromStarred) REQUEST_STARRED else REQUEST_EDIT
            val intent = Intent()
            intent.putExtra("Portfolio", list)
            intent.putExtra("Position", myPortfolioDetailViewModel.selectedPortfolioPosition)
            setResult(resultCode, intent)
            finish()
        }
    }

    /**
     * Shows a confirmation dialog; only the Yes button starts the delete, and its outcome arrives
     * through the deleteSuccessMessage or errorMessage observer.
     */
    private fun removeItem() {
        val builder = AlertDialog.Builder(this)
        // Only VIDEO posts get the video wording; every other media type is called a photo.
        builder.setTitle(
            if (myPortfolioDetailViewModel.selectedPortfolio.mediaType == MyPortfolioType.VIDEO.type)
                "Delete Video" else "Delete Photo"
        )
        builder.setMessage(if (myPortfolioDetailViewModel.selectedPortfolio.mediaType == MyPortfolioType.VIDEO.type)
            getString(R.string.message_want_to_delete_video) else getString(
            R.string.message_want_to_delete_photo
        )
        )

        builder.setPositiveButton(
            getString(R.string.button_yes)
        ) { _, _ ->
            myPortfolioDetailViewModel.deletePortfolio()
        }

        builder.setNegativeButton(getString(R.string.button_no), null)

        val dialog = builder.create()
        dialog.show()

        // getButton returns the buttons only after show(), so the colors are applied after the
        // dialog appears.
        var positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton?.let {
            positiveButton?.setTextColor(
                AppUtils.getObvomexPrimaryColorCms(
                    this@MyPortfolioDetailActivity
                )
            )
            positiveButton?.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.transparent,
                    null
                )
            )
        }

        var negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton?.let {
            negativeButton?.setTextColor(
                AppUtils.getObvomexPrimaryColorCms(
                    this@MyPortfolioDetailActivity
                )
            )
            negativeButton?.setBackgroundColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.transparent,
                    null
                )
            )
        }
    }

    /**
     * Only sets the tint to the theme color; the star or edit image itself is chosen by the
     * callers.
     */
    private fun setStarredIcon() {
        findViewById<ImageView>(R.id.ivEdit)?.setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor
            )
        )
    }

    override fun onDefaultPopupClick(pos: Int, cls: Any?) {

    }
}
