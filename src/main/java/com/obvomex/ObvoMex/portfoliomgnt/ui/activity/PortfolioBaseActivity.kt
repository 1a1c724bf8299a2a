/*
 * Base activity that wraps each subclass layout in a shared frame. setContentView inflates
 * activity_portfolio_base, keeps its toolbar, title and progress views in fields, inflates the
 * subclass layout into its layout_container, and then hands the whole tree to the superclass.
 * Those fields are lateinit, so a subclass must call setContentView before any other method here.
 * The header buttons stay hidden until a set…Visibility call shows them and tints them with the
 * portfolio theme colour.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import kotlinx.coroutines.launch

/**
 * Gives the portfolio (and course) screens a toolbar with a title, the portfolio's leaderboard,
 * starred, add and delete buttons (hidden until a screen shows them) and a progress overlay. Their
 * own layout goes inside this activity's frame container.
 */
abstract class PortfolioBaseActivity : BaseActivity() {

    lateinit var mTextViewScreenTitle: RobotoMediumTextView
    lateinit var toolbar1: Toolbar
    lateinit var pbProgress: ProgressBar
    lateinit var rlProgressbar: RelativeLayout

    override fun setContentView(layoutResID: Int) {
        // Inflated without a parent, since it becomes the root of the window content.
        val fullView = layoutInflater.inflate(R.layout.activity_portfolio_base, null) as CoordinatorLayout
        mTextViewScreenTitle = fullView.findViewById(R.id.tvTitle)
        pbProgress = fullView.findViewById(R.id.pbProgress)
        rlProgressbar = fullView.findViewById(R.id.rlProgressbar)
        // An empty listener makes the overlay take taps, so controls beneath it cannot be used
        // while it shows.
        rlProgressbar.setOnClickListener { }
        toolbar1 = fullView.findViewById(R.id.toolbar)
        window.statusBarColor = Color.parseColor(AppUtils.getHeaderBarColor(this))
        AppUtils.setTextColorOnToggle(this, mTextViewScreenTitle)
        // attachToRoot is true, so the subclass layout sits inside the container and the
        // activity's findViewById reaches views from both layouts.
        layoutInflater.inflate(layoutResID, fullView.findViewById<FrameLayout>(R.id.layout_container), true)
        super.setContentView(fullView)
    }

    /** false shows the toolbar, with a back arrow. */
    fun setToolbar(isShow: Boolean) {
        // false makes the toolbar visible and true hides it; setToolbarVisibility below takes the
        // opposite sense, where true shows it.
        toolbar1.visibility = if (isShow) View.GONE else View.VISIBLE
        // The up arrow is enabled whether or not the toolbar shows, and its tap goes to
        // onBackPressed.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        AppUtils.changeMenuItemColor(this, toolbar1.navigationIcon)
        toolbar1.setBackgroundColor(Color.parseColor(AppUtils.getHeaderBarColor(this)))
        toolbar1.setNavigationOnClickListener { onBackPressed() }
    }

    fun setToolbarVisibility(isShowToolbar: Boolean) {
        toolbar1.visibility = if (isShowToolbar) View.VISIBLE else View.GONE
    }

    fun setScreenTitle(screenTitle: String?) {
        mTextViewScreenTitle.text = screenTitle
        AppUtils.setTextColorOnToggle(this, mTextViewScreenTitle)
    }

    /** Shown unless the profile that opened the portfolio hides it. */
    fun setLeaderBoardButtonVisibility() {
        // When PrefManager.isLeaderBoardShow() is false, nothing is changed and the button keeps
        // its layout visibility.
        if (PrefManager.isLeaderBoardShow()) showHeaderButton(R.id.ivleaderboard)
    }

    fun setStarredButtonVisibility() = showHeaderButton(R.id.ivstar)

    fun setAddButtonVisibility() = showHeaderButton(R.id.ivplus)

    fun setDeleteButtonVisibility() = showHeaderButton(R.id.ivdelete)

    private fun showHeaderButton(id: Int) {
        val button = findViewById<ImageView>(id)
        button.visibility = View.VISIBLE
        // The theme colour is parsed on every call; Color.parseColor throws
        // IllegalArgumentException for a string it cannot read.
        button.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.getThemeColor()))
    }

    fun showProgressDialog() {
        // lifecycleScope runs on the main thread and is cancelled when the activity is destroyed,
        // so the visibility changes happen on the UI thread.
        lifecycleScope.launch {
            rlProgressbar.visibility = View.VISIBLE
            pbProgress.visibility = View.VISIBLE
        }
    }

    fun dismissProgressDialog1() {
        lifecycleScope.launch {
            rlProgressbar.visibility = View.GONE
            pbProgress.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
