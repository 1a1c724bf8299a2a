/*
 * Base activity for retail locator screens that wraps each screen's layout in a shared shell with
 * a toolbar, a centered title and a click-blocking progress overlay. setContentView has to run
 * first, because it assigns the lateinit views that the other methods use. Subclasses then call
 * setToolbar and setScreenTitle, and show or hide the overlay with showProgressDialog and
 * dismissProgressDialog1. Colors come from the AppUtils header color and from the client's retail
 * locator theme color.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import kotlinx.coroutines.launch

abstract class RetailLocatorBaseActivity : BaseActivity() {

    /**
     * These four views are set only in setContentView, so reading any of them before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mTextViewScreenTitle: RobotoMediumTextView
    lateinit var toolbar1: Toolbar
    lateinit var pbProgress: ProgressBar
    lateinit var rlProgressbar: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun setContentView(layoutResID: Int) {
        val mFullView = layoutInflater.inflate(R.layout.activity_retail_locator_base, null) as CoordinatorLayout
        val mLayoutContainer = mFullView.findViewById<FrameLayout>(R.id.layout_container)
        mTextViewScreenTitle = mFullView.findViewById(R.id.tvTitle)
        pbProgress = mFullView.findViewById(R.id.pbProgress)
        rlProgressbar = mFullView.findViewById(R.id.rlProgressbar)
        // Swallows clicks so the content beneath the progress overlay can't be used
        rlProgressbar.setOnClickListener { }
        toolbar1 = mFullView.findViewById(R.id.toolbar);
        window.statusBarColor = Color.parseColor(AppUtils.getHeaderBarColor(this))
        AppUtils.setTextColorOnToggle(this, mTextViewScreenTitle)
        // The subclass layout is attached inside the shell's container, and the whole shell
        // becomes the activity content.
        layoutInflater.inflate(layoutResID, mLayoutContainer, true)
        super.setContentView(mFullView)
    }

    fun setToolbar(isHidden: Boolean) {
        if (isHidden) {
            toolbar1.visibility = View.GONE
        } else {
            toolbar1.visibility = View.VISIBLE
        }
        // The safe calls do nothing when no action bar is set.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        AppUtils.changeMenuItemColor(this, toolbar1.navigationIcon)
        toolbar1.setBackgroundColor(Color.parseColor(AppUtils.getHeaderBarColor(this)))

        // Posting the block delays the measurement until after layout, when the widths are real.
        // For example, a 1000px toolbar and an 800px title give a padding of 200, so the title is
        // set to 600px wide.
        toolbar1.postDelayed(Runnable {
            val toolbarWidth: Int = toolbar1.width

            val textPadding: Int = toolbarWidth - mTextViewScreenTitle.width

            // If the title is as wide as the toolbar or wider, the padding is 0 or negative and
            // the width stays unchanged.
            if (textPadding > 0) {
                val width = toolbarWidth - textPadding * 2
                mTextViewScreenTitle.minimumWidth = width
                mTextViewScreenTitle.layoutParams.width = width
            }

        }, 0)
        toolbar1.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    fun setToolbarVisibility(isShowToolbar: Boolean) {
        if (isShowToolbar) {
            toolbar1.visibility = View.VISIBLE
        } else {
            toolbar1.visibility = View.GONE
        }
    }

    fun setScreenTitle(screenTitle: String?) {
        mTextViewScreenTitle.text = screenTitle
        AppUtils.setTextColorOnToggle(this, mTextViewScreenTitle)
    }

    fun setAddButtonVisibility() {
        findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
        AppUtils.changeHeaderImageViewTintColor(this, findViewById<ImageView>(R.id.ivAdd))
    }


    fun setEditButtonVisibility() {
        findViewById<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
        // The edit icon is tinted with the retail locator theme color, not with the header tint
        // helper that the add icon uses.
        findViewById<ImageView>(R.id.ivEdit).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
    }

    fun showProgressDialog() {
        // lifecycleScope runs this on the main thread and cancels it once the activity is
        // destroyed.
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
