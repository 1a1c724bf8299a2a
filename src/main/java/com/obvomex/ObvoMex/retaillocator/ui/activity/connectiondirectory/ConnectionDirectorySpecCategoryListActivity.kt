/*
 * Shows the businesses or events of one subcategory, grouped under that subcategory's specialized
 * categories, with a promo image slider, a name search, a location and radius popup and a category
 * filter dialog. init reads the category, subcategory, type and location from the intent and asks
 * the ViewModel for data. It then observes the ViewModel's LiveData, and results go through
 * setBusinessData or setEventsData into setBusinessListData or setEventListData, which group rows
 * on a background coroutine before handing them to the adapter. Location state (latitude,
 * longitude, radiusInMiles, address) and the ViewModel's type, category, subCategory and filter
 * fields are shared by every handler. Each handler changes that state and then calls
 * getDataBySubCat to reload, while the search box only filters the ViewModel's temp lists in
 * memory.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.BusinessBySubCategoryModel
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ImageModel
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.CategoryFilterAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirSpecCategoryBusinessAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirSpecCategoryEventsAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryFilterClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirSpecCategoryListViewModel
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import kotlinx.android.synthetic.main.activity_connection_directory_spec_category_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the CategoryClickListener for the list adapters, which call selectedCategoryPosition and
 * selectedSubCategoryPosition. It also acts as the CategoryFilterClickListener for the filter
 * dialog's adapter, which calls selectedCategorySubCategory.
 */
