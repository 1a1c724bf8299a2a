/*
 * Shows a horizontal strip of retail-locator categories and, below it, either the selected
 * category's subcategories or its business or event listings, optionally limited to a location and
 * a radius in miles. init fixes one of two modes. When the start intent carries a category list,
 * the activity uses that list and fetches listings for the selected category directly; this is
 * linked mode. Otherwise it asks ConnectionDirCategoryListViewModel for categories and shows
 * subcategories that open ConnectionDirectorySpecCategoryListActivity.
 * ConnectionDirSpecCategoryListViewModel pages the listings, and LiveData observers registered in
 * init push each result into the views. Location fields change through the popup, onNewIntent or
 * the fused location client, and each change refetches through checkCategoriesAvailable or
 * getCategoryData.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.BusinessBySubCategoryModel
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirSpecCategoryBusinessAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirSpecCategoryEventsAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirectoryCategoryAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirectorySubCategoryAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirCategoryListViewModel
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirSpecCategoryListViewModel
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils

/**
 * Serves as the CategoryClickListener for its own adapters. selectedCategoryPosition receives
 * category taps as well as event "join" and "remove" actions. selectedSubCategoryPosition receives
 * taps on subcategories, businesses or events.
 */
class ConnectionDirectoryCategoryListActivity : RetailLocatorBaseActivity(),
    CategoryClickListener {
    /**
     * The three location fields are assigned only in getCurrentLocation, so onDestroy checks that
     * they are initialized before it uses them.
     */
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set only by onNewIntent and cleared by reset or a failed location read.
     * setCurrentLocationData never assigns it, so after a device-location choice it stays empty
     * and each radius choice reads the device location again.
     */
    private var address: String? = null
    /**
     * A null latitude means no location filter. The empty-state messages pick their generic
     * wording on this null.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * Null means no radius, which setRadius shows as "Search By Location". Every path that sets
     * latitude also sets a radius first, so the two are either both present or both cleared.
     */
    private var radiusInMiles: Int? = null
    /**
     * Passed to every listing fetch. Only a submitted query sets it, and only in linked mode.
     * Clearing the search box sets it back to null, but no refetch happens until the next submit
     * or reload.
     */
    private var searchText: String? = null
    private lateinit var connectionDirCategoryListViewModel: ConnectionDirCategoryListViewModel
    private lateinit var connectionDirSpecCategoryListViewModel: ConnectionDirSpecCategoryListViewModel
    private var selectedCategory: CategoriesModel.Categories? = null
    private var selectedCategoryPosition: Int = 0
    /**
     * init assigns true or false before any handler reads it, so the `!!` reads elsewhere in the
     * class never meet null. True means the category list came from the start intent.
     */
    private var isCTALinkedToMainCategory: Boolean? = false

    /**
     * Rebuilt on each checkCategoriesAvailable call.
     */
    private lateinit var adapterCategories: ConnectionDirectoryCategoryAdaptor
    /**
     * Created only in the unlinked branch of selectedCategoryPosition. onQueryTextChange uses it
     * only when categories exist, and by then checkCategoriesAvailable has already selected a
     * category and created it.
     */
    private lateinit var adapterSubCategories: ConnectionDirectorySubCategoryAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init and onClick, because both look up views by id.
        setContentView(R.layout.activity_connection_directory_category_list)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        init()
        onClick()

        // Device location settings are checked only when no cached location exists yet. A
        // successful check leads to getCurrentLocation, which fills the cache.
        if (AppDelegate.getInstance().getCurrentLocation() == null) {
            requestDeviceLocationSettings()
        }
    }

    /**
     * Applies theme colors, creates both view models, chooses the mode from the intent extras and
     * registers every observer. onCreate calls this before onClick.
     */
    private fun init() {
        setToolbar(true)

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. Every
        // themed view in this class therefore depends on the session's color strings being valid.
        findViewById<ImageView>(R.id.ivLocation).setTintColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )
        findViewById<AppCompatImageView>(R.id.ivEditBusiness).setTintColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )
        // Just after this, the backgrounds of ivLeft and ivRight are cast to GradientDrawable to
        // get a 1 dp border. The layout must give them shape backgrounds, or the cast throws.
        findViewById<AppCompatImageView>(R.id.tvDownArrow).setTintColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )
        (findViewById<AppCompatImageView>(R.id.ivLeft).background as GradientDrawable).setStroke(
            Utilities.convertDpToPx(1),
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )
        (findViewById<AppCompatImageView>(R.id.ivRight).background as GradientDrawable).setStroke(
            Utilities.convertDpToPx(1),
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )
        findViewById<AppCompatImageView>(R.id.ivLeft).setTintColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )
        findViewById<AppCompatImageView>(R.id.ivRight).setTintColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        )

        // The close button lives inside the SearchView's own layout, so it is found through the
        // SearchView and tinted a fixed grey rather than the theme color.
        val searchIcon: ImageView =
            findViewById<SearchView>(R.id.search_view).findViewById(R.id.search_close_btn)
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.c_545454))

        findViewById<ConstraintLayout>(R.id.clMain).setBackColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.backgroundColor)
        )
        findViewById<NestedScrollView>(R.id.llMain).setBackColor(
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.backgroundColor)
        )

        // Both view models are scoped to this activity, so their lists, page counter and paging
        // flag survive a configuration change.
        connectionDirCategoryListViewModel = ViewModelProvider(this)[ConnectionDirCategoryListViewModel::class.java]
        connectionDirSpecCategoryListViewModel = ViewModelProvider(this)[ConnectionDirSpecCategoryListViewModel::class.java]

        intent.let {
            if (it.hasExtra(TYPE)) {
                // Only the exact value "Business" selects business listings. Any other value,
                // including a missing one, selects events.
                connectionDirCategoryListViewModel.type = it.getStringExtra(TYPE)
            }

            if (it.hasExtra(CATEGORYLIST)) {
                isCTALinkedToMainCategory = true

                // The TypeToken keeps the generic element type, so Gson builds Categories objects
                // rather than maps.
                connectionDirCategoryListViewModel.tempCategoriesList = (
                    Gson().fromJson(
                        it.getStringExtra(CATEGORYLIST),
                        object : TypeToken<List<CategoriesModel.Categories>>() {}.type
                    )
                )

                selectedCategory = Gson().fromJson(
                    it.getStringExtra(CATEGORY),
                    CategoriesModel.Categories::class.java
                )
                // The selected category and the list come from separate Gson parses. Finding its
                // index with indexOf therefore depends on how Categories implements equals.
                selectedCategoryPosition = connectionDirCategoryListViewModel.tempCategoriesList.indexOf(selectedCategory!!)

                // In linked mode the list is already here, so no category request is made.
                // Listings for the selected category are fetched right away.
                checkCategoriesAvailable()
            }
            else {
                isCTALinkedToMainCategory = false

                // On first load latitude, longitude and radius are all null, so the categories are
                // requested without a location filter.
                getCategoryData()
            }

            // The user's own business account is requested in both modes. Its observer reveals the
            // edit button, and the detail screens receive it when it is present.
            connectionDirCategoryListViewModel.getMyBusinessAccount()
        }

        connectionDirCategoryListViewModel.resultCategoriesList.observe(this) {
            // Every new category list moves the selection back to the first category.
            selectedCategoryPosition = 0
            checkCategoriesAvailable()
        }

        connectionDirSpecCategoryListViewModel.businessAccountByCategory.observe(this) {
            setBusinessData(it)
        }

        connectionDirSpecCategoryListViewModel.eventsByCategory.observe(this) {
            setEventsData(it)
        }

        connectionDirCategoryListViewModel.businessMyAccount.observe(this) {
            // Any emission, whatever its value, shows the edit button. Nothing in this class hides
            // it again.
            findViewById<AppCompatImageView>(R.id.ivEditBusiness).visibility = View.VISIBLE
        }

        connectionDirSpecCategoryListViewModel.businessAccountSelected.observe(this) {
            val intent = Intent(this, ConnectionDirectoryBusinessDetailActivity::class.java)
            intent.putExtra("BusinessAccount", Gson().toJson(it))
            // The user's own account is attached only when it has already loaded. The detail
            // screen therefore receives the extra only sometimes.
            connectionDirCategoryListViewModel.businessMyAccount.value?.let {
                intent.putExtra(MY_BUSINESS_ACCOUNT, Gson().toJson(it))
            }
            startActivity(intent)
        }

        connectionDirSpecCategoryListViewModel.eventSelected.observe(this) {
            val intent = Intent(this, ConnectionDirectoryEventDetailActivity::class.java)
            intent.putExtra(EVENT, Gson().toJson(it))
            connectionDirCategoryListViewModel.businessMyAccount.value?.let {
                intent.putExtra(MY_BUSINESS_ACCOUNT, Gson().toJson(it))
            }
            startActivity(intent)
        }

        connectionDirCategoryListViewModel.errorMessage.observe(this) {
            showToast(it)
            // Clearing the paging flag after an error lets the next scroll to the bottom try the
            // fetch again.
            connectionDirSpecCategoryListViewModel.loadingRecyclerLoading = false
        }

        // Both view models drive one shared progress dialog. Each true shows it and each false
        // dismisses it, whichever view model sends it.
        connectionDirCategoryListViewModel.loading.observe(this) {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        }

        connectionDirSpecCategoryListViewModel.loading.observe(this) {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        }
    }

    /**
     * Hides every list, the empty text and the search box, then rebuilds the state from
     * tempCategoriesList. With categories, it shows the strip, the arrows and the search box, then
     * loads listings (linked) or subcategories (unlinked) for selectedCategoryPosition. With none,
     * it shows only the empty text.
     */
    private fun checkCategoriesAvailable() {
        findViewById<RecyclerView>(R.id.rlCategory).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rlSubCategory).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rlCategoryBusiness).visibility = View.GONE
        findViewById<RecyclerView>(R.id.rlCategoryEvents).visibility = View.GONE
        findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.GONE
        findViewById<SearchView>(R.id.search_view).visibility = View.GONE

        if (connectionDirCategoryListViewModel.tempCategoriesList.isNotEmpty()) {
            findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rlCategory).visibility = View.VISIBLE
            findViewById<SearchView>(R.id.search_view).visibility = View.VISIBLE

            // A fresh adapter is built on every call and given the list together with the selected
            // position.
            adapterCategories = ConnectionDirectoryCategoryAdaptor(this, this)
            findViewById<RecyclerView>(R.id.rlCategory).adapter = adapterCategories
            adapterCategories.setCategory(connectionDirCategoryListViewModel.tempCategoriesList, selectedCategoryPosition)
            findViewById<RecyclerView>(R.id.rlCategory).smoothScrollToPosition(selectedCategoryPosition)

            if (isCTALinkedToMainCategory!!) {
                // Searches, radius changes and location changes all restart paging here. The
                // scroll listeners fetch without touching page.
                connectionDirSpecCategoryListViewModel.page = 1
                if (connectionDirCategoryListViewModel.type.equals("Business")) {
                    connectionDirSpecCategoryListViewModel.getAllBusinessAccountByCatSubCat(searchText, selectedCategory?.id, null, null, latitude, longitude, radiusInMiles)
                }
                else {
                    connectionDirSpecCategoryListViewModel.getAllEventsBySubCat(searchText, selectedCategory?.id, null, null, latitude, longitude, radiusInMiles)
                }
            }
            else {
                // An empty action is neither "join" nor "remove", so the listener takes its
                // category-selection branch and builds the subcategory list.
                selectedCategoryPosition(selectedCategoryPosition, "")
            }
        }
        else {
            findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.GONE
            findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.VISIBLE
            findViewById<SearchView>(R.id.search_view).visibility = View.GONE

            // The address label and the radius go into the message only when a location is set.
            // Because a radius is always set with a latitude, this never formats "null" as the
            // radius.
            if (latitude == null) {
                findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = "Currently, there are no categories\nfor this location."
            }
            else {
                findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = getString(R.string.no_cat_listing_found, findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text, radiusInMiles.toString())
            }
        }
    }

    /**
     * Attaches the click, scroll and search listeners. The arrow buttons and the paging listeners
     * assume each RecyclerView uses a LinearLayoutManager.
     */
    private fun onClick() {
        findViewById<ImageView>(R.id.ivBackButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<RobotoMediumTextView>(R.id.tvLocationType).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.textColor))

        // The label, the arrow and the address text all open the same location popup, anchored
        // under tvLocationType.
        findViewById<RobotoMediumTextView>(R.id.tvLocationType).setOnClickListener { view ->
            view.preventDoubleClick()

            showPopup(findViewById<RobotoMediumTextView>(R.id.tvLocationType))
        }

        findViewById<AppCompatImageView>(R.id.tvDownArrow).setOnClickListener { view ->
            view.preventDoubleClick()

            showPopup(findViewById<RobotoMediumTextView>(R.id.tvLocationType))
        }

        findViewById<RobotoRegularTextView>(R.id.tvUserAddress).setOnClickListener { view ->
            view.preventDoubleClick()

            showPopup(findViewById<RobotoMediumTextView>(R.id.tvLocationType))
        }

        // Scrolls so that the item before the first visible one sits at the left edge. For
        // example, if item 3 is the first visible item, item 2 moves to offset 0.
        findViewById<AppCompatImageView>(R.id.ivLeft).setOnClickListener { view ->
            findViewById<RecyclerView>(R.id.rlCategory).layoutManager.let {
                val linearLayoutManager = (it as LinearLayoutManager)
                val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                    linearLayoutManager.scrollToPositionWithOffset(firstVisibleItemPosition - 1, 0)
                }
            }
        }

        // Moves the item after the last visible one to the left edge, which advances about one
        // screen. For example, if items 2 to 5 are visible, item 6 becomes the first.
        findViewById<AppCompatImageView>(R.id.ivRight).setOnClickListener { view ->
            findViewById<RecyclerView>(R.id.rlCategory).layoutManager.let {
                val linearLayoutManager = (it as LinearLayoutManager)
                val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                    linearLayoutManager.scrollToPositionWithOffset(lastVisibleItemPosition + 1, 0)
                }
            }
        }

        // Shows each arrow only while there is more to reach in that direction.
        // findFirstCompletelyVisibleItemPosition returns NO_POSITION when no item fits fully, and
        // that is not 0, so the left arrow stays visible. With 8 categories, a fully visible item
        // 7 hides the right arrow.
        findViewById<RecyclerView>(R.id.rlCategory).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                recyclerView.layoutManager.let {
                    val linearLayoutManager = (it as LinearLayoutManager)
                    val firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    val lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                    if (firstVisibleItemPosition != 0) {
                        findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.VISIBLE
                    }
                    else {
                        findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.GONE
                    }

                    if (lastVisibleItemPosition != connectionDirCategoryListViewModel.tempCategoriesList.size - 1) {
                        findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.VISIBLE
                    }
                    else {
                        findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.GONE
                    }
                }
            }
        })

        // Paging trigger. When a scroll state change finds the list unable to scroll further down
        // and no request is pending, it sets the flag and fetches the next page. setBusinessData
        // or the error observer clears the flag again.
        findViewById<RecyclerView>(R.id.rlCategoryBusiness).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (!recyclerView.canScrollVertically(1) && !connectionDirSpecCategoryListViewModel.loadingRecyclerLoading) {
                    connectionDirSpecCategoryListViewModel.loadingRecyclerLoading = true
                    connectionDirSpecCategoryListViewModel.getAllBusinessAccountByCatSubCat(searchText, selectedCategory?.id, null, null, latitude, longitude, radiusInMiles)
                }
            }
        })

        // Does the same paging for events. It shares the one loadingRecyclerLoading flag with the
        // business list.
        findViewById<RecyclerView>(R.id.rlCategoryEvents).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (!recyclerView.canScrollVertically(1) && !connectionDirSpecCategoryListViewModel.loadingRecyclerLoading) {
                    connectionDirSpecCategoryListViewModel.loadingRecyclerLoading = true
                    connectionDirSpecCategoryListViewModel.getAllEventsBySubCat(searchText, selectedCategory?.id, null, null, latitude, longitude, radiusInMiles)
                }
            }
        })

        findViewById<SearchView>(R.id.search_view).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // In linked mode a submitted query is stored and the listings are reloaded from page
            // 1. Returning false leaves SearchView to perform its default submit action.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (isCTALinkedToMainCategory!!) {
                    searchText = query
                    checkCategoriesAvailable()
                }
                return false
            }

            // In unlinked mode, each keystroke filters the selected category's subcategories
            // locally with a case-insensitive contains. For example, "caf" keeps "Cafe" and
            // "Cafeteria", and empty text keeps everything, because every string contains "". No
            // request is made.
            override fun onQueryTextChange(newText: String): Boolean {
                if (!isCTALinkedToMainCategory!!) {
                    findViewById<RecyclerView>(R.id.rlCategoryBusiness).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rlCategoryEvents).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rlSubCategory).visibility = View.GONE
                    findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.GONE

                    if (connectionDirCategoryListViewModel.tempCategoriesList.isNotEmpty()) {
                        // The selected category must have a non-null sub_categories list, and each
                        // entry must have a non-null name, or the `!!` throws.
                        val categorySubList: List<CategoriesModel.Categories.SubCategories> = connectionDirCategoryListViewModel.tempCategoriesList[selectedCategoryPosition].sub_categories!!
                        val filteredList = ArrayList<CategoriesModel.Categories.SubCategories>()

                        for (subCatModelObj in categorySubList) {
                            if (subCatModelObj.name!!.contains(newText, ignoreCase = true)) {
                                filteredList.add(subCatModelObj)
                            }
                        }

                        if (filteredList.isNotEmpty()) {
                            findViewById<RecyclerView>(R.id.rlSubCategory).visibility = View.VISIBLE
                            adapterSubCategories.setSubCategory(filteredList)
                        }
                        else {
                            // A filter with no matches leaves the subcategory list hidden and
                            // shows "No Results." instead.
                            findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.VISIBLE
                            findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = "No Results."
                        }
                    }
                }
                else {
                    if (newText.isEmpty()) {
                        searchText = null
                    }
                }
                return false
            }
        })

        // Opens SelectPlanActivity with the user's own account as JSON. This button is visible
        // only after the businessMyAccount observer has fired.
        findViewById<AppCompatImageView>(R.id.ivEditBusiness).setOnClickListener {
            AppSession.getInstance().setISFromCTA(false)
            val intent = Intent(this, SelectPlanActivity::class.java)
            intent.putExtra("BusinessAccount", Gson().toJson(connectionDirCategoryListViewModel.businessMyAccount.value))
            startActivity(intent)
        }
    }

    /**
     * Builds a new popup each time it opens: 240 dp wide, content height, and focusable because of
     * the fourth argument. Every row dismisses the popup before it acts.
     */
    @SuppressLint("InflateParams")
    private fun showPopup(anchorView: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.rl_location_popup, null)

        // initialize the popup window
        val popupWindow = PopupWindow(
            popupView,
            Utilities.convertDpToPx(240),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // The popup is shown before its listeners are set. Clicks can only arrive after this
        // method returns, so the order has no effect.
        popupWindow.showAsDropDown(anchorView)

        val llCurrentLoc = popupView.findViewById<LinearLayout>(R.id.llCurrentLoc)
        val llChangeLoc = popupView.findViewById<LinearLayout>(R.id.llChangeLoc)
        // Each llRad row passes its own fixed radius in miles to setRadius. The six handlers below
        // differ only in that number.
        val llRad1Meter = popupView.findViewById<LinearLayout>(R.id.llRad1Meter)
        val llRad5Meter = popupView.findViewById<LinearLayout>(R.id.llRad5Meter)
        val llRad10Meter = popupView.findViewById<LinearLayout>(R.id.llRad10Meter)
        val llRad25Meter = popupView.findViewById<LinearLayout>(R.id.llRad25Meter)
        val llRad50Meter = popupView.findViewById<LinearLayout>(R.id.llRad50Meter)
        val llRad100Meter = popupView.findViewById<LinearLayout>(R.id.llRad100Meter)

        popupView.findViewById<AppCompatImageView>(R.id.ivCurrentLoc).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivChangeLoc).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivRad1Meter).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivRad5Meter).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivRad10Meter).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivRad25Meter).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivRad50Meter).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))
        popupView.findViewById<AppCompatImageView>(R.id.ivRad100Meter).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))

        popupView.findViewById<RobotoMediumTextView>(R.id.tvCurrentLoc).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvChangeLoc).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad1Meter).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad5Meter).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad10Meter).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad25Meter).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad50Meter).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad100Meter).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))

        popupView.findViewById<RobotoRegularTextView>(R.id.tvUseGPS).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvReset).setTintColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor))

        // Uses the device location. It defaults the radius to 100 miles when none is set, reads
        // the cached fix and reloads for the current mode.
        llCurrentLoc.setOnClickListener {
            popupWindow.dismiss()

            if (radiusInMiles == null) {
                setRadius(100)
            }
            setCurrentLocationData()

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        llChangeLoc.setOnClickListener {
            popupWindow.dismiss()

            val intent = Intent(this, ConnectionDirectoryAutoCompleteActivity::class.java)
            // FROM is set to "CAT" for the autocomplete screen. No reload happens here, because a
            // chosen place is handled in onNewIntent.
            intent.putExtra(FROM, "CAT")
            startActivity(intent)
        }

        llRad1Meter.setOnClickListener {
            popupWindow.dismiss()

            setRadius(1)

            // A typed address takes priority. The device location is read only when no address is
            // stored.
            if (TextUtils.isEmpty(address)) {
                setCurrentLocationData()
            }

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        llRad5Meter.setOnClickListener {
            popupWindow.dismiss()

            setRadius(5)

            if (TextUtils.isEmpty(address)) {
                setCurrentLocationData()
            }

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        llRad10Meter.setOnClickListener {
            popupWindow.dismiss()

            setRadius(10)

            if (TextUtils.isEmpty(address)) {
                setCurrentLocationData()
            }

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        // For example, tapping this row sets radiusInMiles to 25 and the label to "Location (25
        // Miles)", then reloads with the current coordinates.
        llRad25Meter.setOnClickListener {
            popupWindow.dismiss()

            setRadius(25)

            if (TextUtils.isEmpty(address)) {
                setCurrentLocationData()
            }

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        llRad50Meter.setOnClickListener {
            popupWindow.dismiss()

            setRadius(50)

            if (TextUtils.isEmpty(address)) {
                setCurrentLocationData()
            }

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        llRad100Meter.setOnClickListener {
            popupWindow.dismiss()

            setRadius(100)

            if (TextUtils.isEmpty(address)) {
                setCurrentLocationData()
            }

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }

        // Clears the address, coordinates and radius, so the next load has no location filter and
        // the label reads "Search By Location".
        popupView.findViewById<RobotoMediumTextView>(R.id.tvReset).setOnClickListener {
            popupWindow.dismiss()

            findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text = ""
            address = null
            latitude = null
            longitude = null
            setRadius(null)

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }
    }

    /**
     * The request is asynchronous. Its result reaches checkCategoriesAvailable through the
     * resultCategoriesList observer, which resets the selection to 0.
     */
    private fun getCategoryData() {
        connectionDirCategoryListViewModel.getCategories(latitude, longitude, radiusInMiles)
    }

    /**
     * Copies the fix that AppDelegate cached, which getCurrentLocation's callback stores there,
     * into latitude and longitude, and labels it with an address from AppUtils. With no cached
     * fix, or if any step throws, all location fields and the label are cleared.
     */
    private fun setCurrentLocationData() {
        if (AppDelegate.getInstance().getCurrentLocation() != null) {
            try {
                val currentLocation = AppDelegate.getInstance().getCurrentLocation()
                latitude = currentLocation.latitude
                longitude = currentLocation.longitude
                findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text = AppUtils.getAddressFromLocation(this, latitude, longitude)
            } catch (e: Exception) {
                findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text = ""
                address = null
                latitude = null
                longitude = null
            }
        }
        else {
            findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text = ""
            address = null
            latitude = null
            longitude = null
        }
    }

    /**
     * The paging flag is cleared first, so an empty page still unblocks the next request. An empty
     * page shows the message only when no rows are already displayed.
     */
    private fun setBusinessData(result: BusinessAccountSubmit?) {
        connectionDirSpecCategoryListViewModel.loadingRecyclerLoading = false

        // A null result and an empty business_accounts list both take this branch.
        if (result?.business_accounts.isNullOrEmpty()) {
            if (findViewById<RecyclerView>(R.id.rlCategoryBusiness).visibility == View.VISIBLE) return
            findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.VISIBLE
            if (latitude == null) {
                findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = "Currently, there are no business listings\nin this category."
            }
            else {
                findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = getString(R.string.no_business_listing_found, findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text, radiusInMiles.toString())
            }
        }
        else {
            findViewById<RecyclerView>(R.id.rlCategoryBusiness).visibility = View.VISIBLE
            setBusinessListData(result?.business_accounts)
        }
    }

    /**
     * Wraps each account as the third argument of a BusinessBySubCategoryModel, leaving the first
     * two null.
     */
    private fun setBusinessListData(businessAccounts: List<BusinessAccountSubmit.BusinessAccount>?) {
        val list = ArrayList<BusinessBySubCategoryModel>()
        if (businessAccounts != null) {
            for (mList in businessAccounts) {
                list.add(
                    BusinessBySubCategoryModel(
                        null,
                        null,
                        mList
                    )
                )
            }
        }
        // Pages accumulate in the view model's list, and each page hands the whole accumulated
        // list to the same adapter. The list must be non-null: if it is null, addAll is skipped and
        // the !! below throws.
        connectionDirSpecCategoryListViewModel.listBusinessBySubCategoryModel?.addAll(list)


        // An adapter of this type that is already attached is reused, so later pages update the
        // same instance instead of replacing it.
        val specialCategoryBusinessAdaptor = findViewById<RecyclerView>(R.id.rlCategoryBusiness).adapter as? ConnectionDirSpecCategoryBusinessAdaptor
            ?: ConnectionDirSpecCategoryBusinessAdaptor(this, this)
        if (findViewById<RecyclerView>(R.id.rlCategoryBusiness).adapter !== specialCategoryBusinessAdaptor) {
            findViewById<RecyclerView>(R.id.rlCategoryBusiness).adapter = specialCategoryBusinessAdaptor
        }
        specialCategoryBusinessAdaptor.setSpecCategory(connectionDirSpecCategoryListViewModel.listBusinessBySubCategoryModel!!)
    }

    /**
     * Mirrors setBusinessData for the events list, with event-specific empty messages.
     */
    private fun setEventsData(result: BusinessAccountSubmit?) {
        connectionDirSpecCategoryListViewModel.loadingRecyclerLoading = false

        if (result?.events.isNullOrEmpty()) {
            if (findViewById<RecyclerView>(R.id.rlCategoryEvents).visibility == View.VISIBLE) return
            findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.VISIBLE
            if (latitude == null) {
                findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = "Currently, there are no event listings\nin this category."
            }
            else {
                findViewById<RobotoMediumTextView>(R.id.tvEmptyText).text = getString(R.string.no_event_listing_found, findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text, radiusInMiles.toString())
            }
        }
        else {
            findViewById<RecyclerView>(R.id.rlCategoryEvents).visibility = View.VISIBLE
            setEventListData(result?.events)
        }
    }

    private fun setEventListData(businessAccountEvents: List<EventModel>?) {
        val list = ArrayList<BusinessBySubCategoryModel>()
        if (businessAccountEvents != null) {
            for (mList in businessAccountEvents) {
                list.add(
                    BusinessBySubCategoryModel(
                        null,
                        null,
                        mList
                    )
                )
            }
        }
        // Events are appended to the same listBusinessBySubCategoryModel that business pages use.
        connectionDirSpecCategoryListViewModel.listBusinessBySubCategoryModel?.addAll(list)


        // Reuses an attached events adapter in the same way setBusinessListData reuses the
        // business adapter.
        val specialCategoryEventsAdaptor = findViewById<RecyclerView>(R.id.rlCategoryEvents).adapter as? ConnectionDirSpecCategoryEventsAdaptor
            ?: ConnectionDirSpecCategoryEventsAdaptor(this, this)
        if (findViewById<RecyclerView>(R.id.rlCategoryEvents).adapter !== specialCategoryEventsAdaptor) {
            findViewById<RecyclerView>(R.id.rlCategoryEvents).adapter = specialCategoryEventsAdaptor
        }
        specialCategoryEventsAdaptor.setSpecCategory(connectionDirSpecCategoryListViewModel.listBusinessBySubCategoryModel!!)
    }

    /**
     * Handles two kinds of call. With "join" or "remove", the first argument goes unchanged to
     * updateEventAttend. With any other action, it selects the category at that index, which must
     * lie inside tempCategoriesList.
     */
    override fun selectedCategoryPosition(selectedCategoryPosition: Int, action: String) {
        if (TextUtils.equals(action, "join") || TextUtils.equals(action, "remove")) {
            connectionDirSpecCategoryListViewModel.updateEventAttend(selectedCategoryPosition, action)
        }
        else {
            this.selectedCategoryPosition = selectedCategoryPosition
            selectedCategory = connectionDirCategoryListViewModel.tempCategoriesList[selectedCategoryPosition]

            // The old listing and subcategory views are hidden before the new data arrives.
            // Without this, the previous category's rows would stay on screen.
            findViewById<RecyclerView>(R.id.rlSubCategory).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rlCategoryBusiness).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rlCategoryEvents).visibility = View.GONE
            findViewById<RobotoMediumTextView>(R.id.tvEmptyText).visibility = View.GONE

            if (isCTALinkedToMainCategory!!) {
                connectionDirSpecCategoryListViewModel.page = 1
                if (connectionDirCategoryListViewModel.type.equals("Business")) {
                    connectionDirSpecCategoryListViewModel.getAllBusinessAccountByCatSubCat(searchText, selectedCategory?.id, null, null, latitude, longitude, radiusInMiles)
                }
                else {
                    connectionDirSpecCategoryListViewModel.getAllEventsBySubCat(searchText, selectedCategory?.id, null, null, latitude, longitude, radiusInMiles)
                }
            }
            else {
                findViewById<RecyclerView>(R.id.rlSubCategory).visibility = View.VISIBLE
                // A new subcategory adapter is built for each selection. onQueryTextChange later
                // filters through this instance.
                adapterSubCategories = ConnectionDirectorySubCategoryAdaptor(this, this)
                findViewById<RecyclerView>(R.id.rlSubCategory).adapter = adapterSubCategories
                adapterSubCategories.setSubCategory(connectionDirCategoryListViewModel.tempCategoriesList[this.selectedCategoryPosition].sub_categories!!)
            }
        }
    }

    override fun selectedSubCategoryPosition(subCatorBusiorEvent: Any?, action: String) {
        // In linked mode a tap opens details only when checkGuestUserWithWarning returns true. An
        // action of "Business" casts the item to BusinessAccount, and any other action casts it to
        // EventModel. Both paths require a non-null id.
        if (isCTALinkedToMainCategory!!) {
            if (checkGuestUserWithWarning()) {
                if (TextUtils.equals(action, "Business")) {
                    connectionDirSpecCategoryListViewModel.getSelectedBusinessAccount((subCatorBusiorEvent as BusinessAccountSubmit.BusinessAccount).id!!)
                }
                else {
                    connectionDirSpecCategoryListViewModel.getSelectedEvent((subCatorBusiorEvent as EventModel).id!!)
                }
            }
        }
        else {
            // In unlinked mode a subcategory tap passes the category, the subcategory, the address
            // label, the coordinates, the radius and the type to the spec list screen.
            val intent = Intent(this, ConnectionDirectorySpecCategoryListActivity::class.java)
            intent.putExtra(CATEGORY, Gson().toJson(selectedCategory))
            intent.putExtra(SUBCATEGORY, Gson().toJson(subCatorBusiorEvent))
            intent.putExtra(ADDRESS, findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text)
            intent.putExtra(LATITUDE, latitude)
            intent.putExtra(LONGITUDE, longitude)
            intent.putExtra(RADIUS, radiusInMiles)
            intent.putExtra(TYPE, connectionDirCategoryListViewModel.type)
            startActivity(intent)
        }
    }

    /**
     * The location picked in ConnectionDirectoryAutoCompleteActivity comes back here. Missing
     * coordinates default to 0.0. Radius is 100 unless one was already chosen, and a "Radius"
     * extra overrides both. In linked mode the selected category's listings are refetched;
     * otherwise categories are.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only an intent carrying "Address" changes state. These literal keys equal the ADDRESS,
        // LATITUDE, LONGITUDE and RADIUS constants, so renaming a constant does not change what is
        // read here.
        if (intent!!.hasExtra("Address")) {
            address = intent.getStringExtra("Address")
            latitude = intent.getDoubleExtra("Latitude", 0.0)
            longitude = intent.getDoubleExtra("Longitude", 0.0)
            findViewById<RobotoRegularTextView>(R.id.tvUserAddress).text = address
            if (radiusInMiles == null) {
                radiusInMiles = 100
            }
            if (intent.hasExtra("Radius")) {
                radiusInMiles = intent.getIntExtra("Radius", 0)
            }
            // This call reassigns the same value but refreshes the label. For example, with no
            // radius chosen and no "Radius" extra, the radius becomes 100 and the label reads
            // "Location (100 Miles)".
            setRadius(radiusInMiles)

            if (isCTALinkedToMainCategory!!) {
                checkCategoriesAvailable()
            }
            else {
                getCategoryData()
            }
        }
    }

    /**
     * Requests a single fix. Updates run every 10 s, or every 3 s at the fastest, and only after a
     * move of 170 m. The callback caches the first fix in AppDelegate, closes the dialog and stops
     * the updates. It does not set latitude or longitude; setCurrentLocationData reads them later.
     */
    private fun getCurrentLocation() {
        showProgressDialog()
        // initialize fusedLocationClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // create location request
        locationRequest = LocationRequest()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 3000
        locationRequest.smallestDisplacement = 170f // 170 m = 0.1 mile
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        // called when user location changes
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult ?: return

                if (locationResult.locations.isNotEmpty()) {
                    locationResult.lastLocation?.let { location ->
                        AppDelegate.getInstance().setCurrentLocation(location)
                        dismissProgressDialog1()
                        // Updates are removed after the first fix, so each call yields at most one
                        // cached location.
                        fusedLocationClient.removeLocationUpdates(locationCallback)
                    }
                }
            }
        }

        startLocationUpdates()
    }

    /**
     * Checks that the device settings allow a high-accuracy request. On success it starts
     * getCurrentLocation. A resolvable failure opens the system dialog with request code 100,
     * which onActivityResult handles. Any other failure, or a failure to send the resolution, ends
     * with nothing shown.
     */
    fun requestDeviceLocationSettings() {
        val locationRequest = LocationRequest.create()
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 3000
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            it.locationSettingsStates
            getCurrentLocation()
        }

        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                try {
                    // Handle result in onActivityResult()
                    exception.startResolutionForResult(this, 100)
                } catch (e: IntentSender.SendIntentException) {
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 100 with RESULT_OK starts the location request. Every other request code or
        // result shows the "Location disabled!" toast.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getCurrentLocation()
        }
        else {
            AppUtils.showToast(this, "Location disabled!")
        }
    }

    /**
     * Either fine or coarse permission is enough. With neither, this dismisses the dialog opened
     * in getCurrentLocation and returns without asking for permission.
     */
    private fun startLocationUpdates() {
        val permission1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val permission2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (permission1 != PackageManager.PERMISSION_GRANTED
            && permission2 != PackageManager.PERMISSION_GRANTED
        ) {
            dismissProgressDialog1()
            return
        }

        // A null Looper delivers callbacks on the calling thread. Here that is the main thread, so
        // the callback can dismiss the dialog directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */)
    }

    override fun onDestroy() {
        // Reading a lateinit property before it is assigned throws. The checks cover the case
        // where getCurrentLocation never ran.
        if (::fusedLocationClient.isInitialized && ::locationCallback.isInitialized) {
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
        super.onDestroy()
    }

    /**
     * Stores the radius and writes the label. For example, 1 gives "Location (1 Mile)", 25 gives
     * "Location (25 Miles)" and null gives "Search By Location".
     */
    private fun setRadius(radius: Int?) {
        radiusInMiles = radius

        findViewById<RobotoMediumTextView>(R.id.tvLocationType).let {
            if (radius != null) {
                if (radius == 1) {
                    it.text = "Location (1 Mile)"
                }
                else {
                    it.text = "Location ($radius Miles)"
                }
            }
            else {
                it.text = "Search By Location"
            }
        }
    }

    /**
     * Keys for the intent extras exchanged with the other connection directory screens. This
     * activity reads TYPE, CATEGORYLIST and CATEGORY from its start intent.
     */
    companion object {
        /**
         * Its value is compared with "Business" to choose between business and event listings.
         */
        const val TYPE = "Type"
        const val CATEGORYLIST = "CategoryList"
        const val CATEGORY = "Category"
        const val SUBCATEGORY = "SubCategory"
        const val EVENTLIST = "EventList"
        const val EVENT = "Event"
        const val ADDRESS = "Address"
        const val LATITUDE = "Latitude"
        const val LONGITUDE = "Longitude"
        const val RADIUS = "Radius"
        const val MY_BUSINESS_ACCOUNT = "MyBusinessAccount"
        const val AMENITYIDS = "AmenityIds"
        const val AMENITYLIST = "AmenityList"
        const val REVIEWLIST = "ReviewList"
        /**
         * Sent with the value "CAT" when the autocomplete screen is opened from here.
         */
        const val FROM = "from"
    }
}
