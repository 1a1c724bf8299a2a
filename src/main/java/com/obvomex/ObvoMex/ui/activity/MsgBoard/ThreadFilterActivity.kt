/*
 * Runs the message-board thread filter screen. Tapping a category in the left list chooses which
 * options the right list shows. Every pick is stored in selectedItemsMap under the category name.
 * The author category is filled from a user search, and its query and results are kept in
 * searchValue and filterOptionsList so they come back when the user returns to that category.
 * Saved picks are read from the incoming "selectedBundle" extra, or defaults are used, and the
 * apply button sends them all back. init must run before setupListeners, because the listeners use
 * views and the sublist adapter that init creates.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FilterDataList
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.UserListResponse
import com.obvomex.ObvoMex.api.model.response.UserResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.adapter.FilterListAdapter
import com.obvomex.ObvoMex.ui.adapter.SubListAdapter
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.OnResultListener

class ThreadFilterActivity : BaseActivity() {
    private lateinit var btnApply: CardView
    private lateinit var searchView: SearchView
    private lateinit var rvFilterMain: RecyclerView
    private lateinit var rvFilterSublist: RecyclerView
    private lateinit var filterMainAdapter: FilterListAdapter
    private lateinit var subListAdapter: SubListAdapter
    private lateinit var tvEmptyLabel: TextView
    private lateinit var tvClearAll: TextView
    private lateinit var ivBack: ImageView
    private lateinit var closeButton: ImageView
    /**
     * Tracks the category currently shown. callUsersListApi checks its name so that a late search
     * response does not replace the options of another category.
     */
    private lateinit var selectedFilter: FilterDataList
    /**
     * Last query typed or submitted. A restored query set in init does not update it.
     */
    var searchValue: String? = null
    /**
     * Cached author search results, shown again when the user returns to "Thread Author".
     */
    var filterOptionsList: ArrayList<UserResponse> = arrayListOf()
    /**
     * Set to false only while setQueryWithoutTriggeringListener writes the query itself, so the
     * text change starts no search.
     */
    private var shouldTriggerQueryTextListener = true
    /**
     * Whether the caller passed saved picks. The back button hands this value back unchanged.
     */
    private var isFilterAppliedBefore = false
    /**
     * Keys are the category names plus "Sort By Order", and values are option titles. The same map
     * instance is passed to every updateOptions call and to the SubListAdapter constructor.
     */
    private val selectedItemsMap = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thread_filter)

        init()
        setupListeners()
    }

    // Initializes views and sets up adapters and initial states
    private fun init() {
        // UI Components
        btnApply = findViewById(R.id.tvshowresult)
        searchView = findViewById(R.id.searchview)
        rvFilterMain = findViewById(R.id.rvfiltermain)
        rvFilterMain.layoutManager = LinearLayoutManager(this)
        rvFilterSublist = findViewById(R.id.rvfiltersublist)
        rvFilterSublist.layoutManager = LinearLayoutManager(this)
        tvEmptyLabel = findViewById(R.id.tvemptylabel)
        tvClearAll = findViewById(R.id.tvreset)
        ivBack = findViewById(R.id.imageback)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.back)

        closeButton = searchView.findViewById(R.id.search_close_btn)
        tvClearAll.setTextColor(AppUtils.getObvomexPrimaryColorCms(this))
        btnApply.setCardBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this))

        // A separate instance from filterList[0]. It only has to match by name until the first
        // category tap replaces it.
        selectedFilter = FilterDataList("Thread Author", isSelected = true)
        // Filter Data Sources
        val filterList = arrayListOf(
            FilterDataList("Thread Author", isSelected = true),
            FilterDataList("Last Created"),
            FilterDataList("Thread Type"),
            FilterDataList("Bookmark"),
            FilterDataList("Sort By")
        )

        val lastCreatedList = createFilterDataListWithOptions(
            listOf("All", "7 days", "14 days", "30 days", "2 months", "3 months", "6 months", "1 year"),
            "Last Created"
        )

        val threadTypeList = createFilterDataListWithOptions(
            listOf("All", "Discussion", "Poll"),
            "Thread Type"
        )

        val bookmarkList = createFilterDataListWithOptions(
            listOf("All threads", "Only bookmarked threads"),
            "Bookmark"
        )

        // Holds two groups in one list, and the heading rows mark each group. Options carry type
        // "Sort By" or "Sort By Order", so picking "Title" and then "Ascending" leaves map["Sort
        // By"]="Title" and map["Sort By Order"]="Ascending".
        val sortByList = arrayListOf(
            FilterDataList("Value", isHeading = true, type = "Sort By"),
            FilterDataList("Last Activity", type = "Sort By"),
            FilterDataList("Creation Date", type = "Sort By"),
            FilterDataList("Title", type = "Sort By"),
            FilterDataList("Comments", type = "Sort By"),
            FilterDataList("Views", type = "Sort By"),
            FilterDataList("Reactions", type = "Sort By"),
            FilterDataList("Order", isHeading = true, type = "Sort By Order"),
            FilterDataList("Ascending", type = "Sort By Order"),
            FilterDataList("Descending", type = "Sort By Order")
        )

        // Setup Main Filter Adapter
        filterMainAdapter = FilterListAdapter(filterList, this) { position ->
            selectedFilter = filterList[position]
            // Matches on the display name, so a category added to filterList without a branch here
            // does not change the right list.
            when (selectedFilter.name) {
                "Thread Type" -> {
                    searchView.visibility = View.GONE
                    tvEmptyLabel.visibility = View.GONE
                    subListAdapter.updateOptions(threadTypeList as ArrayList<Any>, selectedItemsMap)
                }

                "Thread Author" -> {
                    searchView.visibility = View.VISIBLE
                    // Cached results appear only if a query also exists. If a query exists but
                    // found nobody, the empty label is shown instead.
                    if (!searchValue.isNullOrEmpty() && !filterOptionsList.isNullOrEmpty()) {
                        subListAdapter.updateOptions(filterOptionsList as ArrayList<Any>, selectedItemsMap)
                    } else {
                        subListAdapter.updateOptions(arrayListOf(), selectedItemsMap)
                    }
                    if (!searchValue.isNullOrEmpty()) {
                        if (filterOptionsList.isNullOrEmpty()) {
                            tvEmptyLabel.visibility = View.VISIBLE
                        }
                    }
                }

                "Sort By" -> {
                    searchView.visibility = View.GONE
                    tvEmptyLabel.visibility = View.GONE
                    subListAdapter.updateOptions(sortByList as ArrayList<Any>, selectedItemsMap)
                }

                "Last Created" -> {
                    searchView.visibility = View.GONE
                    tvEmptyLabel.visibility = View.GONE
                    subListAdapter.updateOptions(lastCreatedList as ArrayList<Any>, selectedItemsMap)
                }

                "Bookmark" -> {
                    searchView.visibility = View.GONE
                    tvEmptyLabel.visibility = View.GONE
                    subListAdapter.updateOptions(bookmarkList as ArrayList<Any>, selectedItemsMap)
                }
            }
        }
        rvFilterMain.adapter = filterMainAdapter
        // Creates subListAdapter with no options, so the first screen shows an empty right list
        // even though "Thread Author" is selected.
        setAdapter(arrayListOf())

        // Read and apply selected filters passed via Intent, or initialize defaults
        intent?.let { intent ->
            val selectedFilterBundle = intent.getBundleExtra("selectedBundle")
            // An empty bundle is treated like a missing one, and the defaults are used.
            if (selectedFilterBundle != null && !selectedFilterBundle.isEmpty) {
                selectedFilterBundle.keySet().forEach { key ->
                    val value = selectedFilterBundle.getString(key) ?: ""
                    selectedItemsMap[key] = value
                }
                // Puts the saved author name back into the search box without starting a search,
                // so no results are listed until the user types again.
                setQueryWithoutTriggeringListener(selectedItemsMap["Thread Author"])
                isFilterAppliedBefore = true
            } else {
                isFilterAppliedBefore = false
                // The user arrived with no saved picks, so the map gets defaults and the back
                // button will later report false.
                initSelectedItems()
            }
        }
    }

    // Creates filter options from a list of labels and a given header
    private fun createFilterDataListWithOptions(options: List<String>, header: String): ArrayList<FilterDataList> {
        // Tags each option with the header as its type, so the SubListAdapter callback stores a
        // tapped title under that header key.
        return ArrayList(options.map { FilterDataList(it, type = header) })
    }

    // Initializes default selected items when none of the filters are applied previously
    private fun initSelectedItems() {
        // An empty string stands for no author chosen.
        selectedItemsMap["Thread Author"] = ""
        selectedItemsMap["Last Created"] = "All"
        selectedItemsMap["Thread Type"] = "All"
        selectedItemsMap["Bookmark"] = "All threads"
        selectedItemsMap["Sort By"] = "Last Activity"
        selectedItemsMap["Sort By Order"] = "Descending"
    }

    // Handles UI interactions like search input and navigation button clicks
    private fun setupListeners() {
        // Handle search query changes and submissions
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Unlike onQueryTextChange, a submit does not check
                // shouldTriggerQueryTextListener.
                searchValue = query
                if (!query.isNullOrEmpty()) {
                    callUsersListApi(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (shouldTriggerQueryTextListener) {
                    searchValue = newText
                    if (!newText.isNullOrEmpty()) {
                        // Every non-empty change calls the users API, one request per edit.
                        callUsersListApi(newText)
                    } else {
                        // Clearing the text also drops the cached results and hides the keyboard.
                        clearSerachView()
                    }
                }
                return true
            }
        })

        // Clear button for search view
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This setQuery runs with the listener enabled, so onQueryTextChange receives ""
                // and calls clearSerachView as well.
                searchView.setQuery("", false)
                clearSerachView()
            }
        })

        // Apply selected filters and return result to the previous screen
        btnApply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val returnIntent = Intent()
                val bundle = Bundle().apply {
                    // Sends the whole map, defaults included, with each category name as a string
                    // key.
                    selectedItemsMap.forEach { (name, value) ->
                        putString(name, value)
                    }
                }
                returnIntent.putExtra("selectedItemsBundle", bundle)
                // Sending true tells the caller that filters are set.
                returnIntent.putExtra(getString(R.string.from_filter), true)
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        })

        // Clear all filters and exit with default results
        tvClearAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val returnIntent = Intent()
                // Only the false flag is returned, with no bundle of picks.
                returnIntent.putExtra(getString(R.string.from_filter), false)
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        })

        // Back button returns whether filters were already applied before opening this screen
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val returnIntent = Intent()
                // Returns whatever state the screen was opened with, so backing out does not
                // change the caller's filter status.
                returnIntent.putExtra(getString(R.string.from_filter), isFilterAppliedBefore)
                setResult(RESULT_OK, returnIntent)
                finish()
            }
        })
    }

    // Clears search view and related UI state
    private fun clearSerachView() {
        // Empties the author cache in place. The map of picks is left untouched.
        filterOptionsList.clear()
        subListAdapter.updateOptions(arrayListOf(), selectedItemsMap)
        tvEmptyLabel.visibility = View.GONE
        // Hides the soft keyboard using the search view's window token.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    // Handles back navigation from ActionBar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow follows the system back path, not the ivBack handler, so no
                // result intent is set here.
                onBackPressed()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    // Calls API to fetch users based on the user input, updates UI accordingly
    fun callUsersListApi(user: String) {
        RestContext.UsersListApi(user, object : OnResultListener<Response?> {
            override fun onResult(response: Response?) {
                // A null or unsuccessful response is handed to showResponseError, and the cache is
                // left as it was.
                if (response != null && response.isSuccess) {
                    val baseResponse = response as UserListResponse
                    val usersList = baseResponse.users

                    if (!usersList.isNullOrEmpty()) {
                        // The visible list is refreshed only while the author category is shown.
                        // The cache below is updated either way, so switching back still shows the
                        // results.
                        if (selectedFilter.name == "Thread Author") {
                            tvEmptyLabel.visibility = View.GONE
                            subListAdapter.updateOptions(ArrayList(usersList), selectedItemsMap)
                        }
                        // Each response replaces the results kept from the earlier query.
                        filterOptionsList.clear()
                        filterOptionsList.addAll(ArrayList(usersList))
                    } else {
                        // An empty result also clears the cache, so returning to the category
                        // shows the empty label.
                        filterOptionsList.clear()
                        if (selectedFilter.name == "Thread Author") {
                            subListAdapter.updateOptions(arrayListOf(), selectedItemsMap)
                            tvEmptyLabel.visibility = View.VISIBLE
                        }
                    }
                } else {
                    showResponseError(response)
                }
            }
        })
    }

    // Sets query text without triggering the QueryTextListener
    fun setQueryWithoutTriggeringListener(searchValue: String?) {
        // SearchView reports setQuery to onQueryTextChange, and this flag makes that call skip the
        // search and the clear. Restoring it afterwards re-enables normal typing.
        shouldTriggerQueryTextListener = false
        searchView.setQuery(searchValue, false)
        shouldTriggerQueryTextListener = true
    }

    // Creates the sublist adapter with the given options
    fun setAdapter(optionList: ArrayList<Any>) {
        // The callback gets the tapped title and its type. The title replaces the previous pick
        // for that type, so each category keeps one value.
        subListAdapter = SubListAdapter(optionList, this, selectedItemsMap) { title, type ->
            selectedItemsMap[type] = title
            // Picking a user, for example "Ann", stores "Ann" under "Thread Author", empties the
            // results list and writes "Ann" into the search box without starting a new search.
            if (type == "Thread Author") {
                selectedItemsMap["Thread Author"] = title
                clearSerachView()
                setQueryWithoutTriggeringListener(title)
            }
        }
        rvFilterSublist.adapter = subListAdapter
    }
}
