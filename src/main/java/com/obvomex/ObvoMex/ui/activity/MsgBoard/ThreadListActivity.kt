/*
 * Shows the message-board threads of one topic as a paged list, with search, filters and
 * premium-topic locking. onCreate reads the intent extras, binds and colors the views, wires the
 * listeners and loads page 1, and onResume loads page 1 again unless a share chooser was just
 * open. The plain and filtered load paths share currentPage, currentSearchPage, totalPages and
 * isLoading. On page 1 they build a new ThreadAdapter through setAdapter, and later pages are
 * merged through addDataToAdapter. The adapter calls back onNextPage to ask for more and
 * onItemClick to open a thread, which goes through userHasAccess when the topic is premium and
 * locked. Filter choices come back from ThreadFilterActivity in onActivityResult and are kept in
 * selectedFilters for every later filtered request.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.PinnedThreads
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import com.obvomex.ObvoMex.api.model.response.ThreadResponse
import com.obvomex.ObvoMex.api.model.response.ThreadUser
import com.obvomex.ObvoMex.api.model.response.TopicSettings
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
import com.obvomex.ObvoMex.billing.BillingStateListener
import com.obvomex.ObvoMex.billing.CustomSku
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.DialogActivity
import com.obvomex.ObvoMex.ui.adapter.ShareChooserOpen
import com.obvomex.ObvoMex.ui.adapter.ThreadAdapter
import com.obvomex.ObvoMex.utils.ActionBarUtils
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ContentAccessUtil
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.utils.TammAnalyticsManager

/**
 * As ShareChooserOpen, it gets told when a share chooser opens, so that the following onResume
 * does not reset and reload the list.
 */
class ThreadListActivity : BaseActivity(), BillingStateListener, ShareChooserOpen {

    private var myToolbar: Toolbar? = null
    private lateinit var toolbarTitle: TextView
    private lateinit var btnCreateThread: CardView
    private lateinit var rvThreads: RecyclerView
    private var threadAdapter: ThreadAdapter? = null
    private lateinit var searchView: SearchView
    /**
     * Read from SharedPref in init and sent as the first argument of every list request, plain or
     * filtered.
     */
    var slugValue: String? = null
    /**
     * Last query seen by the listener. Null or empty means plain browsing, which decides whether
     * page turns use currentPage or currentSearchPage and whether addDataToAdapter appends
     * directly or goes through setAdapter.
     */
    var searchValue: String? = null
    var pinnedThreads: ArrayList<PinnedThreads>? = null
    var otherThreads: ArrayList<OtherThreads>? = null
    var pinnedLabel: String = "Pinned threads"
    var otherLabel: String = "Other threads"
    /**
     * Set true just before each list request and back to false when its result arrives, whether
     * the response succeeded or not.
     */
    var isLoading: Boolean = false
    /**
     * Taken from the latest successful response, and compared with both page counters in
     * onNextPage.
     */
    var totalPages: Int? = null
    var totalCount: Int? = null
    /**
     * Page counters for browsing and for searching. Each starts at 1 and is reset to 1 in
     * onResume; onNextPage raises them before it requests the next page.
     */
    private var currentPage = 1
    private var currentSearchPage = 1
    private var listLoader: ProgressBar? = null
    private var tvEmptyLabel: TextView? = null
    var itemDecoration: ThreadLabelDecoration? = null
    private lateinit var ivTopicLock: ImageView
    private var tvThreadFiter: TextView? = null
    /**
     * Keys are filter names such as "Sort By", and values are the labels shown on the filter
     * screen. callThreadListApiWithFilterParams turns them into API values. Entries are
     * overwritten or added from each filter result but never removed.
     */
    var selectedFilters = HashMap<String, String>()
    /**
     * Nullable because it is set straight from the result intent; every check compares it with
     * true, so null counts as no filter.
     */
    var isFilterApplied: Boolean? = false
    var shareCountResponse: ShareCountResponse? = null
    /**
     * When true, topicSettings is not read from the intent but taken from the first thread of the
     * first plain response.
     */
    var isFromCTAButton = false
    var topicSettings: TopicSettings? = null
    var topicTitle: String? = null
    /**
     * Set through the ShareChooserOpen callback and cleared at the end of each onResume.
     */
    var isShareChooserOpen = false
    private val billingManagerRequestToken = hashCode()
    /**
     * Set by fetchSkuDetailAgain when an in-app unlock card comes without a SKU.
     */
    private var isFetchingSkuDetailAgain: Boolean = false

