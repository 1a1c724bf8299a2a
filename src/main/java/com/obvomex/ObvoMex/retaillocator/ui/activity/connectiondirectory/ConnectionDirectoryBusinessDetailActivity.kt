/*
 * Shows one retail-locator business in full: a cover-image pager, logo, rating, booking and
 * contact actions, amenities, deals, the first upcoming event, a map pin and the first review,
 * with dialogs to add, edit and delete reviews. The business arrives as JSON in the launching
 * intent and is kept in the view model's businessAccount, which every click handler reads at tap
 * time. setBusinessData draws every section once. View model LiveData drives later changes: a
 * reload signal refetches the account and only the reviews section is redrawn, and selecting an
 * event opens the event screen. All colors come from the session's retail locator settings as
 * strings, parsed again at each use.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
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
import com.google.gson.reflect.TypeToken
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.Utils
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.DealsModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ImageModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.AmenitiesAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.AmenityClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirBasicDetailsViewModel
import com.obvomex.ObvoMex.ui.widget.CircleImageView
import com.obvomex.ObvoMex.ui.widget.CircularImageView
import com.obvomex.ObvoMex.ui.widget.CustomViewPager
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularEditText
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.StringUtils

import java.util.ArrayList

/**
 * Acts as the AmenityClickListener whose callbacks are the empty selectedPosition and
 * removedPosition below, and as the OnMapReadyCallback handed to getMapAsync in setBusinessData.
 */