class ConnectionDirectorySpecCategoryListActivity : RetailLocatorBaseActivity(), CategoryClickListener,
    CategoryFilterClickListener {

    /**
     * A null latitude or longitude means no location is set, and each fetch passes them to the
     * ViewModel as they are. A null latitude also selects the generic empty-list message instead
     * of the address-and-radius one.
     */
    private var latitude: Double? = null
    private var longitude: Double? = null
    /**
     * A null radius means no radius is set, and the label then reads "Search By Location". Write
     * it only through setRadius so the label stays in step.
     */
    private var radiusInMiles: Int? = null
    lateinit var connectionDirSpecCategoryListViewModel: ConnectionDirSpecCategoryListViewModel
    /**
     * Points at the checkbox container of the filter dialog most recently opened. openFilterDialog
     * sets it, and selectedCategorySubCategory fills it.
     */
    private var llSpecCategoryList: LinearLayout? = null
    /**
     * Holds an address only when it came from an intent. setLocationData clears it but never fills
     * it, so an empty value makes the radius rows read the device location again.
     */
    private var address: String? = null
    /**
     * The single grouping coroutine shared by setBusinessListData and setEventListData. Each of
     * them cancels a running one before starting its own, so an older result cannot replace a
     * newer list.
     */
    private var myJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_directory_spec_category_list)
        // Pans the window instead of resizing it when the keyboard opens for the search box.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        init()
        onClick()
    }

    /**
     * The ViewModel must be fetched before the intent fields are written into it. Because LiveData
     * hands its latest value to an observer once it becomes active, data that arrives before the
     * observe calls below is still shown.
     */
    private fun init() {
        setToolbar(true)
        // Color.parseColor throws IllegalArgumentException on a malformed string, and every themed
        // colour in this class is parsed this way from retail_locator_setting.
        ivLocation.setTintColor(
            Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
        )
        ivEditBusiness.setTintColor(
            Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
        )
        tvDownArrow.setTintColor(
            Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
        )

        // search_close_btn is the id of SearchView's own clear button, so the grey filter is
        // applied to the built-in icon.
        val searchCloseButton = search_view.findViewById(R.id.search_close_btn) as ImageView
        searchCloseButton.setColorFilter(ContextCompat.getColor(this, R.color.c_545454))
        clMain.setBackColor(
            Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.backgroundColor)
        )
        nsMain.setBackColor(
            Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.backgroundColor)
        )
        connectionDirSpecCategoryListViewModel = ViewModelProvider(this).get(ConnectionDirSpecCategoryListViewModel::class.java)

        // Category, subcategory and type are set only when a SubCategory extra is present. Any
        // type other than "Business", null included, takes the events branch below and in
        // getDataBySubCat.
        if (intent.hasExtra("SubCategory")) {
            connectionDirSpecCategoryListViewModel.category =
                Gson().fromJson(intent.getStringExtra("Category"), CategoriesModel.Categories::class.java)
            // Parses the Category JSON a second time, so categoriesList holds a separate object
            // from category. That list is what the filter dialog shows, and nothing is added when
            // the list is null.
            connectionDirSpecCategoryListViewModel.categoriesList?.add(Gson().fromJson(intent.getStringExtra("Category"), CategoriesModel.Categories::class.java))
            // Seeds the pending filter category with the current one, so the filter dialog starts
            // from the category this screen opened with.
            connectionDirSpecCategoryListViewModel.selectedFilterCategory = connectionDirSpecCategoryListViewModel.category
            connectionDirSpecCategoryListViewModel.subCategory = Gson().fromJson(
                intent.getStringExtra("SubCategory"),
                CategoriesModel.Categories.SubCategories::class.java
            )
            connectionDirSpecCategoryListViewModel.type = intent.getStringExtra("Type")
            // Builds the header as "Category > SubCategory". The observers below rebuild it
            // because filter Apply or Reset can change both values before new data arrives.
            tvSubCategory.text =
                connectionDirSpecCategoryListViewModel.category?.name + " > " + connectionDirSpecCategoryListViewModel.subCategory?.name
            tvSubCategory.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))
        }

        // Reads the same Address, Latitude, Longitude and Radius keys that onBackPressed sends to
        // the category list screen.
        if (intent.hasExtra("Address")) {
            address = intent.getStringExtra("Address")
            if (address != null)
                tvUserAddress.text = address
            // 0.0 is the missing-extra default and is turned into null. For example, an absent
            // Latitude gives null and the fetch runs without a location, and a real coordinate of
            // exactly 0.0 is read the same way.
            latitude = if (intent.getDoubleExtra("Latitude", 0.0) == 0.0) {
                null
            } else {
                intent.getDoubleExtra("Latitude", 0.0)
            }
            longitude = if (intent.getDoubleExtra("Longitude", 0.0) == 0.0) {
                null
            } else {
                intent.getDoubleExtra("Longitude", 0.0)
            }
            // A missing or zero Radius becomes null, so setRadius shows "Search By Location".
            radiusInMiles = if (intent.getIntExtra("Radius", 0) == 0) {
                null
            } else {
                intent.getIntExtra("Radius", 0)
            }
            setRadius(radiusInMiles)
        }
        // The active tab gets the filled rounded background tinted with themeColor and white text.
        // The other tab gets an outlined background with a 2dp stroke in buttonTextColor. The
        // GradientDrawable cast needs bg_stroke_rounded_dynamic to inflate as a shape drawable.
        if (TextUtils.equals(connectionDirSpecCategoryListViewModel.type, "Business")) {
            tvBusiness.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_corner_rl)
            tvBusiness.setTintColor(
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
            )
            tvBusiness.setTextColor(ContextCompat.getColor(this, R.color.white))

            tvEvent.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_dynamic)
            (tvEvent.background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(2),
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
            )
            tvEvent.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor))

            // First load, with whatever location the intent supplied; nulls are passed unchanged.
            connectionDirSpecCategoryListViewModel.getAllBusinessAccountBySubCat(
                latitude,
                longitude,
                radiusInMiles
            )
        } else {
            tvEvent.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_corner_rl)
            tvEvent.setTintColor(
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
            )
            tvEvent.setTextColor(ContextCompat.getColor(this, R.color.white))

            tvBusiness.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_dynamic)
            (tvBusiness.background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(2),
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
            )
            tvBusiness.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor))

            connectionDirSpecCategoryListViewModel.getAllEventsBySubCat(latitude, longitude, radiusInMiles)
        }

        // Loads the user's own business account. When businessMyAccount emits, the edit icon is
        // shown and the detail screens receive the account as JSON.
        connectionDirSpecCategoryListViewModel.getMyBusinessAccount()
        connectionDirSpecCategoryListViewModel.businessAccountByCategory.observe(this, Observer {
            tvSubCategory.text =
                connectionDirSpecCategoryListViewModel.category?.name + " > " + connectionDirSpecCategoryListViewModel.subCategory?.name
            setBusinessData(it)
        })

        connectionDirSpecCategoryListViewModel.eventsByCategory.observe(this, Observer {
            tvSubCategory.text =
                connectionDirSpecCategoryListViewModel.category?.name + " > " + connectionDirSpecCategoryListViewModel.subCategory?.name
            setEventsData(it)
        })

        // getSelectedBusinessAccount, called from selectedSubCategoryPosition, publishes here. The
        // detail screen gets the business as JSON, plus the user's own account only when one has
        // already been loaded.
        connectionDirSpecCategoryListViewModel.businessAccountSelected.observe(this, Observer {
            val intent = Intent(this, ConnectionDirectoryBusinessDetailActivity::class.java)
            intent.putExtra("BusinessAccount", Gson().toJson(it))
            if (connectionDirSpecCategoryListViewModel.businessMyAccount.value != null) {
                intent.putExtra(
                    "MyBusinessAccount",
                    Gson().toJson(connectionDirSpecCategoryListViewModel.businessMyAccount.value)
                )
            }
            startActivity(intent)
        })

        // The event counterpart of the observer above, fed by getSelectedEvent.
        connectionDirSpecCategoryListViewModel.eventSelected.observe(this, Observer {
            val intent = Intent(this, ConnectionDirectoryEventDetailActivity::class.java)
            intent.putExtra("Event", Gson().toJson(it))
            if (connectionDirSpecCategoryListViewModel.businessMyAccount.value != null) {
                intent.putExtra(
                    "MyBusinessAccount",
                    Gson().toJson(connectionDirSpecCategoryListViewModel.businessMyAccount.value)
                )
            }
            startActivity(intent)
        })

        // Any emission makes the edit icon visible, because the emitted value is not inspected.
        connectionDirSpecCategoryListViewModel.businessMyAccount.observe(this, Observer {
            ivEditBusiness.visibility = View.VISIBLE
        })
        connectionDirSpecCategoryListViewModel.errorMessage.observe(this, Observer {
            showToast(it)
        })
        // The ViewModel's loading flag drives the progress dialog: true shows it, false calls
        // dismissProgressDialog1.
        connectionDirSpecCategoryListViewModel.loading.observe(this, Observer {
            if (it) {
                showProgressDialog()
            } else
                dismissProgressDialog1()
        })
    }

    /**
     * The single reload path used after a change to location, radius or filter. "Business" fetches
     * businesses; any other type, null included, fetches events with the current latitude,
     * longitude and radius.
     */
    private fun getDataBySubCat() {
        if (TextUtils.equals(connectionDirSpecCategoryListViewModel.type, "Business")) {
            connectionDirSpecCategoryListViewModel.getAllBusinessAccountBySubCat(
                latitude,
                longitude,
                radiusInMiles
            )
        } else {
            connectionDirSpecCategoryListViewModel.getAllEventsBySubCat(latitude, longitude, radiusInMiles)
        }
    }

    /**
     * Uses the location held by AppDelegate and fills the address label by reverse geocoding
     * through AppUtils. It never sets the address field, so later radius changes read the device
     * location again. Any exception clears all location state, exactly like having no location.
     */
    private fun setLocationData() {
        if (AppDelegate.getInstance().currentLocation != null) {
            try {
                val location = AppDelegate.getInstance().currentLocation
                latitude = location!!.latitude
                longitude = location.longitude
                tvUserAddress.text = AppUtils.getAddressFromLocation(this, latitude, longitude)
            } catch (e: Exception) {
                tvUserAddress.text = ""
                address = null
                latitude = null
                longitude = null
            }
        } else {
            tvUserAddress.text = ""
            address = null
            latitude = null
            longitude = null
        }
    }

    /**
     * The location label, the arrow and the address text all open the same popup, anchored under
     * tvLocationType.
     */
    private fun onClick() {
        ivBackButton.setOnClickListener {
            it.preventDoubleClick()
            onBackPressed()
        }

        tvLocationType.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))
        tvLocationType.setOnClickListener {
            it.preventDoubleClick()
            showPopup(tvLocationType)
        }

        tvDownArrow.setOnClickListener {
            it.preventDoubleClick()
            showPopup(tvLocationType)
        }

        tvUserAddress.setOnClickListener {
            it.preventDoubleClick()
            showPopup(tvLocationType)
        }

        ivRlFilter.setTintColor(
            Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
        )
        ivRlFilter.setOnClickListener {
            it.preventDoubleClick()
            openFilterDialog()
        }

        // Filters only the ViewModel's temp lists, by name, ignoring case, with no new request.
        // For example, "caf" matches "Blue Cafe". A non-empty query hides the promo slider. An
        // empty query redraws the full temp data through setBusinessData or setEventsData, which
        // shows the promos again.
        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false lets SearchView run its default submit handling; filtering already
            // happens on every change.
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (TextUtils.equals(connectionDirSpecCategoryListViewModel.type, "Business")) {
                    if (newText!!.isNotEmpty()) {
                        imageSliderViewpager.visibility = View.GONE
                        viewPagerCountDots.visibility = View.GONE
                        val items =
                            connectionDirSpecCategoryListViewModel.tempBusinessAccountByCategory?.business_accounts?.filter {
                                it.name!!.contains(
                                    newText.toString(),
                                    true
                                )
                            }
                        if (items.isNullOrEmpty()) {
                            // The empty message depends on location. With no latitude it is the
                            // generic text. Otherwise the string resource is filled with the shown
                            // address and the radius, so radius 25 gives "25".
                            if (latitude == null) {
                                tvEmptyText.text =
                                    "Currently, there are no business listings\nin this category."
                            } else {
                                tvEmptyText.text = getString(
                                    R.string.no_business_listing_found,
                                    tvUserAddress.text,
                                    radiusInMiles.toString()
                                )
                            }
                            rlSpecCategoryBusiness.visibility = View.GONE
                            tvEmptyText.visibility = View.VISIBLE
                        } else {
                            rlSpecCategoryBusiness.visibility = View.VISIBLE
                            tvEmptyText.visibility = View.GONE
                            setBusinessListData(items)
                        }
                    } else {
                        tvEmptyText.visibility = View.GONE
                        setBusinessData(connectionDirSpecCategoryListViewModel.tempBusinessAccountByCategory)
                    }
                } else {
                    // Mirrors the business branch above, using the temp event list, the event
                    // empty messages and the events RecyclerView.
                    if (newText!!.isNotEmpty()) {
                        imageSliderViewpager.visibility = View.GONE
                        viewPagerCountDots.visibility = View.GONE
                        val items =
                            connectionDirSpecCategoryListViewModel.tempEventAccountByCategory?.events?.filter {
                                it.name!!.contains(
                                    newText.toString(),
                                    true
                                )
                            }
                        if (items.isNullOrEmpty()) {
                            if (latitude == null) {
                                tvEmptyText.text =
                                    "Currently, there are no event listings\nin this category."
                            } else {
                                tvEmptyText.text = getString(
                                    R.string.no_event_listing_found,
                                    tvUserAddress.text,
                                    radiusInMiles.toString()
                                )
                            }
                            rlSpecCategoryEvents.visibility = View.GONE
                            tvEmptyText.visibility = View.VISIBLE
                        } else {
                            rlSpecCategoryEvents.visibility = View.VISIBLE
                            tvEmptyText.visibility = View.GONE
                            setEventListData(items)
                        }
                    } else {
                        tvEmptyText.visibility = View.GONE
                        setEventsData(connectionDirSpecCategoryListViewModel.tempEventAccountByCategory)
                    }
                }
                return false
            }
        })


        // The type is changed before the query is cleared. If the box held text, setQuery("")
        // fires onQueryTextChange, which then reads the new type and draws that type's temp data
        // until the fetch below returns. Passing false clears the box without submitting.
        tvBusiness.setOnClickListener {
            it.preventDoubleClick()
            tvBusiness.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_corner_rl)
            tvBusiness.setTintColor(
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
            )
            tvBusiness.setTextColor(ContextCompat.getColor(this, R.color.white))

            tvEvent.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_dynamic)
            (tvEvent.background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(2),
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
            )
            tvEvent.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor))
            connectionDirSpecCategoryListViewModel.type = "Business"
            search_view.setQuery("", false)
            search_view.clearFocus()
            connectionDirSpecCategoryListViewModel.getAllBusinessAccountBySubCat(
                latitude,
                longitude,
                radiusInMiles
            )
        }
        // Mirrors the Business tab handler: swaps the tab styles, sets type to "Event", clears the
        // search and fetches events.
        tvEvent.setOnClickListener {
            it.preventDoubleClick()
            tvEvent.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_corner_rl)
            tvEvent.setTintColor(
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
            )
            tvEvent.setTextColor(ContextCompat.getColor(this, R.color.white))


            tvBusiness.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_dynamic)
            (tvBusiness.background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(2),
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
            )
            tvBusiness.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor))
            connectionDirSpecCategoryListViewModel.type = "Event"
            search_view.setQuery("", false)
            search_view.clearFocus()
            connectionDirSpecCategoryListViewModel.getAllEventsBySubCat(latitude, longitude, radiusInMiles)
        }
        // Sends the user's own business account to SelectPlanActivity as JSON, with the CTA flag
        // cleared first. The icon only becomes visible once that account has emitted.
        ivEditBusiness.setOnClickListener {
            AppSession.getInstance().setISFromCTA(false)
            val intent = Intent(this, SelectPlanActivity::class.java)
            intent.putExtra(
                "BusinessAccount",
                Gson().toJson(connectionDirSpecCategoryListViewModel.businessMyAccount.value)
            )
            startActivity(intent)
        }
    }

    /**
     * Builds a new popup for each call, 240dp wide, with height set to wrap content. Because it is
     * focusable, it takes input while it is shown. Every row dismisses it before acting, and each
     * radius row changes state and reloads through getDataBySubCat.
     */
    private fun showPopup(anchorView: View) {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflating with a null parent drops the layout's root params, so the PopupWindow
        // constructor alone decides the size.
        val popupView: View = layoutInflater.inflate(R.layout.rl_location_popup, null)
        val popupWindow =
            PopupWindow(popupView, Utilities.convertDpToPx(240), ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.showAsDropDown(anchorView)

        val llCurrentLoc = popupView.findViewById<LinearLayout>(R.id.llCurrentLoc)
        val llChangeLoc = popupView.findViewById<LinearLayout>(R.id.llChangeLoc)

        val llRad1Meter = popupView.findViewById<LinearLayout>(R.id.llRad1Meter)
        val llRad5Meter = popupView.findViewById<LinearLayout>(R.id.llRad5Meter)
        val llRad10Meter = popupView.findViewById<LinearLayout>(R.id.llRad10Meter)
        val llRad25Meter = popupView.findViewById<LinearLayout>(R.id.llRad25Meter)
        val llRad50Meter = popupView.findViewById<LinearLayout>(R.id.llRad50Meter)
        val llRad100Meter = popupView.findViewById<LinearLayout>(R.id.llRad100Meter)

        val ivCurrentLoc = popupView.findViewById<AppCompatImageView>(R.id.ivCurrentLoc)
        ivCurrentLoc.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivChangeLoc = popupView.findViewById<AppCompatImageView>(R.id.ivChangeLoc)
        ivChangeLoc.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivRad1Meter = popupView.findViewById<AppCompatImageView>(R.id.ivRad1Meter)
        ivRad1Meter.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivRad5Meter = popupView.findViewById<AppCompatImageView>(R.id.ivRad5Meter)
        ivRad5Meter.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivRad10Meter = popupView.findViewById<AppCompatImageView>(R.id.ivRad10Meter)
        ivRad10Meter.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivRad25Meter = popupView.findViewById<AppCompatImageView>(R.id.ivRad25Meter)
        ivRad25Meter.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivRad50Meter = popupView.findViewById<AppCompatImageView>(R.id.ivRad50Meter)
        ivRad50Meter.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        val ivRad100Meter = popupView.findViewById<AppCompatImageView>(R.id.ivRad100Meter)
        ivRad100Meter.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        popupView.findViewById<RobotoMediumTextView>(R.id.tvCurrentLoc)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvChangeLoc)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad1Meter)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad5Meter)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad10Meter)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad25Meter)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad50Meter)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoMediumTextView>(R.id.tvRad100Meter)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        popupView.findViewById<RobotoRegularTextView>(R.id.tvUseGPS)
            .setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
        val tvReset = popupView.findViewById<RobotoMediumTextView>(R.id.tvReset)
        tvReset.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        // Current location keeps an existing radius and sets 100 only when none is set. For
        // example, 25 stays 25 and null becomes 100. The location is then read from the device and
        // the list reloads.
        llCurrentLoc.setOnClickListener {
            popupWindow.dismiss()
            if (radiusInMiles == null) {
                setRadius(100)
            }
            setLocationData()
            getDataBySubCat()


        }
        // Opens the address search tagged with "SPEC_CAT". onNewIntent handles a later intent for
        // this activity that carries an Address extra.
        llChangeLoc.setOnClickListener {
            popupWindow.dismiss()
            val intent = Intent(this, ConnectionDirectoryAutoCompleteActivity::class.java)
            intent.putExtra("from", "SPEC_CAT")
            startActivity(intent)

        }

        // Each radius row passes its own value to setRadius: 1, 5, 10, 25, 50 or 100. A chosen
        // address keeps its coordinates; only when no address is held is the device location read
        // before reloading.
        llRad1Meter.setOnClickListener {
            popupWindow.dismiss()
            setRadius(1)
            if (TextUtils.isEmpty(address)) {
                setLocationData()
            }
            getDataBySubCat()
        }
        llRad5Meter.setOnClickListener {
            popupWindow.dismiss()
            setRadius(5)
            if (TextUtils.isEmpty(address)) {
                setLocationData()
            }
            getDataBySubCat()
        }
        llRad10Meter.setOnClickListener {
            popupWindow.dismiss()
            setRadius(10)
            if (TextUtils.isEmpty(address)) {
                setLocationData()
            }
            getDataBySubCat()
        }
        llRad25Meter.setOnClickListener {
            popupWindow.dismiss()
            setRadius(25)
            if (TextUtils.isEmpty(address)) {
                setLocationData()
            }
            getDataBySubCat()
        }
        llRad50Meter.setOnClickListener {
            popupWindow.dismiss()
            setRadius(50)
            if (TextUtils.isEmpty(address)) {
                setLocationData()
            }
            getDataBySubCat()
        }
        llRad100Meter.setOnClickListener {
            popupWindow.dismiss()
            setRadius(100)
            if (TextUtils.isEmpty(address)) {
                setLocationData()
            }
            getDataBySubCat()
        }
        // Clears location and radius, so the label returns to "Search By Location" and the reload
        // runs with nulls, meaning no location limit.
        tvReset.setOnClickListener {
            popupWindow.dismiss()
            tvUserAddress.text = ""
            address = null
            latitude = null
            longitude = null
            setRadius(null)
            getDataBySubCat()
        }
    }

    /**
     * Promo images are set first. The events list is hidden, and an empty result also hides the
     * search box, so search is offered only when there are businesses to filter.
     */
    private fun setBusinessData(businessAccount: BusinessAccountSubmit?) {
        setPromoImages(businessAccount?.promo_images)

        rlSpecCategoryEvents.visibility = View.GONE
        val items = businessAccount?.business_accounts
        if (items.isNullOrEmpty()) {
            if (latitude == null) {
                tvEmptyText.text = "Currently, there are no business listings\nin this category."
            } else {
                tvEmptyText.text =
                    getString(R.string.no_business_listing_found, tvUserAddress.text, radiusInMiles.toString())
            }
            tvEmptyText.visibility = View.VISIBLE
            search_view.visibility = View.GONE
            rlSpecCategoryBusiness.visibility = View.GONE
        } else {
            tvEmptyText.visibility = View.GONE
            search_view.visibility = View.VISIBLE
            rlSpecCategoryBusiness.visibility = View.VISIBLE
            setBusinessListData(items)
        }
    }

    /**
     * Creates a new adapter on each call and clears it to an empty list at once, so stale rows
     * vanish while grouping runs. It is then filled with a flat list of BusinessBySubCategoryModel
     * rows. The list starts with businesses that have no specialized category, followed by each
     * specialized category's businesses, where only the first row of a group carries the group
     * name.
     */
    private fun setBusinessListData(items: List<BusinessAccountSubmit.BusinessAccount>?) {
        if (myJob?.isActive == true)
            myJob?.cancel()
        val listAll: MutableList<BusinessBySubCategoryModel> = ArrayList()
        val specCategoryList: MutableList<CategoriesModel.Categories.SubCategories.SpecializedCategories> =
            ArrayList()
        val adaptor = ConnectionDirSpecCategoryBusinessAdaptor(this, this)
        rlSpecCategoryBusiness.adapter = adaptor
        adaptor.setSpecCategory(ArrayList())
        // This job fills listAll off the main thread; the adapter is only handed listAll once
        // grouping ends, in the Main block below. A new call cancels a running job first, so two
        // jobs never fill lists at the same time.
        myJob = lifecycleScope.launch(Dispatchers.IO) {
            // Collect the specialized categories of the businesses in the selected subcategory
            val selectedIds = connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds
            // With no spec filter selected, the groups come from the data. A business counts only
            // through a category whose first subcategory matches the current subCategory, and only
            // that subcategory's first specialized category is used.
            if (selectedIds.isNullOrEmpty()) {
                items?.forEach { business ->
                    business.categories?.forEach { category ->
                        val subCategory = category.sub_categories?.getOrNull(0)
                        if (subCategory?.cms_id == connectionDirSpecCategoryListViewModel.subCategory?.id) {
                            // This model is the object inside the business data, so clearing id
                            // and setting name change items itself. The name is looked up by
                            // matching cms_id against the current subCategory's
                            // specialized_categories. Whether contains treats copies from two
                            // businesses as one depends on that model's equals.
                            val model = subCategory?.specialized_categories?.getOrNull(0)
                            if (model?.cms_id != null) {
                                val specCatName =
                                    connectionDirSpecCategoryListViewModel.subCategory?.specialized_categories?.find {
                                        it.id == model.cms_id
                                    }?.name
                                model.id = null
                                model.name = specCatName
                                if (!specCategoryList.contains(model)) {
                                    specCategoryList.add(model)
                                }
                            } else {
                                // Adds an entry with a null cms_id for businesses without a
                                // specialized category. It never matches in the grouping loop, but
                                // it makes that loop run at least once, so such businesses are
                                // still added to the front when no business has a specialized
                                // category.
                                val emptyModel = CategoriesModel.Categories.SubCategories.SpecializedCategories()
                                emptyModel.id = null
                                emptyModel.name = ""
                                if (!specCategoryList.contains(emptyModel)) {
                                    specCategoryList.add(emptyModel)
                                }
                            }
                        }
                    }
                }
            } else {
                // With a spec filter selected, the groups follow the selected ids in order. Each
                // id gets a fresh model with cms_id set to that id and its name looked up in the
                // current subCategory.
                selectedIds.forEach { id ->
                    val model = CategoriesModel.Categories.SubCategories.SpecializedCategories()
                    val specCatName = connectionDirSpecCategoryListViewModel.subCategory?.specialized_categories?.find {
                        it.id == id
                    }?.name
                    model.id = null
                    model.cms_id = id
                    model.name = specCatName
                    if (!specCategoryList.contains(model)) {
                        specCategoryList.add(model)
                    }
                }
            }

            // Group the businesses under their specialized category
            specCategoryList.forEach { specCategory ->
                var categoryName = specCategory.name
                // Example with groups A(cms 7) and B(cms 9) and businesses x(7), y(9), z(7), w(no
                // spec). In the A pass, x is added named "A", z is added unnamed and w is inserted
                // at 0. In the B pass, y is added named "B" and w is skipped as a duplicate. The
                // result is w, x(A), z, y(B). The null-cms check is not limited to the current
                // subcategory.
                items?.forEach { business ->
                    business.categories?.forEach { category ->
                        val cmsId = category.sub_categories?.getOrNull(0)?.specialized_categories?.getOrNull(0)?.cms_id
                        if (cmsId != null) {
                            if (cmsId == specCategory.cms_id) {
                                listAll.add(BusinessBySubCategoryModel(specCategory.cms_id, categoryName, business))
                                categoryName = null
                            }
                        } else {
                            val model = BusinessBySubCategoryModel(null, null, business)
                            if (!listAll.contains(model)) {
                                listAll.add(0, model)
                            }
                            categoryName = null
                        }
                    }
                }
            }
            // Adapter updates happen on the main thread. withContext checks for cancellation on
            // entry, so a job cancelled by a newer call never posts. The grouping loops themselves
            // do not check for cancellation and run to the end.
            withContext(Dispatchers.Main) {
                adaptor.setSpecCategory(listAll)
                adaptor.notifyDataSetChanged()
            }
        }
    }

    /**
     * Event counterpart of setBusinessData: sets promos, hides the business list and shows either
     * the event empty message or the event list with search.
     */
    private fun setEventsData(events: BusinessAccountSubmit?) {
        setPromoImages(events?.promo_images)

        rlSpecCategoryBusiness.visibility = View.GONE
        val items = events?.events
        if (items.isNullOrEmpty()) {
            if (latitude == null) {
                tvEmptyText.text = "Currently, there are no event listings\nin this category."
            } else {
                tvEmptyText.text = getString(R.string.no_event_listing_found, tvUserAddress.text, radiusInMiles.toString())
            }
            tvEmptyText.visibility = View.VISIBLE
            rlSpecCategoryEvents.visibility = View.GONE
            search_view.visibility = View.GONE
        } else {
            rlSpecCategoryEvents.visibility = View.VISIBLE
            tvEmptyText.visibility = View.GONE
            search_view.visibility = View.VISIBLE
            setEventListData(items)
        }
    }

    /**
     * Same scheme as setBusinessListData, with one difference in the grouping pass: an event whose
     * first subcategory has a null or empty specialized_categories list is also placed in the
     * unnamed front rows. Here selectedFilterSpecCategoryIds is asserted non-null.
     */
    private fun setEventListData(items: List<EventModel>?) {
        if (myJob?.isActive == true)
            myJob?.cancel()
        val specCategoryList: MutableList<CategoriesModel.Categories.SubCategories.SpecializedCategories> =
            ArrayList()
        val listAll: MutableList<BusinessBySubCategoryModel> = ArrayList()
        val adaptor = ConnectionDirSpecCategoryEventsAdaptor(this, this)
        rlSpecCategoryEvents.adapter = adaptor
        adaptor.setSpecCategory(ArrayList())
        myJob = lifecycleScope.launch(Dispatchers.IO) {
            // Collect the specialized categories of the events in the selected subcategory
            if (connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds!!.isEmpty()) {
                // Only categories whose first subcategory matches the current subCategory are
                // used. Events with a null cms_id and events with no specialized categories both
                // produce the blank, name-empty entry, which keeps the grouping loop running at
                // least once.
                items?.forEach { event ->
                    event.categories.forEach { category ->
                        if (category.sub_categories?.getOrNull(0)?.cms_id == connectionDirSpecCategoryListViewModel.subCategory?.id) {
                            if (!category.sub_categories?.getOrNull(0)?.specialized_categories.isNullOrEmpty()) {
                                // The get(0) calls are reached only after the isNullOrEmpty check
                                // above, and the first specialized category is changed in place as
                                // in the business version.
                                if (category.sub_categories?.get(0)?.specialized_categories?.get(0)!!.cms_id != null) {
                                    val model =
                                        category.sub_categories?.get(0)?.specialized_categories?.get(0)!!
                                    val specCatName =
                                        connectionDirSpecCategoryListViewModel.subCategory?.specialized_categories?.find {
                                            it.id == model.cms_id
                                        }?.name
                                    model.id = null
                                    model.name = specCatName
                                    if (!specCategoryList.contains(model)) {
                                        specCategoryList.add(model)
                                    }
                                } else {
                                    val model =
                                        CategoriesModel.Categories.SubCategories.SpecializedCategories()
                                    model.id = null
                                    model.name = ""
                                    if (!specCategoryList.contains(model)) {
                                        specCategoryList.add(model)
                                    }

                                }
                            } else {
                                val model = CategoriesModel.Categories.SubCategories.SpecializedCategories()
                                model.id = null
                                model.name = ""
                                if (!specCategoryList.contains(model)) {
                                    specCategoryList.add(model)
                                }
                            }
                        }
                    }
                }
            } else {
                // Filter branch: the groups follow the selected ids in order, each a fresh model
                // whose name is looked up in the current subCategory.
                connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds!!.forEach { id ->
                    val model = CategoriesModel.Categories.SubCategories.SpecializedCategories()
                    val specCatName = connectionDirSpecCategoryListViewModel.subCategory?.specialized_categories?.find {
                        it.id == id
                    }?.name
                    model.id = null
                    model.cms_id = id
                    model.name = specCatName
                    if (!specCategoryList.contains(model)) {
                        specCategoryList.add(model)
                    }
                }
            }

            // Group the events under their specialized category
            specCategoryList.forEach { id ->
                var categoryName = id.name
                // Three cases per event category: a matching cms_id adds a grouped row that is
                // named only the first time; a null cms_id adds an unnamed row at index 0; and a
                // missing or empty specialized list does the same. The front rows are deduplicated
                // through contains, which relies on BusinessBySubCategoryModel's equals.
                items?.forEach { event ->
                    event.categories.forEach { category ->
                        if (!category.sub_categories?.getOrNull(0)?.specialized_categories.isNullOrEmpty()) {
                            if (category.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id != null) {
                                if (category.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id == id.cms_id) {
                                    listAll.add(BusinessBySubCategoryModel(id.cms_id, categoryName, event))
                                    categoryName = null
                                }
                            } else {
                                val model = BusinessBySubCategoryModel(null, null, event)
                                if (!listAll.contains(model)) {
                                    listAll.add(0, model)
                                }
                                categoryName = null
                            }
                        } else {
                            val model = BusinessBySubCategoryModel(null, null, event)
                            if (!listAll.contains(model)) {
                                listAll.add(0, model)
                            }
                            categoryName = null
                        }

                    }
                }
            }
            // Posts the grouped rows on the main thread, and only if this job was not cancelled
            // before reaching this point.
            withContext(Dispatchers.Main) {
                adaptor.setSpecCategory(listAll)
                adaptor.notifyDataSetChanged()
            }
        }
    }

    /**
     * Creates a new slider adapter and dot row for each data load. Dots appear only when there is
     * more than one image. The page listener is set, not added, so it replaces the one from the
     * previous load.
     */
    private fun setPromoImages(images: ArrayList<ImageModel>?) {
        if (images.isNullOrEmpty()) {
            imageSliderViewpager.visibility = View.GONE
            viewPagerCountDots.visibility = View.GONE
        } else {
            imageSliderViewpager.visibility = View.VISIBLE

            val sliderAdapter = SliderAdapter(images, this)
            imageSliderViewpager.adapter = sliderAdapter
            imageSliderViewpager.setPagingEnabled(true)
            if (sliderAdapter.count > 1) {
                viewPagerCountDots.visibility = View.VISIBLE
            } else {
                viewPagerCountDots.visibility = View.GONE
            }
            // The dots array is null for a single image. onPageSelected checks count > 1 before
            // dereferencing it, which keeps that null from being touched.
            val dotsImage: Array<ImageView?>? =
                setUiPageViewController(viewPagerCountDots, sliderAdapter)

            imageSliderViewpager.setOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(arg0: Int) {}

                override fun onPageScrolled(
                    arg0: Int,
                    arg1: Float,
                    arg2: Int
                ) {
                }

                // Resets every dot to the unselected drawable, then gives the selected page's dot
                // the selected drawable tinted with themeColor. For example, moving to page 2 of 3
                // leaves only dots[2] highlighted.
                override fun onPageSelected(position: Int) {
                    if (sliderAdapter.count > 1) {
                        for (i in 0 until sliderAdapter.count) {
                            dotsImage!![i]!!.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ConnectionDirectorySpecCategoryListActivity,
                                    R.drawable.non_selected_item_dot
                                )
                            )
                        }
                        val mDrawable: Drawable =
                            ContextCompat.getDrawable(
                                this@ConnectionDirectorySpecCategoryListActivity,
                                R.drawable.selected_item_dot
                            )!!
                        mDrawable.setColorFilter(
                            Color.parseColor(
                                AppSession.getInstance().obvoMexClient.retail_locator_setting
                                    .themeColor
                            ), PorterDuff.Mode.SRC_OVER

                        )
                        dotsImage!![position]!!.setImageDrawable(mDrawable)
                    }
                }
            })
        }
    }

    /**
     * Removes the previous dots, then adds one unselected dot per page with the dimen margin on
     * both sides, and highlights dot 0 to match the first page shown. For example, 3 images give 3
     * dots with the first one highlighted. It returns null for zero or one page.
     */
    private fun setUiPageViewController(
        pagerContainer: LinearLayout,
        adapter: SliderAdapter
    ): Array<ImageView?>? {
        val dotsCount = adapter.count
        if (pagerContainer.childCount > 0) {
            pagerContainer.removeAllViews()
        }
        if (dotsCount > 1) {
            val dots = arrayOfNulls<ImageView>(dotsCount)
            for (i in 0 until dotsCount) {
                dots[i] = ImageView(this)
                dots[i]!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.non_selected_item_dot
                    )!!
                )
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val margin = resources.getDimension(R.dimen.space_between_viewpager_dots).toInt()
                params.setMargins(
                    margin,
                    0,
                    margin,
                    0
                )
                pagerContainer.addView(dots[i], params)
            }
            val mDrawable: Drawable =
                ContextCompat.getDrawable(this, R.drawable.selected_item_dot)!!
            mDrawable.setColorFilter(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting
                        .themeColor
                ), PorterDuff.Mode.SRC_OVER
            )
            dots[0]!!.setImageDrawable(mDrawable)
            return dots
        } else
            return null
    }

    /**
     * Adapter callback that passes the row position and action string straight to
     * updateEventAttend.
     */
    override fun selectedCategoryPosition(
        position: Int,
        action: String
    ) {
        connectionDirSpecCategoryListViewModel.updateEventAttend(position, action)
    }

    /**
     * Continues only when checkGuestUserWithWarning returns true. type picks the cast: "Business"
     * expects a BusinessAccount, and anything else expects an EventModel. The fetched item comes
     * back through the businessAccountSelected or eventSelected observers, which open the detail
     * screens.
     */
    override fun selectedSubCategoryPosition(businessEvent: Any?, type: String) {
        if (checkGuestUserWithWarning()) {
            if (TextUtils.equals(type, "Business"))
                connectionDirSpecCategoryListViewModel.getSelectedBusinessAccount((businessEvent as BusinessAccountSubmit.BusinessAccount).id!!)
            else
                connectionDirSpecCategoryListViewModel.getSelectedEvent((businessEvent as EventModel).id!!)
        }

    }

    /**
     * Called only when this activity is reused for a new intent. Unlike init, a 0.0 latitude or
     * longitude is kept as is rather than turned into null, and a missing radius becomes 100
     * before reloading.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!!.hasExtra("Address")) {
            address = intent.getStringExtra("Address")
            latitude = intent.getDoubleExtra("Latitude", 0.0)
            longitude = intent.getDoubleExtra("Longitude", 0.0)
            tvUserAddress.text = address
            if (radiusInMiles == null) {
                radiusInMiles = 100
            }
            setRadius(radiusInMiles)
            getDataBySubCat()
        }
    }

    /**
     * super finishes this screen first. Then, if an address is shown, the category list screen is
     * started again with the address label, coordinates and radius under the same keys init reads.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!TextUtils.isEmpty(tvUserAddress.text.toString())) {
            val intent = Intent(this, ConnectionDirectoryCategoryListActivity::class.java)
            intent.putExtra("Address", tvUserAddress.text)
            intent.putExtra("Latitude", latitude)
            intent.putExtra("Longitude", longitude)
            intent.putExtra("Radius", radiusInMiles)
            startActivity(intent)
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call, so back and outside taps do not close it;
     * only Cancel, Reset and Apply do. The adapter receives the current category, subcategory and
     * selected spec ids, and llSpecCategoryList is pointed at this dialog's checkbox container.
     */
    private fun openFilterDialog() {
        val dialog =
            Dialog(this, android.R.style.ThemeOverlay_Material_Dialog_Alert)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_subcategory_filter)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val ivCancel = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
        val rvSubcategory = dialog.findViewById<RecyclerView>(R.id.rvSubcategory)

        llSpecCategoryList = dialog.findViewById<LinearLayout>(R.id.llSpecCategoryList)
        val tvReset = dialog.findViewById<RobotoBoldTextView>(R.id.tvReset)
        val tvApply = dialog.findViewById<RobotoBoldTextView>(R.id.tvApply)

        tvApply?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))

        val categoryFilterAdaptor = CategoryFilterAdaptor(
            this,
            this as CategoryFilterClickListener,
            connectionDirSpecCategoryListViewModel.category,
            connectionDirSpecCategoryListViewModel.subCategory,
            connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds
        )
        connectionDirSpecCategoryListViewModel.categoriesList?.let {
            categoryFilterAdaptor.setCategory(it)
        }
        rvSubcategory?.adapter = categoryFilterAdaptor
        // Apply needs a subcategory picked in this dialog session, since
        // selectedCategorySubCategory sets it and Apply clears it. The pending category and
        // subcategory become current and the list reloads. The checkbox choices already sit in
        // selectedFilterSpecCategoryIds, so the reload's grouping applies them.
        tvApply?.setOnClickListener {
            it.preventDoubleClick()
            if (connectionDirSpecCategoryListViewModel.selectedFilterSubCategory != null) {
                connectionDirSpecCategoryListViewModel.category = connectionDirSpecCategoryListViewModel.selectedFilterCategory
                connectionDirSpecCategoryListViewModel.subCategory =
                    connectionDirSpecCategoryListViewModel.selectedFilterSubCategory
                connectionDirSpecCategoryListViewModel.selectedFilterSubCategory = null
                getDataBySubCat()
                dialog.dismiss()
            } else {
                showToast("Please select any subcategory.")
            }
        }
        // Reset commits the picked subcategory and clears the spec ids before reloading. If
        // nothing was picked, it only closes the dialog.
        tvReset?.setOnClickListener {
            it.preventDoubleClick()
            if (connectionDirSpecCategoryListViewModel.selectedFilterSubCategory != null) {
                connectionDirSpecCategoryListViewModel.category = connectionDirSpecCategoryListViewModel.selectedFilterCategory
                connectionDirSpecCategoryListViewModel.subCategory =
                    connectionDirSpecCategoryListViewModel.selectedFilterSubCategory
                connectionDirSpecCategoryListViewModel.selectedFilterSubCategory = null
                connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds?.clear()
                getDataBySubCat()
            }
            dialog.dismiss()
        }
        // Cancel closes the dialog without a reload. Checkbox changes were already written to
        // selectedFilterSpecCategoryIds, so they take effect on the next load.
        ivCancel!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Called by the filter adapter when a subcategory is picked. Picking a different subcategory,
     * as judged by !=, clears the spec id selection. The pick is stored as pending, and the
     * checkbox rows are rebuilt for specList, which must not be null.
     */
    override fun selectedCategorySubCategory(
        categories: CategoriesModel.Categories?, subCategories: CategoriesModel.Categories.SubCategories?,
        specList: MutableList<CategoriesModel.Categories.SubCategories.SpecializedCategories>?
    ) {
        if (connectionDirSpecCategoryListViewModel.subCategory != subCategories)
            connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds?.clear()
        connectionDirSpecCategoryListViewModel.selectedFilterCategory = categories
        connectionDirSpecCategoryListViewModel.selectedFilterSubCategory = subCategories
        llSpecCategoryList?.removeAllViews()
        for (i in specList!!.indices) {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.item_rl_speccategory_filter, null)
            val clSpecCategory = view.findViewById<ConstraintLayout>(R.id.clSpecCategory)
            val cbSpecCategory = view.findViewById<AppCompatCheckBox>(R.id.cbSpecCategory)
            cbSpecCategory.text = specList[i].name
            // The row's view id stores the specialized category id for the checkbox listener, and
            // that id must not be null.
            clSpecCategory.id = specList[i].id!!
            // The checked state is set before the listener is attached, so pre-checking a row does
            // not add its id a second time.
            if (connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds!!.contains(specList[i].id)) {
                cbSpecCategory.isChecked = true
                Utils.setCheckBoxDrawable(this, true, cbSpecCategory)
            } else
                Utils.setCheckBoxDrawable(this, false, cbSpecCategory)

            llSpecCategoryList!!.addView(view)
            // Each toggle writes at once into the ViewModel's shared id list: checking adds the
            // row's id and unchecking removes it. The checkbox drawable is then refreshed.
            cbSpecCategory.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds?.add(clSpecCategory.id)
                    } else {
                        connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds?.remove(clSpecCategory.id)
                    }
                    Utils.setCheckBoxDrawable(this@ConnectionDirectorySpecCategoryListActivity, isChecked, cbSpecCategory)
                }

            })
        }
    }

    /**
     * The single writer of radiusInMiles and its label. 1 gives "Location (1 Mile)", 25 gives
     * "Location (25 Miles)", and null gives "Search By Location".
     */
    private fun setRadius(radius: Int?) {
        radiusInMiles = radius
        if (radiusInMiles != null) {
            if (radiusInMiles != 1)
                tvLocationType.text = "Location (" + radiusInMiles + " Miles)"
            else
                tvLocationType.text = "Location (1 Mile)"
        } else {
            tvLocationType.text = "Search By Location"
        }
    }

    /**
     * A page adapter whose pages are the views themselves, which is why isViewFromObject compares
     * by identity. getCount asserts imagesList is non-null; setPromoImages only builds this
     * adapter for a non-empty list.
     */
    private class SliderAdapter(
        var imagesList: ArrayList<ImageModel>?,
        var context: Context
    ) : PagerAdapter() {

        override fun getCount(): Int {
            return imagesList!!.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater =
                container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.fragment_item_gallery_image, null)
            val sliderImage = view.findViewById<ImageView>(R.id.item_gallery_image)
            sliderImage?.background = context.getCorneredBack()
            // Clips the image to the outline of the background just set, so the picture follows
            // that background's shape.
            sliderImage?.clipToOutline = true

            // Pages with a null or empty URL stay blank. Otherwise Glide loads the image without
            // transformation and caches it on disk under DiskCacheStrategy.ALL.
            if (!imagesList!![position].image_url.isNullOrEmpty()) {
                Glide.with(context).load(imagesList!![position].image_url)
                    .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(sliderImage)
            }


            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Removes the page view that instantiateItem added and returned as the page's key object.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
