/*
 * Shows a paged, searchable list of message-board topics and opens a topic's threads when one is
 * tapped. onCreate binds the views, reads the launch flag, wires the search box, styles the
 * toolbar, sets up the bottom bar and requests page 1. Every load goes through getTopicsList: a
 * page-1 result builds a fresh adapter or shows the empty text, and later pages are appended. The
 * adapter calls back to fetch the next page, using currentPage while browsing or currentSearchPage
 * while a search term is set. Both counters share totalPages from the latest response.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.TopicList
import com.obvomex.ObvoMex.api.model.response.TopicListResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.ApplicationPager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.FeedActivity
import com.obvomex.ObvoMex.ui.activity.MyActivity
import com.obvomex.ObvoMex.ui.adapter.TopicsListAdapter
import com.obvomex.ObvoMex.ui.home.HomeActivity
import com.obvomex.ObvoMex.utils.ActionBarUtils
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.utils.logs.AndroidLogger

/**
 * Also acts as the bottom bar's listener, so tab taps land in onNavigationItemSelected.
 */
class TopicListActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {
    lateinit var topicAdapter: TopicsListAdapter
    lateinit var searchView: SearchView
    lateinit var topicRecycler: RecyclerView
    lateinit var tvNoTopic: TextView
    lateinit var nestedScrollView: NestedScrollView
    lateinit var toolbarTitle: TextView
    /**
     * Both come from the latest successful response, whether browsing or searching, and count
     * topics before the enabled filter.
     */
    var totalCount: Int? = null
    var totalPages: Int? = null
    /**
     * Separate counters for browsing and searching. Each is reset to 1 whenever a fresh list
     * starts.
     */
    private var currentPage: Int = 1
    private var currentSearchPage: Int = 1
    /**
     * A null or empty value means browsing; a set value means the list and its paging belong to
     * that search.
     */
    var searchValue: String? = null
    var fab: FloatingActionButton? = null
    /**
     * Set from an intent extra; when true the bottom bar is hidden and an up arrow is shown.
     */
    private var isFromCTAMB = false
    lateinit var bottomNavigationView: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_list)
        // Must run first, because the next three calls use the bound views and isFromCTAMB.
        initviews()
        setupListeners()
        setupToolbarTheme()
        callBottomNavBar()
        getTopicsList(currentPage, null)
    }


    private fun callBottomNavBar() {
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        initBottomMenu(bottomNavigationView)
        // Selecting the item after the listener is attached calls onNavigationItemSelected with
        // menu_forum, which returns true so the tab shows as selected.
        bottomNavigationView.selectedItemId = R.id.menu_forum
        setNavigationIconTextColors(bottomNavigationView)
        if(isFromCTAMB)
            bottomNavigationView.visibility = View.GONE
    }


    private fun setupToolbarTheme() {
        AppUtils.addToolBar(this)
        if (supportActionBar != null)
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        if(isFromCTAMB){
            ActionBarUtils.setDisplayHomeAsUpEnabled(this, true)
        }else {
            if (supportActionBar != null)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        }
        toolbarTitle.text = getString(R.string.topics)
        // Nothing is styled when there is no theme info. A blank header colour falls back to the
        // default themed bar.
        SharedPref.getInstance(this).mainThemeInfoObject?.let {
            if (StringUtils.isBlank(it.header_theme_color))
                ActionBarUtils.makeActionBarThemeColored(this)
            else
                ActionBarUtils.setColor(
                    this,
                    it.header_theme_color
                )
        }
    }


    private fun initviews() {
        searchView = findViewById(R.id.search_view)
        topicRecycler = findViewById(R.id.rv_topic)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        topicRecycler.layoutManager = LinearLayoutManager(this)
        tvNoTopic = findViewById(R.id.tv_no_topic)
        toolbarTitle = findViewById(R.id.toolbar_title)
        // The extra's key is itself a string resource, and a missing extra counts as false.
        if(intent != null && intent.getBooleanExtra(getString(R.string.is_from_cta_messageboard), false)) {
            isFromCTAMB = true
        }
    }


    private fun setupListeners() {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning true in every case marks the submit as handled, even when the query is
                // too short or empty.
                if (!query.isNullOrEmpty()) {
                    // Only queries of 3 or more characters hit the API, matching the focus hint.
                    // Shorter submits are ignored.
                    if (query.length >= 3) {
                        searchValue = query
                        // A new search always restarts at page 1, which makes getTopicsList build
                        // a new adapter instead of appending.
                        currentSearchPage = 1
                        searchWithApi(query)
                    }
                }
                return true
            }

            override fun onQueryTextChange(newTextMsg: String): Boolean {
                // Only clearing the box matters here; typing does nothing until submit.
                if (newTextMsg.isEmpty()) {
                    currentPage = 1
                    // Reloads only if a search was active. Setting the term to "" rather than null
                    // still counts as browsing for the load-more callback.
                    if (!searchValue.isNullOrEmpty() ) {
                        searchValue = ""
                        getTopicsList(currentPage, searchValue)
                        if (this@TopicListActivity::topicAdapter.isInitialized) {
                            topicAdapter.notifyDataSetChanged()
                        }
                    }
                }
                // Returning false leaves the change to SearchView's default handling.
                return false
            }

        })

        searchView.setOnQueryTextFocusChangeListener { _, b ->
            searchView.queryHint =
                if (b) getString(R.string.min_3_char) else getString(R.string.search_topic)
        }
    }

    /**
     * Rebuilds the adapter from scratch on every page-1 result, dropping any rows loaded earlier.
     */
    private fun setAdapter(getTopList: List<TopicList>) {
        topicAdapter =
            TopicsListAdapter(this,
                totalCount,
                getTopList.toMutableList(),
                {
                    // Load-more callback. For example, with totalPages 3 while browsing, it
                    // requests page 2 and then page 3, then stops because 3 < 3 is false.
                    if (searchValue.isNullOrEmpty()) {
                        if (currentPage < totalPages!!) {
                            currentPage += 1
                            getTopicsList(currentPage, searchValue)
                        }
                    }else {
                        if (currentSearchPage < totalPages!!) {
                            currentSearchPage += 1
                            getTopicsList(currentSearchPage, searchValue)
                        }
                    }
                },
                { position, dataList ->
                    val slugValue = dataList[position].slug
                    val topictitle = dataList[position].title
                    var topicSettings = dataList[position].topicSettings
                    val settingObject = Gson().toJson(topicSettings)
                    // The slug goes into SharedPref rather than the intent; only the title and the
                    // settings serialised as JSON travel as extras.
                    SharedPref.getInstance(this).slugValue = slugValue
                    val intent = Intent(this, ThreadListActivity::class.java)
                    intent.putExtra(getString(R.string.title), topictitle)
                    intent.putExtra(getString(R.string.topic_settings), settingObject)
                    startActivity(intent)
                })
        topicRecycler.adapter = topicAdapter
    }

    /**
     * Copies the adapter's rows, appends the new page and reassigns the list. It needs
     * topicAdapter to exist, which holds because pages above 1 are only asked for through the
     * adapter's callback.
     */
    private fun addDataToAdapter(list: MutableList<TopicList>) {
        val adapterNewsList = topicAdapter.dataList.toMutableList()
        adapterNewsList.addAll(list)
        topicAdapter.dataList = adapterNewsList
        topicAdapter.notifyDataSetChanged()
        // Clears the loading state that getTopicsList set with setLoading before the request.
        topicAdapter.setLoaded()
    }

    private fun getTopicsList(page: Int?, query: String?) {
        // The blocking dialog is shown only for a first page; later pages rely on the adapter's
        // loading state.
        page?.let {
            if (it == 1)
                showProgressDialog(R.string.dialog_progress_title)
        }
        if (this::topicAdapter.isInitialized) {
            topicAdapter.setLoading()
        }
        RestContext.getTopics(page, query, object : OnResultListener<Response> {
            override fun onResult(data: Response?) {
                // Dismissed before the success check, so a failed page-1 response also closes the
                // dialog.
                page?.let {
                    if (it == 1)
                        dismissProgressDialog()
                }
                data as TopicListResponse
                if (data.isSuccess) {
                    totalPages = data.totalPages!!
                    totalCount = data.totalCount
                    // Keeps only topics whose settings exist and are enabled. A page of 10 with 2
                    // disabled shows 8 rows while totalCount is unchanged.
                    var dataTopicsList: MutableList<TopicList> = mutableListOf()
                    data.topics.forEach {
                        if (it.topicSettings?.enabled == true) {
                            dataTopicsList.add(it)
                        }
                    }

                    data.topics = dataTopicsList
                    // If page 1 has no enabled topics, no adapter is made, so no later page can be
                    // requested from this list.
                    if (page == 1) {
                        if (data.topics.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rv_topic).visibility =
                                View.VISIBLE
                            tvNoTopic.visibility = View.GONE
                            setAdapter(data.topics)
                        } else { //show plain text
                            findViewById<RecyclerView>(R.id.rv_topic).visibility =
                                View.GONE
                            tvNoTopic.visibility = View.VISIBLE

                        }
                    } else {
                        // Any page other than 1, whether browsing or searching, is appended to the
                        // current rows.
                        addDataToAdapter(data.topics)
                    }
                } else {
                    showResponseError(data)
                }
            }
        })
    }

    /**
     * Relies on the caller having set searchValue and reset currentSearchPage first.
     */
    private fun searchWithApi(query: String) {
        getTopicsList(currentSearchPage, query)
        if (this::topicAdapter.isInitialized) {
            topicAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Also runs when returning from a thread list, reloading page 1 with the current search term
     * and resetting the browse counter.
     */
    override fun onResume() {
        super.onResume()
        currentPage = 1
        getTopicsList(currentPage, searchValue)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_activity -> {
                try {
                    // Opens the screen only when checkGuestUserWithWarning returns true; any
                    // exception is logged and the tab stays unselected.
                    if (checkGuestUserWithWarning()) {
                        AppDelegate.getInstance().googleAnalyticsProvider.sendGAEvent(
                            GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                            GoogleAnalyticsProvider.NAV_LINKS_LABEL_ACTIVITY
                        )
                        startActivity(Intent(this, MyActivity::class.java))
                    }
                } catch (ex: Exception) {
                    AndroidLogger.logException(ex.message)
                }
                // The other tabs return false, so forum remains the selected tab while another
                // screen opens.
                return false
            }
            R.id.menu_feed -> {
                AppDelegate.getInstance().googleAnalyticsProvider.sendGAEvent(
                    GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                    GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                    GoogleAnalyticsProvider.NAV_LINKS_LABEL_ALL_NEWS
                )
                startActivity(Intent(this, FeedActivity::class.java))
                return false
            }
            R.id.menu_home -> {
                AppDelegate.getInstance().googleAnalyticsProvider.sendGAEvent(
                    GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                    GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                    GoogleAnalyticsProvider.NAV_LINKS_LABEL_HOME
                )
                val intent = Intent(this, HomeActivity::class.java)
                // Brings an existing HomeActivity forward instead of stacking a new one, and
                // finish removes this screen from the back stack.
                intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
                return false
            }
            R.id.menu_forum -> {
                // The only tab that accepts selection, because this screen is the forum.
                return true
            }
            R.id.menu_profile -> {
                try {
                    // Like the activity tab, it opens only when checkGuestUserWithWarning returns
                    // true; an exception is printed and the tab stays unselected.
                    if (checkGuestUserWithWarning()) {
                        AppDelegate.getInstance().googleAnalyticsProvider.sendGAEvent(
                            GoogleAnalyticsProvider.NAV_LINKS_CATEGORY,
                            GoogleAnalyticsProvider.NAV_LINKS_ACTION,
                            GoogleAnalyticsProvider.NAV_LINKS_LABEL_PROFILE
                        )
                        ApplicationPager.openProfile(this, null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }
        }
        return false
    }
}
