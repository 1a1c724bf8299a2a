/*
 * Shows one event's details from an "Event" JSON extra: cover-image pager, price, distance from
 * the device, date and time, business contacts, description and a map marker. init runs first: it
 * builds the view model, parses the extras into it and fills the views through setEventData, which
 * also requests the map. onClick then wires the listeners, which read the view model's event only
 * when tapped. Picking an upcoming event goes through the view model and comes back on
 * eventSelected, which opens a new instance of this screen with that event.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utils
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ImageModel
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirEventDetailsViewModel
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.StringUtils

import kotlinx.android.synthetic.main.activity_connection_directory_event_detail.*

import kotlin.math.roundToLong

/**
 * Also acts as the map callback, so setEventData's getMapAsync call delivers the map to onMapReady
 * below.
 */
class ConnectionDirectoryEventDetailActivity : RetailLocatorBaseActivity(), OnMapReadyCallback {

    /**
     * Obtained through ViewModelProvider in init. It holds the parsed event and, when that extra
     * is passed, the user's own business account; listeners and onMapReady read both from here.
     */
    private lateinit var connectionDirEventDetailViewModel: ConnectionDirEventDetailsViewModel

    /**
     * init must run before onClick because the listeners set there read the view model field that
     * init assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_directory_event_detail)
        this.init()
        this.onClick()
    }

    /**
     * Wires tap and long-press actions; the address, the location text and the map area all lead
     * to the same navigation intent.
     */
    private fun onClick() {
        tvBusinessAddress.setOnClickListener {
            goToLocation()
        }

        // Long-presses copy the shown text to the clipboard with an empty label; returning true
        // consumes the gesture so the normal click does not fire as well.
        tvBusinessAddress.setOnLongClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText(
                    "",
                    tvBusinessAddress.text
                )
            )
            showToast("Copied to clipboard")
            return@setOnLongClickListener true
        }


        // Opens the business website URL, not the event URL that the join button opens; the three
        // trailing arguments go to AppUtils unchanged.
        tvWebAdd.setOnClickListener {
            AppUtils.openUrl(
                AppDelegate.getAppContext(),
                (connectionDirEventDetailViewModel.event?.business_account!!.websiteUrl), true, true,null
            )
        }
        tvWebAdd.setOnLongClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText(
                    "",
                    tvWebAdd.text
                )
            )
            showToast("Copied to clipboard")
            return@setOnLongClickListener true
        }

        tvMobileNo.setOnLongClickListener {
            (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText(
                    "",
                    tvMobileNo.text
                )
            )
            showToast("Copied to clipboard")
            return@setOnLongClickListener true
        }

        // The join button takes the client's theme colour, parsed from the colour string in the
        // session's retail locator settings.
        tvJoinEvent.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        tvJoinEvent.setOnClickListener {
            AppUtils.openUrl(AppDelegate.getAppContext(), connectionDirEventDetailViewModel.event?.event_url, true, true,null)
        }

        tvLocation.setOnClickListener {
            goToLocation()
        }
        llMap.setOnClickListener {
            goToLocation()
        }

        tvEventNameList.setOnClickListener {
            // Asks the view model for the first upcoming event. Nothing happens when the list is
            // empty or the first id is null. The result arrives through the eventSelected observer
            // set in init.
            val firstEventId = connectionDirEventDetailViewModel.event?.upcoming_events?.firstOrNull()?.id
            if (firstEventId != null) {
                connectionDirEventDetailViewModel.getSelectedEvent(firstEventId)
            }
        }

    }

    /**
     * Navigates to the business account's coordinates, while the map marker in onMapReady uses the
     * event's own coordinates. Only latitude is checked before the intent is built.
     */
    private fun goToLocation() {

        val latitude: Double? = connectionDirEventDetailViewModel.event?.business_account!!.latitude
        val longitude: Double? = connectionDirEventDetailViewModel.event?.business_account!!.longitude

        if(latitude != null){
            // With latitude 40.5 and longitude -3.2 the URI becomes google.navigation:q=40.5,-3.2,
            // and setPackage limits the intent to the Google Maps app.
            val gmmIntentUri: Uri =
                Uri.parse("google.navigation:q=$latitude,$longitude")
            val mapIntent = Intent(
                Intent.ACTION_VIEW,
                gmmIntentUri
            )
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
    }

    /**
     * Sets up the toolbar and background, parses the intent extras into the view model and
     * registers the observer for selected events.
     */
    private fun init() {
        setToolbar(false)
        setScreenTitle("Details")
        clMain.setBackgroundColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.backgroundColor))

        connectionDirEventDetailViewModel =
            ViewModelProvider(this).get(ConnectionDirEventDetailsViewModel::class.java)
        // The event arrives as a JSON string and is parsed with Gson. The screen is filled only
        // when this extra is present.
        if (intent.hasExtra("Event")) {
            connectionDirEventDetailViewModel.event =
                Gson().fromJson(intent.getStringExtra("Event"), EventModel::class.java)
            setEventData(connectionDirEventDetailViewModel.event!!)
        }

        // The edit button appears only when the shown event belongs to the user's own business.
        // For example, business ids 42 and 42 match, while 42 and null do not. The click listener
        // is attached whenever this extra is present, whatever the button's visibility.
        if (this.intent.hasExtra("MyBusinessAccount")) {
            connectionDirEventDetailViewModel.myBusinessAccount =
                Gson().fromJson(
                    intent.getStringExtra("MyBusinessAccount"),
                    BusinessAccountSubmit::class.java
                )

            if (connectionDirEventDetailViewModel.event?.business_account?.id ==
                connectionDirEventDetailViewModel.myBusinessAccount!!.business_account?.id
            ) {
                setEditButtonVisibility()
            }

            ivEdit.setOnClickListener {
                // Clears the session's CTA flag before opening plan selection with the user's
                // business account serialized back to JSON under "BusinessAccount".
                AppSession.getInstance().setISFromCTA(false)
                startActivity(
                    Intent(
                        this,
                        SelectPlanActivity::class.java
                    ).putExtra(
                        "BusinessAccount",
                        Gson().toJson(connectionDirEventDetailViewModel.myBusinessAccount)
                    )
                )
            }

        }

        // Every value emitted here starts another instance of this activity with the selected
        // event as JSON, so each picked event stacks a new details screen.
        connectionDirEventDetailViewModel.eventSelected.observe(this, Observer {

                startActivity(
                    Intent(
                        this,
                        ConnectionDirectoryEventDetailActivity::class.java
                    ).putExtra(
                        "Event",
                        Gson().toJson(it)
                    )
                )

        })

    }

    /**
     * Fills every view from the event and applies the session's text, sub-text and theme colours.
     * It ends by requesting the map, which draws the marker once ready.
     */
    private fun setEventData(event: EventModel) {
        val coverImageSliderAdapter =
            CoverImageSliderAdapter(
                event.business_account?.coverImages!!,
                this
            )
        imageSliderViewpager.adapter = coverImageSliderAdapter
        imageSliderViewpager.setPagingEnabled(true)

        // Any cover image hides the static cover view, so the pager's pages show instead.
        if (coverImageSliderAdapter.count > 0) {
            ivBusinessCover.visibility = View.GONE
        }

        // The page counter shows only for two or more images. For example, with 3 images it starts
        // at "1/3".
        if (coverImageSliderAdapter.count > 1) {
            tvCoverImage.visibility = View.VISIBLE
            tvCoverImage.text = "1/${coverImageSliderAdapter.count}"

        } else {
            tvCoverImage.visibility = View.GONE
        }

        // Only page selection matters here. Selecting index 2 of 3 images turns the counter into
        // "3/3", because positions start at 0.
        imageSliderViewpager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (coverImageSliderAdapter.count > 1) {
                    tvCoverImage.text = "${position + 1}/${coverImageSliderAdapter.count}"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        tvEventName.text = event.name
        tvEventName.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))
        // Free events show "FREE". Others show "$ " followed by the amount's string form.
        if (event.is_free!!) {
            tvEventPrice?.text = "FREE"
        } else {
            tvEventPrice?.text = "$ ${event.amount.toString()}"
        }

        tvEventPrice.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))

        // The distance row is hidden in three cases: there is no current device location, the
        // event has no latitude, or the calculation throws.
        if (AppDelegate.getInstance().currentLocation != null){
            if(connectionDirEventDetailViewModel.event?.latitude != null) {
                try {
                    // Location.distanceBetween writes the distance in metres into results[0]. For
                    // example, 16093 m times 0.000621371 gives about 9.9999, which rounds to "10
                    // Miles".
                    val results = FloatArray(1)

                    Location.distanceBetween(
                        AppDelegate.getInstance().currentLocation.latitude,
                        AppDelegate.getInstance().currentLocation.longitude,
                        connectionDirEventDetailViewModel.event?.latitude!!,
                        connectionDirEventDetailViewModel.event?.longitude!!,
                        results
                    )
                    // metres to miles
                    val distanceMiles = results[0] * 0.000621371

                    tvEventLocationMiles.text = "${distanceMiles.roundToLong()} Miles"
                    tvEventLocationMiles.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))
                } catch (e: Exception) {
                    ivEventLocation.visibility = View.GONE
                    tvEventLocationMiles.visibility = View.GONE
                }
            }else{
                ivEventLocation.visibility = View.GONE
                tvEventLocationMiles.visibility = View.GONE
            }
        }else{
            ivEventLocation.visibility = View.GONE
            tvEventLocationMiles.visibility = View.GONE
        }

        ivDate.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        ivEventLocation.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        ivTime.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        ivLocation.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        ivWebAdd.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        tvStartDate.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))
        // An empty or null start date leaves the layout's default text in place.
        if (!event.start_date.isNullOrEmpty()) {
            tvStartDate?.text = DateUtils.getFormattedDate(event.start_date)
        }

        // Shows the formatted start time followed by the DateUtils start-to-end difference in
        // parentheses.
        tvStartTime.text =
            DateUtils.getFormattedTime(event.start_time) + " (" + DateUtils.getTimeDiff(
                event.start_time,
                event.end_time
            ) + ")"

        tvStartTime.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))

        tvConnectUs.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))
        // The four address parts are joined with ", ". Kotlin string templates print a null part
        // as "null".
        tvBusinessAddress.text =
            "${event.business_account.streetAddress}, ${event.business_account.state}, ${event.business_account.country}, ${event.business_account.zip}"
        tvBusinessAddress.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))
        // TextUtils.isEmpty is true for both null and "", and either case shows "-".
        tvWebAdd.text = if (!TextUtils.isEmpty(event.business_account.websiteUrl)) "${event.business_account.websiteUrl}" else "-"
        tvWebAdd.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))
        // When a mobile number exists it is shown as "(code) number", e.g. code 1 and number 5550
        // give "(1) 5550". Otherwise the icon and text are both hidden.
        if (!TextUtils.isEmpty(event.business_account.businessMobileNumber)) {
            tvMobileNo.text =
                "(${event.business_account.mobileCountryCode.toString()}) ${event.business_account.businessMobileNumber}"
            tvMobileNo.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))
            ivMobileNo.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        }else{
            ivMobileNo.visibility = View.GONE
            tvMobileNo.visibility = View.GONE
        }

        tvAboutUs.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))
        tvEventInfoText.text = event.description
        tvEventInfoText.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))

        // Posted so the check runs after layout, when lineCount reflects the wrapped text.
        // Descriptions over two lines are collapsed to two, with a theme-coloured "Show More"
        // link.
        tvEventInfoText.post {
            if (tvEventInfoText.lineCount > 2) {
                Utils(this).makeTextViewResizable(
                    tvEventInfoText,
                    2,
                    "Show More",
                    true,
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                )
            }
        }

        tvLocationText.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor))
        tvLocation.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor))
        tvLocation.text = event.address.toString()

        // The map fragment is declared in the layout under the ivMap id. getMapAsync calls
        // onMapReady on this activity once the map is ready.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.ivMap) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Places an untitled marker at the event's own coordinates and turns off scroll gestures. The
     * camera moves there first, then animates to zoom 15 on the same point. Any exception is
     * caught and ignored, leaving the map without a marker.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try{


            if(connectionDirEventDetailViewModel.event!!.latitude != null) {
                val eventLocation = LatLng(connectionDirEventDetailViewModel.event!!.latitude!!, connectionDirEventDetailViewModel.event!!.longitude!!)
                googleMap.addMarker(
                    MarkerOptions()
                        .position(eventLocation)
                        .title("")
                )
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(eventLocation))
                val uiSettings = googleMap.uiSettings
                uiSettings.isScrollGesturesEnabled = false
                googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        eventLocation,
                        15f
                    )
                )
            }
        }catch (e: Exception){}
    }

    /**
     * Pager adapter for the business account's cover images, with one inflated page per list
     * entry.
     */
    private class CoverImageSliderAdapter(
        var imagesList: ArrayList<ImageModel>,
        var context: Context
    ) : PagerAdapter() {

        override fun getCount(): Int {
            return imagesList.size
        }

        /**
         * Each page gets a fresh layout. Glide loads a non-blank URL without transformation and
         * with full disk caching, and a blank URL leaves the image empty. The view is added to the
         * pager and returned as the page key.
         */
        override fun instantiateItem(parent: ViewGroup, position: Int): Any {
            val inflater =
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(
                R.layout.fragment_item_gallery_image,
                null
            )
            val imageView = view.findViewById<ImageView>(R.id.item_gallery_image)

            if (!StringUtils.isBlank(imagesList[position].image_url)) {
                Glide.with(context).load(imagesList[position].image_url).dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)

            }
            parent.addView(view)
            return view
        }

        /**
         * Removes the page's view from the pager, since instantiateItem returned that view as the
         * page key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val viewPager = container as ViewPager
            val view = `object` as View
            viewPager.removeView(view)
        }

        /**
         * Pages are matched by identity because the key returned by instantiateItem is the view
         * itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

}