    companion object {
        /**
         * The request code for ThreadFilterActivity; onActivityResult reads the filter extras only
         * for this code with RESULT_OK.
         */
        private const val FILTER_REQUEST_CODE = 1
    }

    private val arrayListProductIdNotHavingSku = ArrayList<String>()
    /**
     * The order matters: getBundleData must run before init, because init calls
     * enableTopicSettings, which reads topicSettings and isFromCTAButton; listeners needs the
     * views bound in init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thread_list)
        getBundleData()
        init()
        listeners()
        // The first load has a null search. onResume, which runs right after, resets the counters
        // and requests page 1 again with an empty search.
        callThraedListApi(1, null)

    }


    /**
     * Binds the views, gives the list a vertical LinearLayoutManager, sets up the toolbar without
     * its default title, and applies the theme and primary colors.
     */
    private fun init() {
        btnCreateThread = findViewById(R.id.fab_full_btn)
        tvThreadFiter = findViewById(R.id.tv_filter_thread)
        toolbarTitle = findViewById(R.id.custom_header_center_title)
        rvThreads = findViewById(R.id.rv_threads)
        searchView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.search_view)
        listLoader = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar)
        tvEmptyLabel = findViewById(R.id.tv_empty_label)
        ivTopicLock = findViewById(R.id.iv_topic_lock)
        val sharedPref = SharedPref.getInstance(this) //get share pref instance
        // Must be set before the first request in onCreate, because both load paths send this
        // slug.
        slugValue = sharedPref.slugValue
        val linearLayoutManager = LinearLayoutManager(this)
        rvThreads.layoutManager = linearLayoutManager
        myToolbar = AppUtils.addToolBar(this)
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val sharedPref2 = SharedPref.getInstance(this)
        val themeInfoObject = sharedPref2.mainThemeInfoObject

        // The header color is only touched when theme info is stored. A blank header_theme_color
        // falls back to the default themed action bar; any other value is passed to
        // ActionBarUtils.setColor as it is.
        if (themeInfoObject != null) {
            if (StringUtils.isBlank(themeInfoObject.header_theme_color)) {
                ActionBarUtils.makeActionBarThemeColored(this)
            } else {
                val headerThemeColor = themeInfoObject.header_theme_color
                ActionBarUtils.setColor(this, headerThemeColor)
            }
        }
        ivTopicLock.setTintColor(AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity))
        btnCreateThread.setCardBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity))
        tvThreadFiter?.setTextColor(AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity))
        modifyVectorDrawableStrokeColor()
        // For a CTA launch, topicSettings is still unknown here; callThraedListApi fills it from
        // the first response and calls enableTopicSettings then.
        if (!isFromCTAButton) enableTopicSettings()
    }

    /**
     * Picks the topic icon: the lock icon when premium and unlocked is false, the unlocked icon
     * when both are true, and no icon otherwise. For example, premium true with unlocked null
     * matches neither branch, so the icon is hidden, as it is when topicSettings is null.
     */
    private fun enableTopicSettings() {
        if (topicSettings?.premium == true && topicSettings?.unlocked == false) {
            ContextCompat.getDrawable(this, R.drawable.icon_lock)?.let {
                val wrapped = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrapped, AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity))
                ivTopicLock.setImageDrawable(wrapped)
            }
            ivTopicLock.visibility = View.VISIBLE
        } else if (topicSettings?.premium == true && topicSettings?.unlocked == true) {
            ContextCompat.getDrawable(this, R.drawable.ic_unlocked)?.let {
                val wrapped = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrapped, AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity))
                ivTopicLock.setImageDrawable(wrapped)
            }
            ivTopicLock.visibility = View.VISIBLE
        } else ivTopicLock.visibility = View.GONE
    }

    /**
     * Shows the filter button as filled (primary background, white text and icon) while a filter
     * is applied, or as bordered with primary text and a primary-tinted icon when none is applied.
     */
    private fun changeFilterTextView() {
        val primaryColor = AppUtils.getObvomexPrimaryColorCms(this)
        val whiteColor = ContextCompat.getColor(this, R.color.white)
        if (isFilterApplied == true) {
            val filterDrawable = ContextCompat.getDrawable(this, R.drawable.iv_filter_white)
            tvThreadFiter?.setBackgroundColor(primaryColor)
            tvThreadFiter?.setTextColor(whiteColor)
            DrawableCompat.setTint(filterDrawable!!, whiteColor)
            tvThreadFiter?.setCompoundDrawablesWithIntrinsicBounds(filterDrawable, null, null, null)
        } else {
            modifyVectorDrawableStrokeColor()
            tvThreadFiter?.setBackground(
                ContextCompat.getDrawable(
                    this@ThreadListActivity,
                    R.drawable.rounded_black_border
                )
            )
            tvThreadFiter?.setTextColor(primaryColor)
        }
    }

    /**
     * The extra keys are string resources. The topic settings arrive as a JSON string. When that
     * extra is missing, Gson returns null, so topicSettings stays null and the lock icon is
     * hidden.
     */
    private fun getBundleData() {
        topicTitle = intent.getStringExtra(getString(R.string.title))
        isFromCTAButton = intent.getBooleanExtra(getString(R.string.is_from_cta_topic_btn), false)
        // topicSettings is only read here when the screen was not opened from the CTA button.
        if (!isFromCTAButton) topicSettings = Gson().fromJson(
            intent.getStringExtra(getString(R.string.topic_settings)),
            TopicSettings::class.java
        )
    }

    /**
     * Tints the same filter icon used in the applied state with the primary color, for the
     * button's idle look.
     */
    private fun modifyVectorDrawableStrokeColor() {
        val primaryColor = AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity)
        val drawable = ContextCompat.getDrawable(this, R.drawable.iv_filter_white)
        DrawableCompat.setTint(drawable!!, primaryColor)
        tvThreadFiter?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun listeners() {
        btnCreateThread.setOnClickListener {
            // Nothing happens unless checkGuestUserWithWarning returns true.
            if (checkGuestUserWithWarning()) {
                // In a locked premium topic, the click only starts the unlock flow of
                // userHasAccess. Its result is not used, so this branch never opens the create
                // screen.
                if (topicSettings?.premium == true && topicSettings?.unlocked == false) {
                    topicSettings?.card?.let { it1 -> userHasAccess(it1) }
                } else {
                    val intent = Intent(this, CreateThreadActivity::class.java)
                    startActivity(intent)

                    // submit=false keeps onQueryTextSubmit from running; onResume reloads the list
                    // when this screen comes back.
                    searchView.setQuery("", false)
                }
            }
        }

        // The current selections are sent back under "selectedBundle" only while a filter is
        // applied, so the filter screen starts empty otherwise. The result is read in
        // onActivityResult under a different key.
        tvThreadFiter?.setOnClickListener {
            val intent = Intent(this, ThreadFilterActivity::class.java)
            if (isFilterApplied == true) {
                // Create a Bundle and add selectedFilters data
                val bundle = Bundle()
                for ((key, value) in selectedFilters) {
                    bundle.putString(key, value)
                }

                // Add the bundle to the intent
                intent.putExtra("selectedBundle", bundle)
            }
            startActivityForResult(intent, FILTER_REQUEST_CODE)
        }

        // While the box has focus, the hint shows the three-character minimum, and it goes back to
        // the normal search hint when focus is lost.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                searchView.queryHint = getString(R.string.min_3_char_small)

            } else {
                searchView.queryHint = getString(R.string.search_thread)
            }
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // searchValue is stored before the length check, and the query is sent untrimmed.
            // Example: "ab " is stored but not searched, because trimmed it has 2 characters;
            // "abc" starts a new search at page 1.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchValue = query
                if (!query.isNullOrEmpty()) {
                    if (query.trim().length >= 3) {
                        currentSearchPage = 1
                        if (isFilterApplied == true) callThreadListApiWithFilterParams(
                            currentSearchPage,
                            query
                        )
                        else callThraedListApi(currentSearchPage, query)
                    }

                }
                // Returning false lets SearchView carry out its default submit behavior.
                return false
            }

            // Only an emptied box does anything. It reloads the unsearched first page, and only if
            // a search was set before, so clearing a box that never held a searched query sends no
            // request.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isEmpty()) {
                    currentPage = 1
                    if (!searchValue.isNullOrEmpty()) {
                        searchValue = ""
                        if (isFilterApplied == true) callThreadListApiWithFilterParams(
                            currentPage,
                            ""
                        ) else callThraedListApi(currentPage, "")
                        threadAdapter?.notifyDataSetChanged()
                    }

                }
                return false
            }
        })
    }

    /**
     * Turns the filter labels in selectedFilters into API values. A missing or unknown label gives
     * a null lookup and falls back to the default. For example, "30 days" becomes "30d", and no
     * "Last Created" entry becomes "any". The thread author is passed through as it is and may be
     * null.
     */
    fun callThreadListApiWithFilterParams(page: Int?, search: String?) {
        val lastCreatedDate = mapOf(
            "All" to "any",
            "7 days" to "7d",
            "14 days" to "14d",
            "30 days" to "30d",
            "2 months" to "2m",
            "3 months" to "3m",
            "6 months" to "6m",
            "1 year" to "1y"
        )

        val threadTypeMap = mapOf(
            "All" to "all",
            "Discussion" to "discussion",
            "Poll" to "poll"
        )

        val bookmarkMap = mapOf(
            "All threads" to "false",
            "Only bookmarked threads" to "true"
        )

        val sortByMap = mapOf(
            "Last Activity" to "last_activity_at",
            "Creation Date" to "created_at",
            "Title" to "title",
            "Comments" to "comments_count",
            "Views" to "views_count",
            "Reactions" to "reactions_score"
        )

        val sortByOrderMap = mapOf(
            "Ascending" to "asc",
            "Descending" to "desc"
        )
        rvThreads.invalidate()
        // The blocking progress dialog is only for page 1; later pages rely on the adapter's
        // loading row and listLoader.
        if (page == 1) {
            showProgressDialog(R.string.dialog_progress_title)
        }
        threadAdapter?.setLoading()
        isLoading = true
        // Now use lastCreatedDate and threadTypeMap directly with the map lookups
        val threadAuther = selectedFilters["Thread Author"]
        // Looking up a null key gives null, so each elvis default also covers a filter that was
        // never chosen.
        val lastCreated = lastCreatedDate[selectedFilters["Last Created"]] ?: "any"
        val threadType = threadTypeMap[selectedFilters["Thread Type"]] ?: "all"
        val bookmark = bookmarkMap[selectedFilters["Bookmark"]] ?: "false"
        val sortBy = sortByMap[selectedFilters["Sort By"]] ?: "last_activity_at"
        val sortByOrder = sortByOrderMap[selectedFilters["Sort By Order"]] ?: "asc"


        // Uses the same search, page and slug as the plain request, plus the seven filter values
        // in this order.
        RestContext.FilterThreadListApi(
            slugValue, search, page, threadAuther, lastCreated, threadType,
            bookmark, sortBy, sortByOrder, object : OnResultListener<Response> {
                override fun onResult(result: Response?) {
                    if (page == 1) {
                        dismissProgressDialog()
                    }
                    // Cleared before the success check, so a failed page does not block the next
                    // request.
                    isLoading = false
                    listLoader?.visibility = View.GONE
                    val threadResponse = result as ThreadResponse
                    if (threadResponse.isSuccess) {
                        if (threadResponse.otherThreads.isNotEmpty()) {
                            // Impressions are reported for every non-empty list the server
                            // returns, including appended pages.
                            TammAnalyticsManager.callOtherThreadImpression(threadResponse.otherThreads)
                        }
                        if (threadResponse.pinnedThreads.isNotEmpty()) {
                            TammAnalyticsManager.callPinnedThreadImpression(threadResponse.pinnedThreads)
                        }
                        totalPages = threadResponse.totalPages!!
                        totalCount = threadResponse.totalCount
                        // Pages after the first merge into the current adapter. On page 1, two
                        // empty lists show the empty label. Otherwise a new adapter is built,
                        // marked as a search result when the search text is not empty.
                        if (page != 1) {
                            addDataToAdapter(threadResponse)
                        } else if (threadResponse.otherThreads.isEmpty() && threadResponse.pinnedThreads.isEmpty()) {
                            tvEmptyLabel?.visibility = View.VISIBLE
                            rvThreads.visibility = View.GONE
                        } else {
                            tvEmptyLabel?.visibility = View.GONE
                            rvThreads.visibility = View.VISIBLE
                            if (search.isNullOrEmpty()) {
                                setAdapter(
                                    threadResponse.pinnedThreads,
                                    threadResponse.otherThreads,
                                    false,
                                    false
                                )
                            } else {
                                setAdapter(
                                    threadResponse.pinnedThreads,
                                    threadResponse.otherThreads,
                                    true,
                                    false
                                )
                            }

                        }
                    } else {
                        showResponseError(result)
                    }
                }
            })
    }

    /**
     * The unfiltered version of the load flow: the same dialog, loading and paging handling, plus
     * the CTA case that learns topicSettings from the response.
     */
    fun callThraedListApi(page: Int?, search: String?) {
        rvThreads.invalidate()
        if (page == 1) {
            showProgressDialog(R.string.dialog_progress_title)
        }
        threadAdapter?.setLoading()
        isLoading = true

        RestContext.ThreadListApi(slugValue, search, page, object : OnResultListener<Response> {
            override fun onResult(result: Response?) {
                if (page == 1) {
                    dismissProgressDialog()
                }
                isLoading = false
                listLoader?.visibility = View.GONE
                val threadResponse = result as ThreadResponse
                if (threadResponse.isSuccess) {
                    if (threadResponse.otherThreads.isNotEmpty()) {
                        TammAnalyticsManager.callOtherThreadImpression(threadResponse.otherThreads)
                    }
                    if (threadResponse.pinnedThreads.isNotEmpty()) {
                        TammAnalyticsManager.callPinnedThreadImpression(threadResponse.pinnedThreads)
                    }
                    totalPages = threadResponse.totalPages!!
                    totalCount = threadResponse.totalCount
                    // The topic settings come from the first other thread, or else the first
                    // pinned thread. The flag is then cleared so later pages skip this step. When
                    // both lists are empty, topicSettings stays as it was and enableTopicSettings
                    // still runs.
                    if (isFromCTAButton) {
                        if (threadResponse.otherThreads.isNotEmpty()) {
                            topicSettings = threadResponse.otherThreads[0].topic?.topicSettings
                        } else if (threadResponse.pinnedThreads.isNotEmpty()) {
                            topicSettings = threadResponse.pinnedThreads[0].topic?.topicSettings
                        }
                        enableTopicSettings()
                        isFromCTAButton = false
                    }
                    if (page != 1) {
                        addDataToAdapter(threadResponse)
                    } else if (threadResponse.otherThreads.isEmpty() && threadResponse.pinnedThreads.isEmpty()) {
                        tvEmptyLabel?.visibility = View.VISIBLE
                        rvThreads.visibility = View.GONE
                    } else {
                        tvEmptyLabel?.visibility = View.GONE
                        rvThreads.visibility = View.VISIBLE
                        if (search.isNullOrEmpty()) setAdapter(
                            threadResponse.pinnedThreads,
                            threadResponse.otherThreads,
                            false,
                            false
                        )
                        else setAdapter(
                            threadResponse.pinnedThreads,
                            threadResponse.otherThreads,
                            true,
                            false
                        )

                    }
                } else {
                    showResponseError(result)
                }
            }
        })
    }

    /**
     * Without a search, it appends both lists straight to the adapter's lists. During a search, it
     * goes through setAdapter in append mode so that title matches are moved first. A search page
     * with no other threads is dropped, including its pinned threads.
     */
    fun addDataToAdapter(threadResponse: ThreadResponse) {
        if (searchValue.isNullOrEmpty()) {
            threadAdapter?.pinnedThreads?.addAll(threadResponse.pinnedThreads)
            threadAdapter?.otherThreads?.addAll(threadResponse.otherThreads)
            threadAdapter?.notifyDataSetChanged()
            threadAdapter?.setLoaded()
        } else {
            if (threadResponse.otherThreads.isNotEmpty()) {
                setAdapter(
                    threadResponse.pinnedThreads,
                    threadResponse.otherThreads,
                    true,
                    true
                )
            }
        }
    }

    /**
     * In search mode, other threads matched on their title are turned into PinnedThreads and moved
     * into the pinned list. This changes the passed lists in place. For example, other = [A with
     * searchedOn "title", B with any other value] leaves pinned with A added and other with only
     * B.
     */
    fun setAdapter(
        pinnedThread: ArrayList<PinnedThreads>,
        otherThread: ArrayList<OtherThreads>,
        isSearch: Boolean,
        isAppend: Boolean
    ) {
        if (isSearch && otherThread.isNotEmpty()) {
            // An explicit iterator lets matched entries be removed while looping without a
            // ConcurrentModificationException.
            val iterator = otherThread.iterator()
            while (iterator.hasNext()) {
                val thread = iterator.next()
                if (thread.searchedOn.equals("title", ignoreCase = true)) {
                    // Only these fields are copied into the new PinnedThreads; any other field
                    // keeps its default.
                    pinnedThread.add(
                        PinnedThreads(
                            title = thread.title,
                            slug = thread.slug,
                            user = ThreadUser(
                                id = thread.user?.id,
                                username = thread.user?.username,
                                avatarThumb = thread.user?.avatarThumb
                            ),
                            createdAt = thread.createdAt,
                            viewsCount = thread.viewsCount,
                            likesCount = thread.likesCount,
                            commentsCount = thread.commentsCount,
                            liked = thread.liked,
                            threadType = thread.threadType,
                            pinned = thread.pinned,
                            bookmarked = thread.bookmarked,
                            shareUrl = thread.shareUrl
                        )
                    )
                    iterator.remove()
                }
            }
        }

        // Append mode adds to the lists the existing adapter already holds. Otherwise a new
        // adapter replaces the old one, and the list starts over from the top.
        if (isAppend) {
            threadAdapter?.pinnedThreads?.addAll(pinnedThread)
            threadAdapter?.otherThreads?.addAll(otherThread)
            threadAdapter?.notifyDataSetChanged()
            threadAdapter?.setLoaded()
        } else {
            rvThreads.invalidate()
            // Called by the adapter when more rows are needed. Example: with totalPages=3, no
            // search and currentPage=1, currentPage becomes 2 and page 2 is requested with an
            // empty search. totalPages is always the value from the latest response.
            val onNextPage: () -> Unit = nextPage@ {
                if (currentPage < totalPages!! && (searchValue.isNullOrEmpty() || currentSearchPage < totalPages!!)) {
                    if (searchValue.isNullOrEmpty()) {
                        // The check runs before the increment, so the loader appears only when
                        // page 3 or a later page is requested.
                        if (currentPage > 1) listLoader?.visibility = View.VISIBLE
                        currentPage++
                        if (isFilterApplied == true) callThreadListApiWithFilterParams(
                            currentPage,
                            ""
                        ) else callThraedListApi(
                            currentPage, ""
                        )
                    } else {
                        if (currentSearchPage > 1) listLoader?.visibility =
                            View.VISIBLE
                        currentSearchPage++
                        if (isFilterApplied == true) callThreadListApiWithFilterParams(
                            currentSearchPage,
                            searchValue
                        ) else callThraedListApi(
                            currentSearchPage, searchValue
                        )
                    }
                } else if (currentSearchPage < totalPages!!) {
                    // Reached when the browsing counter is already at totalPages but a search
                    // still has pages left. Example: currentPage=3, totalPages=3, search "abc",
                    // currentSearchPage=1 leads to a request for search page 2.
                    if (!searchValue.isNullOrEmpty()) {
                        if (currentSearchPage > 1) listLoader?.visibility = View.VISIBLE
                        currentSearchPage++
                        if (isFilterApplied == true) {
                            callThreadListApiWithFilterParams(
                                currentSearchPage,
                                searchValue
                            )
                        } else {
                            callThraedListApi(
                                currentSearchPage,
                                searchValue
                            )
                        }
                    }
                }
            }
            // Opens the clicked thread by slug, taken from the pinned row first and then the other
            // row. A click with no slug does nothing. The user who started the thread opens it
            // even in a locked premium topic.
            val onItemClick: (PinnedThreads?, OtherThreads?) -> Unit = onClick@{ pinnedThread, otherThread ->
                if (checkGuestUserWithWarning()) {
                    val slug = pinnedThread?.slug ?: otherThread?.slug
                    slug?.let {
                        // Compares the session username with whichever row was clicked; the row
                        // that is null compares against null.
                        val isOwner = AppSession.getInstance().mainUser.username == pinnedThread?.user?.username ||
                                AppSession.getInstance().mainUser.username == otherThread?.user?.username
                        if (topicSettings?.premium == true && topicSettings?.unlocked == false && !isOwner) {
                            topicSettings?.card?.let { it1 ->
                                // A true result grants access, so the thread opens.
                                if (userHasAccess(it1)) {
                                    val intent = Intent(this, TempCommentActivity::class.java)
                                    intent.putExtra(getString(R.string.thread_slug), slug)
                                    startActivity(intent)
                                }
                            }
                        } else {
                            val intent = Intent(this, TempCommentActivity::class.java)
                            intent.putExtra(getString(R.string.thread_slug), slug)
                            startActivity(intent)
                        }
                    }
                }
            }
            // The lists passed in become the adapter's own lists, so later appends in
            // addDataToAdapter grow these same lists.
            threadAdapter =
                ThreadAdapter(
                    pinnedThread, otherThread, this, totalCount, isSearch, this,
                    onNextPage,
                    onItemClick
                )
            rvThreads.adapter = threadAdapter
        }

    }


    // check user priviledge
    private fun userHasAccess(unlockCard: NewsFeedItem): Boolean {
        val user = AppSession.getInstance().mainUser
        //a guest user can't open a card restricted by age or gender, show a message to sign in instead
        if (user.isGuest && unlockCard.isRestrictedByAgeOrGender) {
            // A guest meeting a restricted card gets only the guest warning, and its result is
            // returned as the answer.
            return checkGuestUserWithWarning()
        }

        val sharedPref = SharedPref.getInstance(this)

        // The saved news feed item is cleared before any unlock flow starts.
        sharedPref.removeSavedNewsFeedItem()

        return when (unlockCard.unlockType) {
            // These types open the VIP DialogActivity with an AccessControlBean built from the
            // card as an extra.
            4, 7, 10 -> {
                if (checkGuestUserWithWarning()) {
                    val bundle = Bundle()
                    bundle.putParcelable("access_control_bean", AccessControlBean.from(unlockCard))
                    DialogActivity.Builder(this)
                        .vipPopUpType(AppSession.getInstance().mainUser.isObvoMexVip)
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show()
                }
                false
            }

            // These types open the same VIP dialog, but without card extras.
            2, 8 -> {
                if (checkGuestUserWithWarning()) {
                    DialogActivity.Builder(this)
                        .vipPopUpType(AppSession.getInstance().mainUser.isObvoMexVip)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show()
                }
                false
            }

            // A card with no SKU only sets isFetchingSkuDetailAgain. A card with a SKU opens the
            // in-app purchase popup.
            6 -> {
                if (checkGuestUserWithWarning()) {
                    val sku: CustomSku? = unlockCard.sku
                    Log.e("sku", sku.toString())
                    if (sku == null) {
                        fetchSkuDetailAgain()
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(unlockCard))
                    }
                }
                false
            }

            // Opens the in-app purchase popup without checking the SKU first.
            11 -> {
                if (checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(unlockCard))
                }
                false
            }

            // Hands the card to the coin unlock flow in ContentAccessUtil.
            1 -> {
                if (checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockCoinCard(this, AccessControlBean.from(unlockCard))
                }
                false
            }

            3 -> {
                if (AppSession.getInstance().obvoMexClient != null) {
                    val obvoMexClient = AppSession.getInstance().obvoMexClient
                    if (!StringUtils.isBlank(obvoMexClient.coins_name)) {
                        AppSession.getInstance().obvoMexClient.coins_name
                    }
                }
                if (checkGuestUserWithWarning()) {
                    // Hands the card to the user-level unlock flow in ContentAccessUtil.
                    ContentAccessUtil.unlockUserLevelCard(
                        this,
                        AccessControlBean.from(unlockCard)
                    )
                }
                false
            }
            // Only tells the user when the fixed-price subscription starts; nothing is unlocked
            // here.
            9 -> {
                if (checkGuestUserWithWarning()) {
                    val obvoMexClient = AppSession.getInstance().obvoMexClient
                    val controls = obvoMexClient.subscription_controls
                    // A null obvoMexClient or subscription_controls would throw here; both are
                    // expected to be set for this unlock type.
                    val alertDialog = AlertDialog.Builder(this)
                        .setMessage("Your VIP Subscription will begin on " + controls.fixed_price_start_date)
                        .setNeutralButton(R.string.button_ok) { dialog, _ ->
                            dialog?.dismiss()
                        }.create()
                    alertDialog.show()
                    // The button can only be fetched and tinted after show(), because AlertDialog
                    // creates its buttons when it is shown.
                    val button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    button?.setTextColor(AppUtils.getObvomexPrimaryColorCms(this))
                }

                false
            }

            else -> true
        }
    }

    /**
     * Only records that the SKU is missing; no request starts here.
     */
    private fun fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true
    }

    /**
     * Asks the server to count a share of the thread. A null response, another response type or an
     * unsuccessful one shows a generic toast, and success shows nothing.
     */
    fun incShareCount(threadSlug: String) {
        RestContext.ShareCountApi(threadSlug, object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                shareCountResponse = response as? ShareCountResponse
                if (shareCountResponse?.isSuccess != true) {
                    showToast(this@ThreadListActivity, "Something went wrong", Toast.LENGTH_SHORT)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Returning from a share chooser keeps the current list and scroll position. Every other
        // resume resets both counters and reloads page 1 with an empty search, filtered if a
        // filter is applied.
        if (!isShareChooserOpen) {
            ActionBarUtils.setCustomHeaderCenterTitle(
                this,
                topicTitle ?: getString(R.string.threads),
                true
            )
            currentPage = 1
            currentSearchPage = 1
            // If the box held text, clearing it runs onQueryTextChange first, which clears
            // searchValue when a search was set.
            searchView.setQuery("", true);
            searchView.clearFocus()
            if (isFilterApplied == true) callThreadListApiWithFilterParams(currentPage, "") else callThraedListApi(
                currentPage, ""
            )
        }
        // Cleared on every resume, so only the one resume right after a share chooser is skipped.
        isShareChooserOpen = false
    }

    /**
     * Sets the flag whatever value is passed.
     */
    override fun isShareChooserOpen(boolean: Boolean) {
        isShareChooserOpen = true
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

    }

    /**
     * A filter result updates the applied flag and merges the chosen filters, then restyles the
     * filter button; the list itself is reloaded by onResume. Any request that ends with result
     * code 5 marks the topic as unlocked and shows the unlocked icon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A null data intent makes this null, which every check treats as no filter applied.
            isFilterApplied =
                data?.getBooleanExtra(getString(R.string.from_filter), false)
            val selectedBundle =
                data?.getBundleExtra("selectedItemsBundle")
            // Check if the bundle is not null and not empty

            if (selectedBundle != null && !selectedBundle.isEmpty) {
                // Copy the selected filters into the map
                for (key in selectedBundle.keySet()) {
                    // A null value is stored as an empty string, which matches no label map, so
                    // that filter falls back to its default.
                    val value = selectedBundle.getString(key) ?: ""
                    selectedFilters[key] = value
                }
            }
            changeFilterTextView()
        } else if (resultCode == 5) {
            // the topic has been unlocked
            topicSettings?.unlocked = true
            ContextCompat.getDrawable(this, R.drawable.ic_unlocked)?.let {
                val wrapped = DrawableCompat.wrap(it)
                DrawableCompat.setTint(wrapped, AppUtils.getObvomexPrimaryColorCms(this@ThreadListActivity))
                ivTopicLock.setImageDrawable(wrapped)
            }
            ivTopicLock.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
