/*
 * Shows a two-page screen for creating or editing a thread, with a discussion page at position 0
 * and a poll page at position 1. onCreate styles the toolbar, then binds the views and the pager
 * adapter, then links the tabs to the pager. If the launching intent holds a bundle whose edit
 * flag is true, the matching page is preselected and receives that bundle as fragment arguments.
 * The same flag picks the header title in onResume.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.adapter.ThreadViewPagerAdapter
import com.obvomex.ObvoMex.utils.ActionBarUtils
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.SharedPref
import com.obvomex.ObvoMex.utils.StringUtils

class CreateThreadActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var toolbarTitle: TextView
    private lateinit var myToolbar: Toolbar
    /**
     * Set only in initViews and read in onResume; it stays false when there is no bundle, so the
     * screen defaults to create mode.
     */
    private var isThreadEdit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_thread)

        // initViews must run before listeners, because listeners reads the lateinit viewPager and
        // tabLayout that initViews assigns.
        initToolbarTheme()
        initViews()
        listeners()
    }

    private fun listeners() {
        TabLayoutMediator(tabLayout, viewPager, object :
                TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab,
                                            position: Int) {
                    // The mediator calls this once per adapter page, so each tab gets its own
                    // inflated icon-and-label view.
                    val tabView: View = createTabView(tabLayout, position)
                    tab.customView = tabView
                }
            })
            .attach()

        // Picking a tab smoothly scrolls the pager to that page; reselecting or leaving a tab does
        // nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    viewPager.setCurrentItem(it.position, true)
                }
            } override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    //==============================================================================================
    private fun initToolbarTheme() {
        myToolbar = AppUtils.addToolBar(this)
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val sharedPref = SharedPref.getInstance(this)
        // With no stored theme info nothing is applied here; a blank header colour falls back to
        // the default coloured theme.
        sharedPref.getMainThemeInfoObject()?.let {
            if (StringUtils.isBlank(it.header_theme_color)) {
                ActionBarUtils.makeActionBarThemeColored(this)
            } else {
                ActionBarUtils.setColor(this, it.header_theme_color)
            }

        }
    }

    //==============================================================================================
    private fun initViews() {
        viewPager = findViewById(R.id.thread_view_pager)
        tabLayout = findViewById(R.id.tabLayout)
        toolbarTitle = findViewById(R.id.custom_header_center_title)

        viewPager.adapter = ThreadViewPagerAdapter(this)

        if (intent != null) {
            val b = intent.getBundleExtra(getString(R.string.thread_detail_bundle));
            if (b != null) {
                isThreadEdit = b.getBoolean(getString(R.string.is_edit), false);
                if (isThreadEdit) {
                    val threadType = b.getString(getString(R.string.thread_type));
                    // The comparison ignores case, so "Discussion" opens page 0, while "poll", any
                    // other value or a missing (null) type opens page 1.
                    if (threadType.equals("discussion", ignoreCase = true)) {
                        viewPager.currentItem = 0
                        (viewPager.adapter as ThreadViewPagerAdapter).setFragmentArguments(0, b)
                    } else {
                        viewPager.currentItem = 1
                        (viewPager.adapter as ThreadViewPagerAdapter).setFragmentArguments(1, b)

                    }
                }
            }
        }
    }

    //==============================================================================================
    private fun createTabView(layout: TabLayout, position: Int): View {
        val tabView = layoutInflater.inflate(R.layout.custom_thread_tabs, layout, false)
        // The indicator colour is set again on every call, once for each tab, always to the same
        // primary colour.
        layout.setSelectedTabIndicatorColor(AppUtils.getObvomexPrimaryColorCms(this))
        val tabIcon: ImageView = tabView.findViewById(R.id.tabIcon)
        val tabText: TextView = tabView.findViewById(R.id.tabText)

        // Any position other than 0 or 1 keeps the icon and text from the inflated layout.
        when (position) {
            0 -> {
                tabIcon.setImageResource(R.drawable.ic_discussion_icon)
                tabText.text = getString(R.string.discussion_title)
            }
            1 -> {
                tabIcon.setImageResource(R.drawable.ic_poll_icon)
                tabText.text = getString(R.string.poll)
            }
        }
        return tabView
    }

    //==============================================================================================
    override fun onResume() {
        super.onResume()
        // The title is set again on each resume; for example, isThreadEdit true gives the
        // edit_thread string.
        if (!isThreadEdit) {
            ActionBarUtils.setCustomHeaderCenterTitle(this,
                getString(R.string.create_thread), true)
        } else {
            ActionBarUtils.setCustomHeaderCenterTitle(this,
                getString(R.string.edit_thread), true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // When back button is clicked
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