class ConnectionDirectoryBusinessDetailActivity : RetailLocatorBaseActivity(),
    AmenityClickListener, OnMapReadyCallback {
    /**
     * Holds the screen's state: businessAccount (the business shown), myBusinessAccount (parsed
     * from the MyBusinessAccount extra), and the amenity, review, event, error and loading
     * streams. init creates it, and every click handler reads it at tap time.
     */
    private lateinit var connectionDirBusinessDetailViewModel: ConnectionDirBasicDetailsViewModel
    /**
     * Assigned in init before the amenities observer is registered, because that observer's
     * setAmenities call fills this adapter.
     */
    private lateinit var adapterAmenities: AmenitiesAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_directory_business_detail)
        // init sets up views and observers and parses the extras. onClick then attaches listeners
        // that read the view model lazily, so each one sees whatever businessAccount holds when
        // tapped.
        init()
        onClick()
    }

    /**
     * Styles fixed labels, parses the extras, wires the amenities adapter and registers every
     * LiveData observer. Each observer is bound to this activity's lifecycle, so it stops
     * receiving values once the activity is destroyed.
     */
    private fun init() {
        setToolbar(false)
        setScreenTitle("Details")

        // Each label falls back to fixed text when the client's setting is null or empty.
        // setBusinessData later hides either button when its URL is empty.
        findViewById<RobotoMediumTextView>(R.id.tvBookClass).text =
            if (AppSession.getInstance().obvoMexClient.retail_locator_setting.booking_label.isNullOrEmpty()) "Book a Class" else AppSession.getInstance().obvoMexClient.retail_locator_setting.booking_label
        findViewById<RobotoBoldTextView>(R.id.tvBookTraining).text =
            if (AppSession.getInstance().obvoMexClient.retail_locator_setting.training_label.isNullOrEmpty()) "Book a Training" else AppSession.getInstance().obvoMexClient.retail_locator_setting.training_label

        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // setting color used on this screen must be a valid color string such as a hex value. The
        // same holds for each parseColor call below.
        findViewById<ConstraintLayout>(R.id.clMain).setBackgroundColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.backgroundColor
            )
        )

        // A ViewModelProvider scoped to this activity returns the same instance across
        // configuration changes. Even so, init parses the extra again on recreation and overwrites
        // businessAccount with the launch value.
        connectionDirBusinessDetailViewModel =
            ViewModelProvider(
                this
            ).get(ConnectionDirBasicDetailsViewModel::class.java)

        // This extra is parsed first because the MyBusinessAccount comparison below, and every
        // later observer and click, read businessAccount. Without the extra, setBusinessData is
        // skipped.
        if (intent.hasExtra("BusinessAccount")) {
            connectionDirBusinessDetailViewModel.businessAccount =
                Gson().fromJson(
                    intent.getStringExtra("BusinessAccount"),
                    BusinessAccountSubmit::class.java
                )
            setBusinessData(connectionDirBusinessDetailViewModel.businessAccount!!)
        }

        // The edit icon gets a listener only when this second extra is present. Its visibility
        // changes only through setEditButtonVisibility, which runs only when the ids match.
        if (intent.hasExtra("MyBusinessAccount")) {
            connectionDirBusinessDetailViewModel.myBusinessAccount =
                Gson().fromJson(
                    intent.getStringExtra("MyBusinessAccount"),
                    BusinessAccountSubmit::class.java
                )
            // The ids are compared with ==. When the business being viewed has the same id as the
            // one passed in, the edit entry is enabled; a different id leaves it as the layout
            // sets it.
            if (connectionDirBusinessDetailViewModel.businessAccount?.business_account?.id == connectionDirBusinessDetailViewModel.myBusinessAccount!!.business_account?.id) {
                setEditButtonVisibility()
            }
            findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
                AppSession.getInstance().setISFromCTA(false)
                // The edit screen receives myBusinessAccount, not businessAccount. It is
                // serialised to JSON again under the same BusinessAccount key that this screen
                // reads.
                val intent =
                    Intent(this@ConnectionDirectoryBusinessDetailActivity, SelectPlanActivity::class.java)
                intent.putExtra(
                    "BusinessAccount",
                    Gson().toJson(connectionDirBusinessDetailViewModel.myBusinessAccount)
                )
                startActivity(intent)
            }
        }


        // Created before the amenities observer is registered, because that observer calls
        // setAmenities, which fills this adapter.
        adapterAmenities = AmenitiesAdaptor(this, this, false, false)
        findViewById<RecyclerView>(R.id.rvAmenities).adapter = adapterAmenities

        // The request starts before observe is called. LiveData hands its latest value to an
        // observer when it becomes active, so a result that arrives early is not lost.
        connectionDirBusinessDetailViewModel.getAmenities()
        // The emitted list is not read. The observer uses businessAccount's amenitiesIds and the
        // view model's tempResultAmenitiesList, so an emission only signals that the amenity
        // catalogue is ready.
        connectionDirBusinessDetailViewModel.resultAmenitiesList.observe(
            this,
            Observer<List<AmenitiesModel.Amenities>> {
                // Requires businessAccount and its amenitiesIds to be non-null, since the !!
                // throws otherwise. An empty id list hides the heading instead of drawing
                // amenities.
                if (connectionDirBusinessDetailViewModel.businessAccount?.business_account?.amenitiesIds?.isNotEmpty()!!) {
                    findViewById<RobotoBoldTextView>(R.id.tvAmenityText).setTextColor(
                        Color.parseColor(
                            AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
                        )
                    )
                    // More than five ids shows the show-all link: 6 ids show it, while 5 leave it
                    // as the layout sets it. The full list opens from onClick.
                    if ((connectionDirBusinessDetailViewModel.businessAccount?.business_account?.amenitiesIds?.size!!) > 5) {
                        findViewById<RobotoMediumTextView>(R.id.tvShowAllAmenities).visibility =
                            View.VISIBLE
                        findViewById<RobotoMediumTextView>(R.id.tvShowAllAmenities).setTextColor(
                            Color.parseColor(
                                AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor
                            )
                        )
                    }
                    setAmenities()
                } else {
                    findViewById<RobotoBoldTextView>(R.id.tvAmenityText).visibility =
                        View.GONE
                }
            })

        // Any emission, true or false, refetches the business by its id; the value itself is
        // ignored. The refetched account arrives through businessAccountSelected below.
        connectionDirBusinessDetailViewModel.isBusinessReload
            .observe(this as LifecycleOwner, Observer<Boolean> {
                connectionDirBusinessDetailViewModel.getSelectedBusinessAccount(
                    connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!.id!!
                )
            })

        connectionDirBusinessDetailViewModel.businessAccountSelected
            .observe(this as LifecycleOwner, Observer<BusinessAccountSubmit> {
                // Replaces the whole account so later taps use fresh data, but only the reviews
                // section is redrawn. The header, deals, events and map keep what setBusinessData
                // drew.
                connectionDirBusinessDetailViewModel.businessAccount = it
                setReviewsData(connectionDirBusinessDetailViewModel.businessAccount!!.reviews!!)
            })

        // Fires after getSelectedEvent, which a tap on the first event's name triggers in onClick.
        // The event travels as JSON, and MyBusinessAccount is passed on only when this screen
        // received one.
        connectionDirBusinessDetailViewModel.eventSelected
            .observe(this as LifecycleOwner, Observer<EventModel> {
                val i = Intent(this, ConnectionDirectoryEventDetailActivity::class.java)
                i.putExtra("Event", Gson().toJson(it))
                if (connectionDirBusinessDetailViewModel.myBusinessAccount != null) {
                    i.putExtra(
                        "MyBusinessAccount",
                        Gson().toJson(connectionDirBusinessDetailViewModel.myBusinessAccount)
                    )
                }
                startActivity(i)
            })

        // Every error string from the view model becomes a toast.
        connectionDirBusinessDetailViewModel.errorMessage.observe(this, Observer {
            showToast(it)
        })

        // Each loading change shows or dismisses the progress dialog provided by the base
        // activity.
        connectionDirBusinessDetailViewModel.loading.observe(this as LifecycleOwner, Observer {
            if (it) showProgressDialog() else dismissProgressDialog1()
        })
    }

    /**
     * Attaches all static click listeners. None of them reads businessAccount until tapped, so
     * each tap sees the latest account, including one replaced by a reload.
     */
    private fun onClick() {

        // The review count opens the list screen with every review. The list is serialised at tap
        // time, so reviews added or edited since load are included.
        findViewById<RobotoBoldTextView>(R.id.tvReviewCount).setOnClickListener {
            val i = Intent(this, ConnectionDirectorySeeAllListActivity::class.java)
            i.putExtra(
                "ReviewList",
                Gson().toJson(
                    connectionDirBusinessDetailViewModel.businessAccount!!.reviews
                )
            )
            startActivity(i)
        }

        // Opens the booking URL. setBusinessData hides this button when the URL is empty, so a
        // visible button means a non-empty URL. The trailing arguments are passed to
        // AppUtils.openUrl unchanged.
        findViewById<RobotoMediumTextView>(R.id.tvBookClass).setOnClickListener {
            AppUtils.openUrl(
                AppDelegate.getAppContext(),
                connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!.bookingUrl,
                true,
                true, null
            )
        }

        // Same pattern for the training URL, whose button is also hidden when the URL is empty.
        findViewById<RobotoBoldTextView>(R.id.tvBookTraining).setOnClickListener {
            AppUtils.openUrl(
                AppDelegate.getAppContext(),
                connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!.trainingUrl,
                true,
                true,
                null
            )
        }

        // Tapping the address, the location text or the map container all lead to goToLocation.
        findViewById<RobotoRegularTextView>(R.id.tvBusinessAddress).setOnClickListener {
            goToLocation()
        }

        // A long press copies the displayed text rather than the raw fields, so the clipboard gets
        // the joined address. Returning true consumes the long press, so no tap follows it.
        findViewById<RobotoRegularTextView>(R.id.tvBusinessAddress).setOnLongClickListener {
            val clipboard =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData =
                ClipData.newPlainText(
                    "",
                    findViewById<RobotoRegularTextView>(R.id.tvBusinessAddress).text
                )
            clipboard.setPrimaryClip(clip)
            showToast("Copied to clipboard")
            return@setOnLongClickListener true
        }

        // Same navigation as tapping the address.
        findViewById<RobotoMediumTextView>(R.id.tvLocation).setOnClickListener {
            goToLocation()
        }

        findViewById<LinearLayout>(R.id.llMap).setOnClickListener {
            goToLocation()
        }

        // Opens the raw websiteUrl field, not the text shown in the view.
        findViewById<RobotoRegularTextView>(R.id.tvWebAdd).setOnClickListener {
            AppUtils.openUrl(
                AppDelegate.getAppContext(),
                connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!.websiteUrl,
                true,
                true, null
            )
        }

        // Same copy-on-long-press as the address, applied to the website text.
        findViewById<RobotoRegularTextView>(R.id.tvWebAdd).setOnLongClickListener {
            val clipboard =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData =
                ClipData.newPlainText("", findViewById<RobotoRegularTextView>(R.id.tvWebAdd).text)
            clipboard.setPrimaryClip(clip)
            showToast("Copied to clipboard")
            return@setOnLongClickListener true
        }

        // For the phone number, the copied text is the formatted "(code) number" string built in
        // setBusinessData.
        findViewById<RobotoRegularTextView>(R.id.tvMobileNo).setOnLongClickListener {
            val clipboard =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData =
                ClipData.newPlainText("", findViewById<RobotoRegularTextView>(R.id.tvMobileNo).text)
            clipboard.setPrimaryClip(clip)
            showToast("Copied to clipboard")
            return@setOnLongClickListener true
        }

        // The video thumbnail opens videoUrl. setBusinessData makes it visible only when that URL
        // is non-empty.
        findViewById<AppCompatImageView>(R.id.ivVideoLogo).setOnClickListener {
            AppUtils.openUrl(
                AppDelegate.getAppContext(),
                connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!.videoUrl,
                true,
                true, null
            )
        }

        // Passes the business's amenity ids together with the full catalogue from
        // tempResultAmenitiesList, so the list screen gets both the selection and the entries to
        // match it against.
        findViewById<RobotoMediumTextView>(R.id.tvShowAllAmenities).setOnClickListener {
            val i = Intent(this, ConnectionDirectorySeeAllListActivity::class.java)
            i.putExtra(
                "AmenityIds",
                Gson().toJson(connectionDirBusinessDetailViewModel.businessAccount?.business_account?.amenitiesIds!!)
            )
            i.putExtra(
                "AmenityList",
                Gson().toJson(connectionDirBusinessDetailViewModel.tempResultAmenitiesList)
            )
            startActivity(i)
        }

        // This button is shown only when there is more than one event. It passes every event,
        // while this screen itself shows only the first.
        findViewById<RobotoBoldTextView>(R.id.tvShowEvents).setOnClickListener {
            val i = Intent(this, ConnectionDirectorySeeAllListActivity::class.java)
            i.putExtra(
                "EventList", Gson().toJson(
                    connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!.events
                )
            )
            startActivity(i)
        }

        // Same list screen as the review count, opened from a button that is shown only with two
        // or more reviews.
        findViewById<RobotoBoldTextView>(R.id.tvShowReviews).setOnClickListener {
            val i = Intent(this, ConnectionDirectorySeeAllListActivity::class.java)
            i.putExtra(
                "ReviewList",
                Gson().toJson(
                    connectionDirBusinessDetailViewModel.businessAccount!!.reviews
                )
            )
            startActivity(i)
        }

        // The add-review button's background is cast to GradientDrawable, so the layout must give
        // it a shape drawable. Its outline is 2 dp in buttonTextColor, and a tap opens an empty
        // review form.
        findViewById<RobotoMediumTextView>(R.id.tvAddReview).run {
            (background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(2),
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
            )
            setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor
                )
            )
            setOnClickListener {
                showReviewDialog(false)
            }
        }

        // Asks the view model for the first event by its id. The result comes back through
        // eventSelected, which opens the event screen. This requires at least one event, the only
        // case in which this view is shown.
        findViewById<RobotoMediumTextView>(R.id.tvEventNameList).setOnClickListener {
            connectionDirBusinessDetailViewModel.getSelectedEvent(connectionDirBusinessDetailViewModel
                .businessAccount?.business_account?.events!![0].id!!)
        }

    }

    /**
     * Needs businessAccount to be set, and navigation starts only when latitude is present. For
     * latitude 10.5 and longitude 20.25 the URI is google.navigation:q=10.5,20.25, and setPackage
     * limits the intent to the Google Maps app.
     */
    private fun goToLocation() {
        val businessAccount = connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!
        if (businessAccount.latitude != null) {
            val gmmIntentUri =
                Uri.parse("google.navigation:q=" + businessAccount.latitude + "," + businessAccount.longitude)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
    }

    /**
     * Selection callbacks from the amenities list do nothing on this screen.
     */
    override fun selectedPosition(position: Int, index: Int) {

    }

    override fun removedPosition(position: Int) {
    }

    /**
     * Pairs the business's amenity ids with the loaded catalogue. It is called only from the
     * amenities observer, which runs when the catalogue arrives and after the ids have been
     * checked as non-empty.
     */
    private fun setAmenities() {
        adapterAmenities.setAmenities(
            connectionDirBusinessDetailViewModel.businessAccount?.business_account?.amenitiesIds!!,
            connectionDirBusinessDetailViewModel.tempResultAmenitiesList
        )
    }

    /**
     * Draws every section from one account, top to bottom. It requires business_account,
     * coverImages, deals, events and reviews to be non-null, since each is forced with !!; empty
     * lists are handled by hiding their sections. init calls it once, and later reloads redraw
     * only the reviews.
     */
    private fun setBusinessData(businessAccount: BusinessAccountSubmit) {
        val coverImagesListAdapter =
            CoverImageSliderAdapter(businessAccount.business_account?.coverImages!!, this)
        findViewById<CustomViewPager>(R.id.imageSliderViewpager).adapter = coverImagesListAdapter
        findViewById<CustomViewPager>(R.id.imageSliderViewpager).setPagingEnabled(true)
        // With at least one cover image the placeholder cover is hidden. With none, the
        // placeholder stays and the pager is empty.
        if (coverImagesListAdapter.count > 0) {
            findViewById<AppCompatImageView>(R.id.ivBusinessCover).visibility = View.GONE
        }

        // The counter appears only when there is something to page through: 3 images show "1/3" at
        // first, while a single image hides the counter.
        if (coverImagesListAdapter.count > 1) {
            findViewById<RobotoMediumTextView>(R.id.tvCoverImage).visibility = View.VISIBLE
            findViewById<RobotoMediumTextView>(R.id.tvCoverImage).text =
                "1/" + coverImagesListAdapter.count
        } else {
            findViewById<RobotoMediumTextView>(R.id.tvCoverImage).visibility = View.GONE
        }

        // setOnPageChangeListener replaces any earlier listener on this pager.
        findViewById<CustomViewPager>(R.id.imageSliderViewpager).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Positions are zero-based, so selecting position 1 of 3 shows "2/3".
            override fun onPageSelected(position: Int) {
                if (coverImagesListAdapter.count > 1) {
                    findViewById<RobotoMediumTextView>(R.id.tvCoverImage).text =
                        (position + 1).toString() + "/" + coverImagesListAdapter.count
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // A null logo URL falls back to the bundled default drawable. Glide accepts either a URL
        // string or a resource id as its source.
        Glide.with(this).load(
            businessAccount.business_account?.logoImage?.image_url
                ?: R.drawable.ic_rl_default_logo_business
        ).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<CircularImageView>(R.id.ivLogo))

        findViewById<RobotoBoldTextView>(R.id.tvBusinessName).text =
            businessAccount.business_account?.name
        findViewById<RobotoBoldTextView>(R.id.tvBusinessName).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )
        // %.1f rounds to one decimal in the default locale: 3.86 shows "3.9", or "3,9" where the
        // locale uses a comma. Without a rating, the layout's text stays.
        if (businessAccount.business_account?.average_rating != null) {
            findViewById<RobotoBoldTextView>(R.id.tvReviewAvg).text = String.format(
                "%.1f", businessAccount.business_account?.average_rating
            )
        }

        findViewById<RobotoBoldTextView>(R.id.tvReviewAvg).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )

        // For example, 12 reviews give "12 Reviews", underlined over its whole length. Tapping it
        // opens the full list in onClick.
        val reviewsCount =
            businessAccount.business_account?.reviews_count.toString() + " " + "Reviews"
        val spanNewText = SpannableString(reviewsCount)
        spanNewText.setSpan(UnderlineSpan(), 0, spanNewText.length, 0)
        findViewById<RobotoBoldTextView>(R.id.tvReviewCount).text = spanNewText
        findViewById<RobotoBoldTextView>(R.id.tvReviewCount).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )

        // The bar is tinted and filled only when a rating exists. It receives the raw average, and
        // the RatingBar then snaps it to its own step size.
        if (businessAccount.business_account?.average_rating != null) {
            findViewById<AppCompatRatingBar>(R.id.rbReviewOnDetails).progressTintList =
                ColorStateList.valueOf(
                    Color.parseColor(
                        AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                    )
                )
            findViewById<AppCompatRatingBar>(R.id.rbReviewOnDetails).rating =
                businessAccount.business_account?.average_rating!!
        }

        findViewById<RobotoBoldTextView>(R.id.tvConnectUs).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )
        // An empty booking URL hides the button. Otherwise the button is tinted with themeColor
        // and given white text, so it is filled while the training button below is outlined.
        if (businessAccount.business_account!!.bookingUrl.isNullOrEmpty()) {
            findViewById<RobotoMediumTextView>(R.id.tvBookClass).visibility = View.GONE
        } else {
            setTintColor(
                findViewById(R.id.tvBookClass),
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                )
            )
            findViewById<RobotoMediumTextView>(R.id.tvBookClass).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        }

        // When shown, the training button is outlined in buttonTextColor like tvAddReview, which
        // again requires a GradientDrawable background.
        if (businessAccount.business_account!!.trainingUrl.isNullOrEmpty()) {
            findViewById<RobotoBoldTextView>(R.id.tvBookTraining).visibility = View.GONE
        } else {
            findViewById<RobotoBoldTextView>(R.id.tvBookTraining).run {
                (background as GradientDrawable).setStroke(
                    Utilities.convertDpToPx(2),
                    Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
                )
                setTextColor(
                    Color.parseColor(
                        AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor
                    )
                )
            }
        }

        // Street, state, country and zip are joined with ", " in that order. The same string is
        // built again for tvLocation further down.
        findViewById<RobotoRegularTextView>(R.id.tvBusinessAddress).text =
            businessAccount.business_account?.streetAddress + ", " + businessAccount.business_account?.state + ", " + businessAccount.business_account?.country + ", " + businessAccount.business_account?.zip
        findViewById<RobotoRegularTextView>(R.id.tvBusinessAddress).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
            )
        )

        setTintColor(
            findViewById(R.id.ivLocation),
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )

        findViewById<RobotoRegularTextView>(R.id.tvWebAdd).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
            )
        )
        // An empty or null website shows "-".
        findViewById<RobotoRegularTextView>(R.id.tvWebAdd).text =
            if (!TextUtils.isEmpty(businessAccount.business_account!!.websiteUrl)) businessAccount.business_account!!.websiteUrl else "-"
        setTintColor(
            findViewById(R.id.ivWebAdd),
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )

        // With a mobile number the text becomes "(code) number": code 44 and number 1234 give
        // "(44) 1234". Without a number, both the icon and the text are removed from the layout.
        if (!TextUtils.isEmpty(businessAccount.business_account!!.businessMobileNumber)) {
            findViewById<RobotoRegularTextView>(R.id.tvMobileNo).text =
                "(" + businessAccount.business_account!!.mobileCountryCode + ") " + businessAccount.business_account!!.businessMobileNumber
            findViewById<RobotoRegularTextView>(R.id.tvMobileNo).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
                )
            )
            setTintColor(
                findViewById(R.id.ivMobileNo),
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                )
            )
        } else {
            findViewById<AppCompatImageView>(R.id.ivMobileNo).visibility = View.GONE
            findViewById<RobotoRegularTextView>(R.id.tvMobileNo).visibility = View.GONE
        }

        findViewById<RobotoBoldTextView>(R.id.tvAboutUs).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )
        findViewById<RobotoRegularTextView>(R.id.tvAboutUsText).text =
            if (!TextUtils.isEmpty(businessAccount.business_account!!.description)) businessAccount.business_account!!.description else "-"
        findViewById<RobotoRegularTextView>(R.id.tvAboutUsText).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
            )
        )

        // Collapse long descriptions to two lines once the text has been laid out
        findViewById<RobotoRegularTextView>(R.id.tvAboutUsText).post {
            // Only text longer than two lines is collapsed: three lines trigger the Show More
            // handling, two do not.
            if (findViewById<RobotoRegularTextView>(R.id.tvAboutUsText).lineCount > 2) {
                Utils(this).makeTextViewResizable(
                    findViewById(R.id.tvAboutUsText),
                    2,
                    "Show More",
                    true,
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                )
            }
        }

        // The video block appears only when videoUrl is non-empty. Its thumbnail comes from
        // vidoeCoverImage, and the rounded background plus clipToOutline clip the image to that
        // background's outline.
        if (!businessAccount.business_account?.videoUrl.isNullOrEmpty()) {
            Glide.with(this).load(businessAccount.business_account?.vidoeCoverImage?.image_url)
                .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<AppCompatImageView>(R.id.ivVideoLogo))
            findViewById<RobotoBoldTextView>(R.id.tvBusinessVideoText).visibility = View.VISIBLE
            findViewById<RobotoBoldTextView>(R.id.tvBusinessVideoText).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
                )
            )
            findViewById<AppCompatImageView>(R.id.ivVideoLogo).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivVideoLogo)?.background =
                getCorneredBack(this)
            findViewById<AppCompatImageView>(R.id.ivVideoLogo)?.clipToOutline =
                true
        }

        // Collects each deal's cover image only to decide whether the deals section shows. Every
        // deal must have a cover_image, or the !! throws. The pager itself is fed the deals list
        // directly.
        val dealsImagesList = ArrayList<ImageModel>()
        for (deal in businessAccount.business_account?.deals!!) {
            dealsImagesList.add(deal.cover_image!!)
        }

        // The dots row is made visible here and then set again from the page count just below, so
        // one deal hides it and two or more show it.
        if (dealsImagesList.isNotEmpty()) {
            findViewById<CustomViewPager>(R.id.imageDealsViewpager).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.viewPagerCountDots).visibility = View.VISIBLE

            findViewById<RobotoBoldTextView>(R.id.tvDealDescText).visibility = View.VISIBLE
            findViewById<RobotoBoldTextView>(R.id.tvDealDescText).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
                )
            )

            // The same deals list is passed twice. The adapter draws from the first argument and
            // reads promotion_url from the second, so their positions match.
            val galleryImagesListAdapter = DealsImageSliderAdapter(
                businessAccount.business_account?.deals!!,
                this@ConnectionDirectoryBusinessDetailActivity,
                businessAccount.business_account?.deals!!
            )

            findViewById<CustomViewPager>(R.id.imageDealsViewpager).adapter =
                galleryImagesListAdapter
            findViewById<CustomViewPager>(R.id.imageDealsViewpager).setPagingEnabled(true)

            if (galleryImagesListAdapter.count > 1) {
                findViewById<LinearLayout>(R.id.viewPagerCountDots).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.viewPagerCountDots).visibility = View.GONE
            }

            // Returns null when there is at most one deal. The page listener below touches dots
            // only inside a count > 1 check, which is exactly when the array was built.
            val dots = setUiPageViewController(
                findViewById<LinearLayout>(R.id.viewPagerCountDots),
                galleryImagesListAdapter
            )
            findViewById<CustomViewPager>(R.id.imageDealsViewpager).setOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Resets every dot to the unselected drawable, then gives the selected page a
                // freshly tinted dot. Moving to position 2 of 4 leaves dots 0, 1 and 3 plain and
                // paints dot 2 in themeColor.
                override fun onPageSelected(position: Int) {
                    if (galleryImagesListAdapter.count > 1) {
                        for (i in 0 until galleryImagesListAdapter.count) {
                            dots!![i]!!.setImageDrawable(
                                ContextCompat.getDrawable(
                                    this@ConnectionDirectoryBusinessDetailActivity,
                                    R.drawable.non_selected_item_dot
                                )
                            )
                        }
                        val selected = ContextCompat.getDrawable(
                            this@ConnectionDirectoryBusinessDetailActivity,
                            R.drawable.selected_item_dot
                        )!!
                        selected.setColorFilter(
                            Color.parseColor(
                                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                            ), PorterDuff.Mode.SRC_OVER
                        )
                        dots!![position]!!.setImageDrawable(
                            selected
                        )
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }

        // Only the first event is drawn. The section and its card appear only when the list is
        // non-empty, and the show-all button only when there is more than one event.
        if (!businessAccount.business_account?.events!!.isEmpty()) {
            findViewById<RobotoBoldTextView>(R.id.tvUpcomingEvent).visibility = View.VISIBLE
            findViewById<RobotoBoldTextView>(R.id.tvUpcomingEvent).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
                )
            )
            findViewById<View>(R.id.layout_business_event).visibility = View.VISIBLE

            (findViewById<ConstraintLayout>(R.id.clMainEventList).background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(
                    2
                ), ContextCompat.getColor(this, R.color.et_stroke_color)
            )
            // eventResult is captured by the description, date, price, attendee and link code
            // below, including the event_url click listener.
            val eventResult = businessAccount.business_account?.events!![0]
            findViewById<RobotoMediumTextView>(R.id.tvEventNameList).text =
                eventResult.name
            findViewById<RobotoMediumTextView>(R.id.tvEventNameList).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )
            findViewById<RobotoRegularTextView>(R.id.tvEventDescList).text =
                eventResult.description
            findViewById<RobotoRegularTextView>(R.id.tvEventDescList).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )

            // Long event descriptions collapse to two lines after layout. This variant also
            // receives the view model, and Utils decides what its Show More does.
            findViewById<RobotoRegularTextView>(R.id.tvEventDescList).post {
                if (findViewById<RobotoRegularTextView>(R.id.tvEventDescList).lineCount > 2) {
                    Utils(this).makeTextViewResizableForRLEvent(
                        findViewById(R.id.tvEventDescList),
                        2,
                        "Show More",
                        connectionDirBusinessDetailViewModel,
                        AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor,
                        null,
                        0
                    )
                }
            }

            findViewById<RobotoMediumTextView>(R.id.tvStartDateList).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )
            // A missing or unparseable start date shows "-" instead of stopping the screen. The !!
            // on a null start_date throws inside this try and lands in the same catch.
            try {
                findViewById<RobotoMediumTextView>(R.id.tvStartDateList).text =
                    DateUtils.getFormattedDate(
                        eventResult.start_date!!
                    )
            } catch (e: Exception) {
                e.printStackTrace()
                findViewById<RobotoMediumTextView>(R.id.tvStartDateList).text = "-"
            }

            findViewById<RobotoMediumTextView>(R.id.tvStartTimeList).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )
            // Shows the formatted start time followed by the duration from DateUtils.getTimeDiff
            // in parentheses.
            findViewById<RobotoMediumTextView>(R.id.tvStartTimeList).text =
                DateUtils.getFormattedTime(
                    eventResult.start_time
                ) + " (" + DateUtils.getTimeDiff(
                    eventResult.start_time,
                    eventResult.end_time
                ) + ")"

            // LinkMovementMethod lets link spans in the text respond to taps. The click listener
            // also opens event_url for the first event.
            findViewById<RobotoRegularTextView>(R.id.tvWebAddList).movementMethod =
                LinkMovementMethod.getInstance()
            findViewById<RobotoRegularTextView>(R.id.tvWebAddList).setOnClickListener {
                AppUtils.openUrl(
                    AppDelegate.getAppContext(),
                    eventResult.event_url,
                    true,
                    true,
                    null
                )
            }

            findViewById<RobotoMediumTextView>(R.id.tvEventPriceList).setTextColor(Color.parseColor("#4B77D1"))
            // Paid events show "$ " plus the amount, so 20 gives "$ 20"; free events show "FREE".
            // is_free must be non-null.
            if (!eventResult.is_free!!) {
                findViewById<RobotoMediumTextView>(R.id.tvEventPriceList).text =
                    "$ " + eventResult.amount
            } else {
                findViewById<RobotoMediumTextView>(R.id.tvEventPriceList)?.text = "FREE"
            }

            // Loads the first avatar when anyone has joined, and a second when more than one has.
            // join_events must hold at least as many entries as the count implies, up to two.
            if (eventResult.join_events_count!! > 0) {
                Glide.with(this).load(eventResult.join_events!![0].user?.avatar_thumb)
                    .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircularImageView>(R.id.ivUser1))
                if (eventResult.join_events_count!! > 1) {
                    Glide.with(this)
                        .load(eventResult.join_events!![1].user?.avatar_thumb)
                        .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(findViewById<CircularImageView>(R.id.ivUser2))
                }
            }

            // Exactly one attendee reads "1 Person Attending". Any other count, zero included,
            // uses People, as in "0 People Attending".
            if (eventResult.join_events_count == 1) {
                findViewById<RobotoMediumTextView>(R.id.tvPersonAttending).text =
                    eventResult.join_events_count.toString() + " " + "Person Attending"
            } else {
                findViewById<RobotoMediumTextView>(R.id.tvPersonAttending).text =
                    eventResult.join_events_count.toString() + " " + "People Attending"
            }
            findViewById<RobotoMediumTextView>(R.id.tvPersonAttending).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )

            if (businessAccount.business_account?.events!!.size > 1) {
                findViewById<RobotoBoldTextView>(R.id.tvShowEvents).visibility = View.VISIBLE

                findViewById<RobotoBoldTextView>(R.id.tvShowEvents).run {
                    (background as GradientDrawable).setStroke(
                        Utilities.convertDpToPx(2),
                        Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
                    )
                    setTextColor(
                        Color.parseColor(
                            AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor
                        )
                    )
                }
            }
        }

        findViewById<RobotoBoldTextView>(R.id.tvLocationText).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )
        findViewById<RobotoMediumTextView>(R.id.tvLocation).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
            )
        )

        findViewById<RobotoMediumTextView>(R.id.tvLocation).text =
            businessAccount.business_account?.streetAddress + ", " + businessAccount.business_account?.state + ", " + businessAccount.business_account?.country + ", " + businessAccount.business_account?.zip

        (supportFragmentManager.findFragmentById(R.id.ivMap) as SupportMapFragment).getMapAsync(
            this
        )

        // The map was requested asynchronously just before this line. onMapReady runs later and
        // reads businessAccount, which init assigned before calling here. Reviews are drawn last
        // through the same method that the reload observer and onNewIntent use.
        setReviewsData(businessAccount.reviews!!)
    }

    /**
     * Draws only the first review, plus a control to reach the rest. It runs again on every reload
     * and onNewIntent, so each branch sets both the visible and the gone state of what it touches.
     * An empty list hides the whole block.
     */
    private fun setReviewsData(reviewList: ArrayList<ReviewModel>) {
        findViewById<RobotoBoldTextView>(R.id.tvReviewText).setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.textColor
            )
        )

        if (reviewList.isNotEmpty()) {
            findViewById<ConstraintLayout>(R.id.clReviewMain).visibility = View.VISIBLE

            (findViewById<ConstraintLayout>(R.id.clMainReviewList).background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(
                    2
                ), ContextCompat.getColor(this, R.color.et_stroke_color)
            )

            // The avatar loads only when its URL is non-empty. Otherwise the image view is left
            // untouched.
            if (!(reviewList[0].created_by?.avatar_thumb.isNullOrEmpty())) {
                Glide.with(this).load(
                    if (reviewList[0].created_by?.avatar_thumb != null) reviewList[0].created_by?.avatar_thumb
                    else R.drawable.stub_avatar
                ).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<CircleImageView>(R.id.ivReviewUserProfileImg))
            }
            // AppUtils.getUserDisplayName builds the display name from username, first name and
            // last name, any of which may be null here.
            findViewById<RobotoMediumTextView>(R.id.tvReviewUsername).text =
                AppUtils.getUserDisplayName(
                    reviewList[0].created_by?.username,
                    reviewList[0].created_by?.first_name,
                    reviewList[0].created_by?.last_name
                )
            findViewById<RobotoMediumTextView>(R.id.tvReviewUsername).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )
            // ConversionHelper.parseAffinityDate parses created_at, and
            // DateUtils.timeDiffBetweenNow turns the result into text relative to the current
            // time.
            findViewById<RobotoMediumTextView>(R.id.tvReviewDate).text =
                DateUtils.timeDiffBetweenNow(
                    ConversionHelper.parseAffinityDate(reviewList[0].created_at),
                    this,
                    false
                )
            findViewById<RobotoMediumTextView>(R.id.tvReviewDate).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )

            findViewById<RobotoRegularTextView>(R.id.tvReviewDesc).text =
                reviewList[0].comment
            findViewById<RobotoRegularTextView>(R.id.tvReviewDesc).setTextColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor
                )
            )

            findViewById<RobotoRegularTextView>(R.id.tvReviewDesc).post {
                if (findViewById<RobotoRegularTextView>(R.id.tvReviewDesc).lineCount > 2) {
                    Utils(this).makeTextViewResizable(
                        findViewById(R.id.tvReviewDesc),
                        2,
                        "Show More",
                        true,
                        AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                    )
                }
            }
            // A rated review fills the small bar with its integer rating as a float, so a rating
            // of 4 fills four stars.
            if (reviewList[0].rating != null) {
                findViewById<RatingBar>(R.id.rbReview).progressTintList =
                    ColorStateList.valueOf(
                        Color.parseColor(
                            AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                        )
                    )
                findViewById<RatingBar>(R.id.rbReview).rating = reviewList[0].rating!!.toFloat()
            }
            // Only the author of the first review may edit or delete it
            if (TextUtils.equals(
                    reviewList[0].created_by?.id,
                    AppDelegate.getUserManager().getUser()._id
                )
            ) {
                // setOnClickListener replaces any listener from a previous call, so repeated
                // redraws do not stack handlers. Edit and delete both act on reviews[0], the same
                // review shown here.
                findViewById<RobotoBoldTextView>(R.id.tvEditReview).visibility = View.VISIBLE
                findViewById<RobotoBoldTextView>(R.id.tvDeleteReview).visibility = View.VISIBLE
                findViewById<RobotoBoldTextView>(R.id.tvEditReview).setOnClickListener {
                    showReviewDialog(true)
                }
                findViewById<RobotoBoldTextView>(R.id.tvDeleteReview).setOnClickListener {
                    deleteReviewDialog()
                }
            } else {
                findViewById<RobotoBoldTextView>(R.id.tvEditReview).visibility = View.GONE
                findViewById<RobotoBoldTextView>(R.id.tvDeleteReview).visibility = View.GONE
            }

            // More than one review shows the outlined show-all button; a single review hides it.
            if (reviewList.size > 1) {
                findViewById<RobotoBoldTextView>(R.id.tvShowReviews).visibility = View.VISIBLE

                findViewById<RobotoBoldTextView>(R.id.tvShowReviews).run {
                    (background as GradientDrawable).setStroke(
                        Utilities.convertDpToPx(2),
                        Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor)
                    )
                    setTextColor(
                        Color.parseColor(
                            AppSession.getInstance().obvoMexClient.retail_locator_setting.buttonTextColor
                        )
                    )
                }
            } else {
                findViewById<RobotoBoldTextView>(R.id.tvShowReviews).visibility = View.GONE
            }

        } else {
            findViewById<ConstraintLayout>(R.id.clReviewMain).visibility = View.GONE
        }
    }

    /**
     * Requires businessAccount to be set. With both coordinates it drops a marker, jumps to it,
     * disables panning so the pin stays in view, and animates to zoom 15. Without both
     * coordinates, the map keeps its default view.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        val businessAccount = connectionDirBusinessDetailViewModel.businessAccount!!.business_account!!
        if (businessAccount.latitude != null && businessAccount.longitude != null) {
            val businessLocation =
                LatLng(businessAccount.latitude!!, businessAccount.longitude!!)
            googleMap.addMarker(MarkerOptions().position(businessLocation).title(""))
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(businessLocation))
            googleMap.uiSettings.isScrollGesturesEnabled = false
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    businessLocation, 15.0f
                )
            )
        }
    }

    /**
     * Rebuilds the dot indicator. It first clears old children so repeated calls never duplicate
     * dots. For more than one page it adds one unselected dot per page, with equal side margins,
     * and marks dot 0 as selected. For 3 deals it returns three views; for 0 or 1 it returns null
     * and leaves the row empty.
     */
    private fun setUiPageViewController(
        pagerIndicator: LinearLayout,
        adapter: DealsImageSliderAdapter
    ): Array<ImageView?>? {
        var dots: Array<ImageView?>? = null
        val dotsCount: Int = adapter.count
        val lIndicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        val lIndicatorHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        if (pagerIndicator.childCount > 0) {
            pagerIndicator.removeAllViews()
        }
        if (dotsCount > 1) {
            dots = arrayOfNulls(dotsCount)
            for (i in 0 until dotsCount) {
                dots[i] = ImageView(this)
                dots[i]!!.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.non_selected_item_dot
                    )!!
                )
                val params = LinearLayout.LayoutParams(lIndicatorWidth, lIndicatorHeight)
                params.setMargins(
                    resources.getDimension(R.dimen.space_between_viewpager_dots).toInt(),
                    0,
                    resources.getDimension(R.dimen.space_between_viewpager_dots).toInt(),
                    0
                )
                pagerIndicator.addView(dots[i], params)
            }
            // The first dot starts selected, with themeColor painted over it by SRC_OVER, matching
            // what onPageSelected does for later pages.
            val selected = ContextCompat.getDrawable(this, R.drawable.selected_item_dot)!!
            selected.setColorFilter(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                ), PorterDuff.Mode.SRC_OVER
            )
            dots[0]!!.setImageDrawable(selected)
        }
        return dots
    }

    /**
     * Shows one cover image per page. Each page's view is also the key object instantiateItem
     * returns, which is why isViewFromObject compares by identity.
     */
    private class CoverImageSliderAdapter(
        var imagesList: ArrayList<ImageModel>,
        var context: Context
    ) : PagerAdapter() {
        override fun getCount(): Int {
            return imagesList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val mLayoutInflater =
                container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with a null parent and added to the container by hand below, because a
            // PagerAdapter must add its item inside instantiateItem.
            val itemView: View = mLayoutInflater.inflate(R.layout.fragment_item_gallery_image, null)
            val imageView: ImageView = itemView.findViewById(R.id.item_gallery_image)
            // A blank URL leaves the page's image as the layout defines it.
            if (!StringUtils.isBlank(imagesList[position].image_url)) {
                Glide.with(context)
                    .load(imagesList[position].image_url)
                    .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            }
            container.addView(itemView)
            return itemView
        }

        /**
         * Removes the page view that instantiateItem returned for this position.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }

    /**
     * Shows one deal per page: the deal's cover image and description, with a tap opening its
     * promotion_url. dealsList drives the count and the content, while deals supplies the link, so
     * both must be the same length.
     */
    internal class DealsImageSliderAdapter(
        var dealsList: ArrayList<DealsModel>,
        var context: Context,
        var deals: ArrayList<DealsModel>
    ) : PagerAdapter() {
        override fun getCount(): Int {
            return dealsList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val mLayoutInflater =
                container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val itemView: View = mLayoutInflater.inflate(R.layout.fragment_item_rl_image, null)
            val imageView: ImageView = itemView.findViewById(R.id.item_gallery_image)
            val descView: RobotoRegularTextView = itemView.findViewById(R.id.tvPromoDesc)
            // ScrollingMovementMethod lets a long description scroll within the text view's fixed
            // height.
            descView.movementMethod = ScrollingMovementMethod()
            if (!StringUtils.isBlank(dealsList[position]?.cover_image?.image_url)) {
                Glide.with(context)
                    .load(dealsList[position].cover_image?.image_url)
                    .dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView)
            }
            // A blank description leaves the text and its color as the layout sets them.
            if (!StringUtils.isBlank(dealsList[position].description)) {
                descView.text = dealsList[position].description
                descView.setTextColor(
                    Color.parseColor(
                        AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
                    )
                )
            }

            // Let the description scroll inside the pager instead of the pager taking the touch
            descView.post {
                descView.setOnTouchListener { _, _ ->
                    container.requestDisallowInterceptTouchEvent(true)
                    // Returning false leaves the touch unconsumed, so the text view still scrolls.
                    // The disallow flag only stops the pager from taking the gesture.
                    false
                }
            }

            // Tapping anywhere on the page opens that deal's promotion_url.
            itemView.setOnClickListener {
                AppUtils.openUrl(
                    AppDelegate.getAppContext(),
                    deals[position].promotion_url,
                    true,
                    true,
                    null
                )
            }
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }

    /**
     * One dialog serves both adding and editing. Editing pre-fills from reviews[0], the review the
     * edit button belongs to, while adding starts at five stars. Because setCancelable(false)
     * blocks back presses and outside taps, the dialog closes only through the close icon or a
     * successful submit.
     */
    private fun showReviewDialog(isFromEdit: Boolean) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_rl_new_review)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val clDialogTitle = dialog.findViewById<ConstraintLayout>(R.id.clDialogTitle)
        clDialogTitle.visibility = View.VISIBLE
        val cancelButton = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)
        val ratingBar = dialog.findViewById<AppCompatRatingBar>(R.id.ratingBar)
        val etReviewComment = dialog.findViewById<RobotoRegularEditText>(R.id.etReviewComment)
        val tvName = dialog.findViewById<RobotoBoldTextView>(R.id.tvName)
        // Tints the submit button with themeColor.
        setTintColor(
            dialog.findViewById<RobotoMediumTextView>(com.obvomex.ObvoMex.Nflpa.R.id.tvAddReview),
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )

        if (isFromEdit) {
            tvName.text = "EDIT REVIEW"
            // The stored rating is shown only when present; otherwise the bar keeps the layout's
            // value.
            if (connectionDirBusinessDetailViewModel.businessAccount!!.reviews!![0].rating != null) {
                dialog.findViewById<AppCompatRatingBar>(R.id.ratingBar).progressTintList =
                    ColorStateList.valueOf(
                        Color.parseColor(
                            AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
                        )
                    )
                dialog.findViewById<AppCompatRatingBar>(R.id.ratingBar).rating =
                    connectionDirBusinessDetailViewModel.businessAccount!!.reviews!![0].rating!!.toFloat()
            }
            etReviewComment.setText(connectionDirBusinessDetailViewModel.businessAccount!!.reviews!![0].comment)
            dialog.findViewById<RobotoMediumTextView>(com.obvomex.ObvoMex.Nflpa.R.id.tvAddReview).text = "Update"
        } else {
            ratingBar.rating = 5.0f
        }
        dialog.findViewById<RobotoMediumTextView>(com.obvomex.ObvoMex.Nflpa.R.id.tvAddReview).setOnClickListener {
            // An empty comment blocks submission with a toast and keeps the dialog open; a rating
            // alone is not enough.
            if (TextUtils.isEmpty(etReviewComment.text)) {
                showToast("Please enter description")
            } else {
                if (isFromEdit) {
                    val reviewData = ReviewModel()
                    // toInt truncates, so a half-star rating of 3.5 is sent as 3.
                    reviewData.rating = ratingBar.rating.toInt()
                    reviewData.comment = etReviewComment.text.toString()
                    // An edit sends only the rating and comment, addressed by the first review's
                    // id.
                    connectionDirBusinessDetailViewModel.editReview(
                        connectionDirBusinessDetailViewModel.businessAccount!!.reviews!![0].id!!,
                        ReviewRequest(reviewData)
                    )
                } else {
                    val reviewData = ReviewModel()
                    // A new review is tied to the business through reviewable_id.
                    reviewData.reviewable_id =
                        connectionDirBusinessDetailViewModel.businessAccount?.business_account?.id
                    reviewData.rating = ratingBar.rating.toInt()
                    reviewData.comment = etReviewComment.text.toString()
                    connectionDirBusinessDetailViewModel.addReview(ReviewRequest(reviewData))
                }
                // The dialog closes as soon as the request is handed to the view model. Success,
                // failure and loading arrive later through the observers registered in init.
                dialog.dismiss()
            }
        }
        // The close icon discards the form without sending anything.
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Asks for confirmation, then deletes reviews[0], the only review for which this screen shows
     * edit and delete controls. Like the review dialog, it closes only through its own buttons.
     */
    private fun deleteReviewDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rl_confirmation)
        val window = dialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val tvName = dialog.findViewById<RobotoBoldTextView>(R.id.tvName)
        val confirmationMessage =
            dialog.findViewById<RobotoMediumTextView>(R.id.tvConfirmationMessage)
        val no = dialog.findViewById<RobotoMediumTextView>(R.id.tvNo)
        val yes = dialog.findViewById<RobotoMediumTextView>(R.id.tvYes)
        setTintColor(
            yes,
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )
        val cancelButton = dialog.findViewById<AppCompatImageView>(R.id.ivCancel)

        tvName.text = "Delete Review"
        confirmationMessage.text = "Are you sure you want to delete this review?"
        yes.setOnClickListener {
            // preventDoubleClick receives the tapped view before the delete request is issued.
            preventDoubleClick(
                it
            )

            connectionDirBusinessDetailViewModel.deleteReview(
                connectionDirBusinessDetailViewModel.businessAccount!!.reviews!![0].id!!
            )

            dialog.dismiss()
        }
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        no.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Receives a ReviewList JSON array, swaps it into the held account and redraws the reviews.
     * The TypeToken supplies the generic ArrayList<ReviewModel> type, which a plain class literal
     * would lose to erasure. The method reads the delivered intent parameter, since the activity's
     * getIntent() still returns its original extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!!.hasExtra("ReviewList")) {
            if (connectionDirBusinessDetailViewModel.businessAccount != null) {
                connectionDirBusinessDetailViewModel.businessAccount?.reviews =
                    Gson().fromJson(
                        intent.getStringExtra("ReviewList"),
                        object : TypeToken<ArrayList<ReviewModel>>() {}.type
                    )
            }
            setReviewsData(connectionDirBusinessDetailViewModel.businessAccount!!.reviews!!)
        }
    }
}
