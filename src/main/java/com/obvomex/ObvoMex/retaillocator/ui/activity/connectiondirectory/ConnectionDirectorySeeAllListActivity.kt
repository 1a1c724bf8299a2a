/*
 * Shows one of three lists (amenities, events or reviews) that the launching Intent passes as
 * JSON, picking the list by which extra is present. init decodes that extra with Gson into the
 * matching field, shows the matching RecyclerView and gives the list to its adapter, then
 * subscribes to the view model's LiveData. Adapter callbacks come back into the activity. An event
 * tap asks the view model for the event, and its eventSelected emission opens the detail screen.
 * Review edit and delete open dialogs that call the view model and also change reviewLists in
 * place, and the reviews screen sends that list back on back press.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.model.DealsModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.AmenitiesAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.EventAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ReviewAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.AmenityClickListener
import com.obvomex.ObvoMex.retaillocator.ui.listener.PromoEventClickListener
import com.obvomex.ObvoMex.retaillocator.ui.listener.ReviewClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.ConnectionDirSeeAllListViewModel
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularEditText

import kotlinx.android.synthetic.main.activity_connection_directory_see_all_list.*

class ConnectionDirectorySeeAllListActivity : RetailLocatorBaseActivity(), AmenityClickListener, PromoEventClickListener, ReviewClickListener {
    // The screen's view model, created in init before any observer is registered; every callback
    // that uses it depends on init having run first.
    private lateinit var connectionDirectorySeeAllListActivity: ConnectionDirSeeAllListViewModel
    // Ids decoded from the "AmenityIds" extra, passed to the amenities adapter together with
    // amenityLists.
    var amenityIds: ArrayList<Int> = arrayListOf()
    var eventsLists: ArrayList<EventModel> = arrayListOf()
    var amenityLists: ArrayList<AmenitiesModel.Amenities> = arrayListOf()
    // Reviews decoded from "ReviewList". The edit and delete dialogs index into this list by
    // adapter position and change it in place, and onBackPressed serializes it back.
    var reviewLists: ArrayList<ReviewModel> = arrayListOf()

    // Each adapter is created only in the branch of init that matches the extra present, so only
    // one of the three is ever set.
    private lateinit var adapterAmenities: AmenitiesAdaptor
    private lateinit var adapterEvents: EventAdaptor
    private lateinit var adapterReviews: ReviewAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connection_directory_see_all_list)
        init()
    }

    private fun init() {
        setToolbar(false)
        // Color.parseColor throws IllegalArgumentException if the configured background string is
        // not a recognized color.
        clMain.setBackgroundColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.backgroundColor))
        connectionDirectorySeeAllListActivity = ViewModelProvider(this).get(ConnectionDirSeeAllListViewModel::class.java)
        // The extras are checked in order: AmenityIds wins over EventList, which wins over
        // ReviewList. With none of them, no list becomes visible and only the observers are set
        // up.
        if (intent.hasExtra("AmenityIds")) {
            setScreenTitle("Amenities")
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a
            // list of Int instead of falling back to its untyped number handling.
            val listType = object : TypeToken<ArrayList<Int>>() {}.type
            amenityIds = Gson().fromJson(intent.getStringExtra("AmenityIds"), listType)
            val listTypeAM = object : TypeToken<ArrayList<AmenitiesModel.Amenities>>() {}.type
            // AmenityList is read only inside the AmenityIds branch, so the caller must send both
            // extras together.
            amenityLists = Gson().fromJson(intent.getStringExtra("AmenityList"), listTypeAM)
            rvAmenities.visibility = View.VISIBLE
            adapterAmenities = AmenitiesAdaptor(this, this, false,true)
            rvAmenities.adapter = adapterAmenities
            adapterAmenities.setAmenities(amenityIds, amenityLists)
        } else if (intent.hasExtra("EventList")) {
            setScreenTitle("Events")
            val listTypeAE = object : TypeToken<ArrayList<EventModel>>() {}.type
            eventsLists = Gson().fromJson(intent.getStringExtra("EventList"), listTypeAE)
            rvEvents.visibility = View.VISIBLE
            adapterEvents = EventAdaptor(this, this, false)
            rvEvents.adapter = adapterEvents
            adapterEvents.setEvents(eventsLists)
        } else if (intent.hasExtra("ReviewList")) {
            setScreenTitle("Reviews")
            val listTypeR = object : TypeToken<ArrayList<ReviewModel>>() {}.type
            reviewLists = Gson().fromJson(intent.getStringExtra("ReviewList"), listTypeR)
            rvReview.visibility = View.VISIBLE
            adapterReviews = ReviewAdaptor(this, this)
            rvReview.adapter = adapterReviews
            adapterReviews.setReviews(reviewLists)
        }
        // Redraws the review rows whenever the view model signals a reload; the emitted value
        // itself is ignored.
        connectionDirectorySeeAllListActivity.isBusinessReload.observe(this, Observer {
            adapterReviews.notifyDataSetChanged()
        })
        // Fires after eventDetail calls getSelectedEvent. The emitted event is serialized back to
        // JSON under "Event" for the detail screen.
        connectionDirectorySeeAllListActivity.eventSelected.observe(this, Observer {
            val intent = Intent(this@ConnectionDirectorySeeAllListActivity, ConnectionDirectoryEventDetailActivity::class.java)
            intent.putExtra("Event", Gson().toJson(it))
            startActivity(intent)
        })
        connectionDirectorySeeAllListActivity.errorMessage.observe(this, Observer {
            showToast(it)
        })
        // A true value shows the progress dialog and a false value dismisses it.
        connectionDirectorySeeAllListActivity.loading.observe(this, Observer {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        })
    }

    // The amenity and promo callbacks have empty bodies; this screen reacts only to event taps and
    // to review edit and delete.
    override fun selectedPosition(position: Int, index: Int) {}
    override fun removedPosition(position: Int) {}
    override fun addPromoImage(position: Int) {}
    override fun removedEvent(eventModel: EventModel) {}
    override fun removedDeal(dealsModel: DealsModel) {}
    // Only forwards the position; navigation happens in the eventSelected observer once the view
    // model emits.
    override fun eventDetail(position: Int) {
        connectionDirectorySeeAllListActivity.getSelectedEvent(position)
    }

    override fun editPosition(position: Int) {
        showReviewDialog(true, position)
    }

    override fun deletePosition(position: Int) {
        deleteReviewDialog(position)
    }

    // Builds the review form over reviewLists[position]. Edit mode prefills it from that entry and
    // labels the button "Update".
    private fun showReviewDialog(isFromEdit: Boolean, position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is not cancelable, back presses and outside touches do nothing; only
        // submit or ivCancel close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.item_rl_new_review)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val clDialogTitle = dialog.findViewById(R.id.clDialogTitle) as ConstraintLayout
        val ivCancel = dialog.findViewById(R.id.ivCancel) as AppCompatImageView
        val ratingBar = dialog.findViewById(R.id.ratingBar) as AppCompatRatingBar
        val etComment = dialog.findViewById(R.id.etReviewComment) as RobotoRegularEditText
        val tvName = dialog.findViewById(R.id.tvName) as RobotoBoldTextView
        val tvAddReview = dialog.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvAddReview) as RobotoMediumTextView
        tvAddReview.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        clDialogTitle.visibility = View.VISIBLE
        if (isFromEdit) {
            tvName.text = "EDIT REVIEW"
            // A null stored rating leaves the bar at its layout default instead of throwing.
            if (reviewLists[position].rating != null) {
                ratingBar.rating = reviewLists[position].rating!!.toInt().toFloat()
            }
            etComment.setText(reviewLists[position].comment)
            tvAddReview.text = "Update"
        } else {
            // A new review starts at five stars.
            ratingBar.rating = 5F
        }
        tvAddReview.setOnClickListener {
            // An empty comment shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(etComment.text)) {
                showToast("Please enter description")
            } else {
                // The request carries a new ReviewModel with only the rating and comment, keyed by
                // the existing review's id. The same values are then copied into the local list so
                // that a later back press returns them. toInt truncates a half-star bar value, so
                // 4.5 becomes 4.
                if (isFromEdit) {
                    val reviewModel = ReviewModel()
                    reviewModel.rating = ratingBar.rating.toInt()
                    reviewModel.comment = etComment.text.toString()
                    // Requires the review at this position to have a non-null id, or !! throws.
                    connectionDirectorySeeAllListActivity.editReview(reviewLists[position].id!!, ReviewRequest(reviewModel))
                    reviewLists[position].comment = etComment.text.toString()
                    reviewLists[position].rating = ratingBar.rating.toInt()
                }
                dialog.dismiss()
            }
        }
        ivCancel.setOnClickListener {
            it.preventDoubleClick()
            dialog.dismiss()
        }
        dialog.show()
    }

    // Confirmation dialog for removing reviewLists[position]; No and the close icon only dismiss
    // it.
    private fun deleteReviewDialog(position: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_rl_confirmation)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tvName = dialog.findViewById(R.id.tvName) as RobotoBoldTextView
        val tvConfirmationMessage = dialog.findViewById(R.id.tvConfirmationMessage) as RobotoMediumTextView
        val tvNo = dialog.findViewById(R.id.tvNo) as RobotoMediumTextView
        val tvYes = dialog.findViewById(R.id.tvYes) as RobotoMediumTextView
        tvYes.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        val ivCancel = dialog.findViewById(R.id.ivCancel) as AppCompatImageView
        tvName.text = "Delete Review"
        tvConfirmationMessage.text = "Are you sure you want to delete this review?"
        tvYes.setOnClickListener {
            it.preventDoubleClick()
            // The delete request is keyed by id and the local entry is then removed by position.
            // Removing position 1 of three reviews leaves two, and the former position 2 moves to
            // 1.
            connectionDirectorySeeAllListActivity.deleteReview(reviewLists[position].id!!)
            reviewLists.removeAt(position)
            dialog.dismiss()
        }
        ivCancel.setOnClickListener {
            it.preventDoubleClick()
            dialog.dismiss()
        }
        tvNo.setOnClickListener {
            it.preventDoubleClick()
            dialog.dismiss()
        }
        dialog.show()
    }

    // Hands the possibly edited reviews back to the business detail screen
    override fun onBackPressed() {
        // Only the reviews screen sends its list, an empty one too after every review is deleted;
        // the amenity and event screens just close.
        if (intent.hasExtra("ReviewList")) {
            // Starts the business detail screen with the JSON list rather than returning a result;
            // super.onBackPressed then finishes this activity.
            val intent = Intent(this@ConnectionDirectorySeeAllListActivity, ConnectionDirectoryBusinessDetailActivity::class.java)
            intent.putExtra("ReviewList", Gson().toJson(reviewLists))
            startActivity(intent)
        }
        super.onBackPressed()
    }
}
