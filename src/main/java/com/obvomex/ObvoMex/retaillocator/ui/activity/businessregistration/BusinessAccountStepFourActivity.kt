/*
 * Runs the last step of a business registration flow, where the owner edits deals (promotions) and
 * events, checks them, uploads any new deal cover images one at a time, and then submits the
 * account as step 4. The account and the chosen plan arrive as JSON extras and are parsed into the
 * view model, whose deal and event lists are shared by the adapters, the click handlers and the
 * submit path. Checkout either starts a chain of uploads, driven by the uploadedURL observer, or
 * submits at once. The businessAccountSubmitted observer then opens payment or a confirmation
 * screen based on the payment, submission and approval state. Picked images come back through
 * onActivityResult and are stored on the deal at SELECTED_IMAGE_POSITION.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.picker.ImagePicker
import com.obvomex.ObvoMex.picker.MultiphotoImagePicker
import com.obvomex.ObvoMex.picker.RetailLocatorGroupImagePicker
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.DealsModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ImageModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.EventAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.PromoAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.PromoEventClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.BusinessAccountStepFourViewModel
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionCardActivity
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.ImageUtils
import com.obvomex.ObvoMex.utils.KeyBoard
import com.obvomex.ObvoMex.utils.Validator
import com.obvomex.ObvoMex.utils.getFileSizeInKB
import com.obvomex.ObvoMex.utils.getImageDimension
import com.obvomex.ObvoMex.utils.getRotatedImage
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback
import com.obvomex.ObvoMex.utils.permission.PermissionHelper
import java.io.File
import kotlinx.android.synthetic.main.activity_business_account_step_four.*
import kotlinx.coroutines.launch

/**
 * Implements PromoEventClickListener so the promo and event adapters can call back for image picks
 * and removals. Positions passed in by the adapters index the filtered list of deals whose
 * _destroy is false, not the full view model list.
 */
class BusinessAccountStepFourActivity : RetailLocatorBaseActivity(), PromoEventClickListener {

    /**
     * onActivityResult compares against this request code; on a match the returned content URI is
     * copied to a file and applied to the selected deal.
     */
    private val REQUEST_CODE_IMAGE = 600
    /**
     * Holds the activity itself and is passed to the picker, the adapters, the intents and the
     * permission dialogs.
     */
    private var context: Context = this
    private var imagePicker: RetailLocatorGroupImagePicker? = null
    private lateinit var businessAccountStepFourVM: BusinessAccountStepFourViewModel
    private lateinit var adaptorPromoAdaptor: PromoAdaptor
    /**
     * Set by the cropped-pick callback and by the second request-code branch of onActivityResult,
     * which also reads it back as the file path to process.
     */
    private var cameraSelectedImage: String? = null
    private var mOriginalImagePath: String? = null
    /**
     * Index into the visible (not destroyed) deals. addPromoImage sets it before a pick, and
     * setImage reads it to choose which deal's cover_image gets the new file and which adapter row
     * to refresh.
     */
    private var SELECTED_IMAGE_POSITION = 0
    private var permissionHelper: PermissionHelper? = null
    private lateinit var tvUploadProgress: RobotoMediumTextView
    private lateinit var uploadProgressbar: ProgressBar
    /**
     * Queue of cover images that have a local file path, filled on checkout and consumed in order
     * by the uploadedURL observer, which clears it after the last upload.
     */
    private var listImagesUpload = ArrayList<com.obvomex.ObvoMex.retaillocator.model.ImageModel>()
    /**
     * Built only in uploadProgressDialog. The uploadedURL observer dismisses it and updates its
     * views, so the dialog must exist before the first upload result arrives.
     */
    private lateinit var updatedialog: Dialog
    private lateinit var adaptorEventAdaptor: EventAdaptor


    /**
     * Callback handed to the group image picker: the original path goes to mOriginalImagePath, the
     * cropped path to cameraSelectedImage, and pick errors are shown as a warning.
     */
    private val mPickCroppedImageDelegate = object : OnPickCroppedImageHandler {
        override fun onPickImageFile(imagePath: String) {
            mOriginalImagePath = imagePath
        }

        override fun onPickCroppedImageFile(imagePath: String) {
            cameraSelectedImage = imagePath
            val intentImageEditor = Intent(context, PhotoEditingActivity::class.java)
            intentImageEditor.putExtra("imagePath'", cameraSelectedImage)
        }

        override fun onPickError(msg: String) {
            showWarning(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_account_step_four)

        // init must run before onClick, because the click handlers use the view model and adapters
        // that init creates.
        init()
        onClick()
    }

    private fun init() {
        setToolbar(false)
        // Created once and reused. addPromoImage resets its path before each pick, and
        // onActivityResult passes on to it any result this activity does not handle itself.
        imagePicker =
            RetailLocatorGroupImagePicker(
                context,
                mPickCroppedImageDelegate,
                null,
                MultiphotoImagePicker.forEditDiscussion(this),
                ArrayList()
            )
        // The deal and event lists live in this view model, so the adapters, the click handlers
        // and submitBusinessAccount all work on the same lists.
        businessAccountStepFourVM =
            ViewModelProvider(this)[BusinessAccountStepFourViewModel::class.java]

        adaptorPromoAdaptor = PromoAdaptor(context, this)
        rvPromo.adapter = adaptorPromoAdaptor

        adaptorEventAdaptor = EventAdaptor(context, this,true)
        rvEvent.adapter = adaptorEventAdaptor

        // The "PlanItem" extra is parsed only when the "BusinessAccount" extra is present; both
        // are Gson JSON strings.
        if (intent.hasExtra("BusinessAccount")) {
            businessAccountStepFourVM.businessAccount =
                Gson().fromJson(
                    intent.getStringExtra("BusinessAccount"),
                    BusinessAccountSubmit::class.java
                )
            businessAccountStepFourVM.selectedPlan =
                Gson().fromJson(
                    intent.getStringExtra("PlanItem"),
                    PackageListPojo.PackagePlans::class.java
                )
            // Fills the view model lists from the account's stored deals and events and binds them
            // to both adapters.
            setBusinessAccountStep4Data(businessAccountStepFourVM.businessAccount?.business_account)
        }


        // Label and title follow the flags: not submitted gives Checkout / Create Business
        // Account; submitted but not approved gives Update / Edit Submission; approved gives
        // Update / Edit Listing. For example, isBusinessSubmitted true with is_approved false
        // shows "Update". The account and isBusinessSubmitted must be non-null here, since !!
        // throws on null.
        if (!businessAccountStepFourVM.businessAccount?.business_account?.isBusinessSubmitted!!) {
            tvCheckout.text = "Checkout"
            setScreenTitle("Create Business Account")
        } else if (businessAccountStepFourVM.businessAccount?.business_account?.isBusinessSubmitted!! && !businessAccountStepFourVM.businessAccount?.business_account?.is_approved!!) {
            tvCheckout.text = "Update"
            setScreenTitle("Edit Submission")
        } else {
            if (businessAccountStepFourVM.businessAccount?.business_account?.is_approved == true) {
                tvCheckout.text = "Update"
                setScreenTitle("Edit Listing")
            }
        }

        // Each emitted value means the current upload has finished. If more images remain, the
        // position advances and the next upload starts; after the last one the dialog closes, the
        // queue clears and the account is submitted. With 3 images and position 0: 1 < 3, so
        // position becomes 1 and the text reads "2/3"; at position 2, 3 < 3 fails and submission
        // starts.
        businessAccountStepFourVM.uploadedURL.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                // Progress counts finished uploads; its max was set to the queue size in
                // uploadProgressDialog.
                uploadProgressbar.progress = (businessAccountStepFourVM.uploadFilePosition + 1)

                if ((businessAccountStepFourVM.uploadFilePosition + 1) < listImagesUpload.size) {
                    businessAccountStepFourVM.uploadFilePosition++
                    tvUploadProgress.text =
                        "Uploading file... ${businessAccountStepFourVM.uploadFilePosition + 1}/${listImagesUpload.size}"
                    businessAccountStepFourVM.uploadFileOnAws(
                        listImagesUpload[businessAccountStepFourVM.uploadFilePosition].image_file_path,
                        listImagesUpload[businessAccountStepFourVM.uploadFilePosition].image_file_name,
                        listImagesUpload[businessAccountStepFourVM.uploadFilePosition].image_content_type
                    )
                } else {
                    // The emitted URL itself is not read here; this branch only ends the upload
                    // chain.
                    updatedialog.dismiss()
                    listImagesUpload.clear()
                    submitBusinessAccount()
                }
            }
        })


        // Fires after the update call returns. It stores the returned account, then opens the next
        // screen based on payment, submission and approval.
        businessAccountStepFourVM.businessAccountSubmitted.observe(this, object :
            Observer<BusinessAccountSubmit?> {
            override fun onChanged(t: BusinessAccountSubmit?) {
                businessAccountStepFourVM.businessAccount = t

                // A payment exists but for a different plan: go to checkout for the selected plan
                if (t?.business_account?.payment_detail?.package_id != null &&
                    (t.business_account?.payment_detail?.package_id != t.business_account?.planId ||
                    t.business_account?.payment_detail?.package_type != t.business_account?.planType)
                ) {
                    // Only the plan id is set on the PackagePlan. planType is sent as both the
                    // purchase type and the subscription type, with the trial flag set to 0.
                    val packagePlans = PackagePlan()
                    packagePlans._id = t.business_account?.planId!!.toLong()

                    startActivity(
                        Intent(
                            this@BusinessAccountStepFourActivity,
                            SubscriptionCardActivity::class.java
                        ).putExtra("purchase_type", t.business_account?.planType)
                            .putExtra("package_plans", packagePlans)
                            .putExtra("subscription_type", t.business_account?.planType)
                            .putExtra("is_trial", 0)
                            .putExtra("is_from_retail_locator", true)
                    )
                } else if (t?.business_account?.isBusinessSubmitted!! && !t.business_account!!.is_approved!!) {
                    // Submitted but not yet approved, with no plan mismatch: shows the
                    // confirmation screen in its "PaymentDone" form.
                    startActivity(
                        Intent(
                            this@BusinessAccountStepFourActivity,
                            BusinessRegisterConfirmActivity::class.java
                        ).putExtra("type", "PaymentDone")
                    )

                } else if (t.business_account!!.is_approved!!) {
                    // Approved accounts show the confirmation screen in its "Approved" form.
                    startActivity(
                        Intent(
                            this@BusinessAccountStepFourActivity,
                            BusinessRegisterConfirmActivity::class.java
                        ).putExtra("type", "Approved")
                    )
                } else {
                    // Reached when the account is neither submitted nor approved and there is
                    // either no payment or a payment that matches the plan; it opens the same
                    // checkout as the first branch.
                    val packagePlans = PackagePlan()
                    packagePlans._id = t.business_account?.planId!!.toLong()

                    startActivity(
                        Intent(
                            this@BusinessAccountStepFourActivity,
                            SubscriptionCardActivity::class.java
                        ).putExtra("purchase_type", t.business_account?.planType)
                            .putExtra("package_plans", packagePlans)
                            .putExtra("subscription_type", t.business_account?.planType)
                            .putExtra("is_trial", 0)
                            .putExtra("is_from_retail_locator", true)
                    )
                }
            }
        })


        businessAccountStepFourVM.errorMessage.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                // Each error is shown as a toast; the value is asserted non-null.
                showToast(t!!)
            }
        })


        // The loading flag shows or hides the progress dialog.
        businessAccountStepFourVM.loading.observe(this, Observer<Boolean> { t ->
            if (t) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        })
    }

    private fun onClick() {
        // The theme colour comes from the retail locator settings in the app session and is parsed
        // as a colour string.
        tvAddMorePromo.setTextColor(
            Color.parseColor(
                AppSession.getInstance()
                    .obvoMexClient.retail_locator_setting.themeColor
            )
        )
        tvAddMorePromo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only visible deals count. A blank deal is added unless promotionsCount is set
                // and already equals that count. With promotionsCount 3, two visible deals allow
                // an add; three show the limit toast.
                val dealCount = businessAccountStepFourVM.businessDeals.filter { it._destroy == false }.size
                if (businessAccountStepFourVM.businessAccount?.business_account?.promotionsCount == null || dealCount != businessAccountStepFourVM.businessAccount?.business_account?.promotionsCount) {
                    businessAccountStepFourVM.businessDeals.add(
                        DealsModel(_destroy = false)
                    )
                    adaptorPromoAdaptor.setPromos(businessAccountStepFourVM.businessDeals.filter { it._destroy == false })
                    // Reassigning the adapter makes the RecyclerView rebind every row from the new
                    // filtered list.
                    rvPromo.adapter = adaptorPromoAdaptor
                } else {
                    showToast("You have added maximum deals allowed.")
                }
            }
        })

        tvAddMoreEvent.setTextColor(
            Color.parseColor(
                AppSession.getInstance()
                    .obvoMexClient.retail_locator_setting.themeColor
            )
        )
        tvAddMoreEvent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same limit rule as deals, using eventsCount and the visible events.
                val eventCount = businessAccountStepFourVM.businessEvents.filter { it._destroy == false }.size
                if (businessAccountStepFourVM.businessAccount?.business_account?.eventsCount == null || eventCount != businessAccountStepFourVM.businessAccount?.business_account?.eventsCount) {
                    businessAccountStepFourVM.businessEvents.add(
                        EventModel(_destroy = false)
                    )
                    adaptorEventAdaptor.setEvents(businessAccountStepFourVM.businessEvents.filter { it._destroy == false })
                    rvEvent.adapter = adaptorEventAdaptor
                } else {
                    showToast("You have added maximum events allowed.")
                }
            }
        })

        tvCheckout.setTintColor(
            Color.parseColor(
                AppSession.getInstance()
                    .obvoMexClient.retail_locator_setting.themeColor
            )
        )
        tvCheckout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is reset for each visible deal, and the first invalid deal shows one
                // toast and aborts checkout. Checkout proceeds only if the last checked deal and
                // the last checked event set their flags to 1. Both flags start at 1, so having no
                // visible deals or no visible events does not block checkout.
                var dealsOk = 1
                // A deal left entirely blank is accepted as is; otherwise all of its fields must be valid
                for (deal in businessAccountStepFourVM.businessDeals.filter { it._destroy == false }) {
                    // A deal counts as blank when it has no URL and no description, and its
                    // cover_image is null, marked destroyed or has neither a URL nor a local path.
                    if (deal.promotion_url.isNullOrEmpty() &&
                        deal.description.isNullOrEmpty() &&
                        (deal.cover_image?._destroy == null ||
                        deal.cover_image?._destroy == true ||
                        (deal.cover_image?.image_url.isNullOrEmpty() &&
                                deal.cover_image?.image_file_path.isNullOrEmpty()))
                    ) {
                        dealsOk = 1
                    } else {
                        if (deal.promotion_url.isNullOrEmpty()) {
                            dealsOk = 0
                            showToast("Please enter deal/promotion url.")
                        } else if (!Validator.isValidUrl(deal.promotion_url)) {
                            dealsOk = 0
                            showToast("Please enter valid deal/promotion url.")
                        } else if (deal.description.isNullOrEmpty()) {
                            dealsOk = 0
                            showToast("Please enter deal/promotion description.")
                        } else if (deal.cover_image?._destroy == null || deal.cover_image?._destroy == true || (deal.cover_image?.image_url.isNullOrEmpty() && deal.cover_image?.image_file_path.isNullOrEmpty())) {
                            if (deal.promotion_cover_image_attributes?._destroy == null || deal.promotion_cover_image_attributes?._destroy == true || (deal.promotion_cover_image_attributes?.image_url.isNullOrEmpty() && deal.promotion_cover_image_attributes?.image_file_path.isNullOrEmpty())) {
                                dealsOk = 0
                                showToast("Please select promotion image.")
                            } else {
                                dealsOk = 1
                            }
                        } else {
                            dealsOk = 1
                        }
                    }

                    if (dealsOk == 0) {
                        return
                    }
                }
                var eventsOk = 1
                // A blank, non-free event is accepted as is; otherwise all of its fields must be valid
                for (event in businessAccountStepFourVM.businessEvents.filter { it._destroy == false }) {
                    // is_free is asserted with !!, so every visible event needs a non-null value.
                    // A blank event with is_free true does not match this test and is rejected
                    // below for its missing name.
                    if (event.name.isNullOrEmpty() &&
                        event.event_url.isNullOrEmpty() &&
                        event.description.isNullOrEmpty() &&
                        event.start_date.isNullOrEmpty() &&
                        event.end_date.isNullOrEmpty() &&
                        event.start_time.isNullOrEmpty() &&
                        event.end_time.isNullOrEmpty() &&
                        event.is_free!! == false && event.amount.isNullOrEmpty()
                    ) {
                        eventsOk = 1
                    } else {
                        if (event.name.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please enter event name.")
                        } else if (event.event_url.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please enter event url.")
                        } else if (!Validator.isValidUrl(event.event_url)) {
                            eventsOk = 0
                            showToast("Please enter valid event url.")
                        } else if (event.description.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please enter event description.")
                        } else if (event.start_date.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please select event start date.")
                        } else if (event.end_date.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please select event end date.")
                        } else if (event.start_time.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please select event start time.")
                        } else if (event.end_time.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please select event end time.")
                        } else if (event.is_free!! == false && event.amount.isNullOrEmpty()) {
                            eventsOk = 0
                            showToast("Please enter event cost.")
                        } else {
                            eventsOk = 1
                        }
                    }
                    if (eventsOk == 0) {
                        return
                    }
                }
                if(dealsOk!=0 && eventsOk!=0) {
                    // Goes over all deals, including ones flagged _destroy, and queues each
                    // cover_image that has a local file path.
                    businessAccountStepFourVM.businessDeals.forEach {
                        if (!it.cover_image?.image_file_path.isNullOrEmpty()) {
                            listImagesUpload.add(it.cover_image!!)
                        }
                    }

                    // The dialog is built before the first upload so its views and updatedialog
                    // exist when the uploadedURL observer runs.
                    if (listImagesUpload.size > 0) {
                        uploadProgressDialog()
                        businessAccountStepFourVM.uploadFileOnAws(
                            listImagesUpload[businessAccountStepFourVM.uploadFilePosition].image_file_path,
                            listImagesUpload[businessAccountStepFourVM.uploadFilePosition].image_file_name,
                            listImagesUpload[businessAccountStepFourVM.uploadFilePosition].image_content_type
                        )
                    } else {
                        // With no new local images, there is nothing to upload and the account is
                        // submitted at once.
                        submitBusinessAccount()
                    }
                }
            }
        })
    }

    /**
     * Builds a new BusinessAccount that carries only the deals, the events and step 4; the logo
     * and video cover attributes are set to null.
     */
    private fun submitBusinessAccount() {
        val businessAccount = BusinessAccountSubmit.BusinessAccount()

        // Each deal's cover_image moves into promotion_cover_image_attributes and is replaced by
        // an empty ImageModel. A deal is skipped when it already has attributes and its
        // cover_image has neither a URL nor a path, so an existing image is not overwritten by an
        // empty one.
        for (deal in businessAccountStepFourVM.businessDeals) {
            if (deal.promotion_cover_image_attributes != null &&
                deal.cover_image?.image_url.isNullOrEmpty() &&
                deal.cover_image?.image_file_path.isNullOrEmpty()
            ) continue
            deal.promotion_cover_image_attributes = deal.cover_image
            deal.cover_image = ImageModel()
        }

        businessAccountStepFourVM.businessDeals.forEach {
            // Deals without a URL (blank rows) are left out. Deals flagged _destroy that have a
            // URL are still sent, carrying their flag.
            if (!it.promotion_url.isNullOrEmpty()) {
                businessAccount.dealsAttributes.add(it)
            }
        }
        businessAccountStepFourVM.businessEvents.forEach {
            // Events without a name are left out of the payload.
            if (!it.name.isNullOrEmpty()) {

                // A custom recurrence is kept only when recurring_type is 4; for any other type an
                // existing custom_recurring_event is flagged _destroy.
                if(it.recurring_type!=4){
                    if(it.custom_recurring_event!=null){
                        it.custom_recurring_event!!._destroy = true
                    }
                }
                // The recurrence moves to the attributes field and the original is cleared, so
                // only custom_recurring_event_attributes carries it.
                it.custom_recurring_event_attributes = it.custom_recurring_event
                it.custom_recurring_event = null
                businessAccount.eventsAttributes.add(it)
            }
        }
        businessAccount.step = 4
        businessAccount.businessLogoImageAttributes = null
        businessAccount.businessVideoCoverImageAttributes = null

        businessAccountStepFourVM.updateBusinessAccount(BusinessAccountSubmit(businessAccount))
    }

    /**
     * Copies the stored deals and events into the view model, marks them all visible, and makes
     * sure each list has at least one blank row to edit. deals is asserted non-null.
     */
    private fun setBusinessAccountStep4Data(businessAccount: BusinessAccountSubmit.BusinessAccount?) {
        businessAccountStepFourVM.businessDeals.addAll(businessAccount?.deals!!)
        businessAccountStepFourVM.businessEvents.addAll(businessAccount.events)

        businessAccountStepFourVM.businessDeals.forEach {
            it._destroy = false
            // Loaded cover images are flagged as not destroyed, so checkout treats an existing
            // cover as present.
            it.cover_image?._destroy = false
        }

        businessAccountStepFourVM.businessEvents.forEach {
            it._destroy = false
        }

        if (businessAccountStepFourVM.businessDeals.isEmpty()) {
            businessAccountStepFourVM.businessDeals.add(
                DealsModel(_destroy = false)
            )
        }
        adaptorPromoAdaptor.setPromos(businessAccountStepFourVM.businessDeals.filter { it._destroy == false })
        rvPromo.adapter = adaptorPromoAdaptor

        if (businessAccountStepFourVM.businessEvents.isEmpty()) {
            businessAccountStepFourVM.businessEvents.add(
                EventModel(_destroy = false)
            )
        }

        adaptorEventAdaptor.setEvents(businessAccountStepFourVM.businessEvents.filter { it._destroy == false })
        rvEvent.adapter = adaptorEventAdaptor
    }

    /**
     * Event detail taps need no action on this screen.
     */
    override fun eventDetail(position: Int) {

    }

    /**
     * The position is recorded only when permission is already granted. Otherwise a permission
     * request is made and the user must tap again after granting.
     */
    override fun addPromoImage(position: Int) {
        KeyBoard.hide(this)
        if (isPermissionGranted()) {
            SELECTED_IMAGE_POSITION = position
            imagePicker!!.resetImagePath()
            imagePicker!!.pick(false)
        }
    }

    /**
     * Deals never saved (null id) are removed from the list. Saved deals are flagged _destroy so
     * they stay in the list and are sent with the flag on submit.
     */
    override fun removedDeal(dealsModel: DealsModel) {
        val indexOf = businessAccountStepFourVM.businessDeals.indexOf(dealsModel)
        if (dealsModel.id == null) {
            businessAccountStepFourVM.businessDeals.removeAt(indexOf)
        } else {
            businessAccountStepFourVM.businessDeals[indexOf]._destroy = true
        }
        adaptorPromoAdaptor.setPromos(businessAccountStepFourVM.businessDeals.filter { it._destroy == false })
        rvPromo.adapter = adaptorPromoAdaptor
    }

    /**
     * Same rule as removedDeal: unsaved events are removed, and saved ones are flagged _destroy.
     */
    override fun removedEvent(eventModel: EventModel) {
        val indexOf = businessAccountStepFourVM.businessEvents.indexOf(eventModel)
        if (eventModel.id == null) {
            businessAccountStepFourVM.businessEvents.removeAt(indexOf)
        } else {
            businessAccountStepFourVM.businessEvents[indexOf]._destroy = true
        }
        adaptorEventAdaptor.setEvents(businessAccountStepFourVM.businessEvents.filter { it._destroy == false })
        rvEvent.adapter = adaptorEventAdaptor
    }

    /**
     * Successful results for REQUEST_CODE_IMAGE, and for 117 when a "typeUri" array is present,
     * are handled here and return early. Every other result, including 117 without the array, goes
     * to the image picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_IMAGE) {
                if (data != null) {
                    val URI = data.data
                    // The content URI is copied into a local file before processing.
                    val file: File = Utilities.createFileFromContentUri(this@BusinessAccountStepFourActivity, URI!!)
                    setImage(file)
                }
                return
            } else if (requestCode == 117) {
                if (data != null && data.getStringArrayExtra("typeUri") != null) {
                    val arry = data.getStringArrayExtra("typeUri")
                    // The second element of the "typeUri" array is used as the image file path.
                    val `is`: String? = arry?.get(1)
                    cameraSelectedImage = `is`
                    setImage(File(cameraSelectedImage!!))
                    return
                }
            }

        }
        imagePicker!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs in lifecycleScope. The image is rotated, named with a timestamp and "_deals.jpg", and
     * written to the picker directory. Files over 2000 KB are scaled and then compressed at
     * quality 100; smaller ones are compressed at quality 80. For example, 3500 KB is scaled,
     * while 1200 KB is only compressed at 80.
     */
    private fun setImage(file: File) {
        lifecycleScope.launch {
            val imagePath1: String = file.absolutePath
            val bitmap = getRotatedImage(imagePath1)
            val fileName: String = System.currentTimeMillis().toString() + "_deals" + ".jpg"
            //Get Image size in KB
            val imagesize: String = getFileSizeInKB(imagePath1).toString()
            val outFile: File
            if (java.lang.Long.valueOf(imagesize) > 2000) {
                val newBitmap = ImageUtils.scaleBitmap(bitmap)
                outFile = ImageUtils.getCompressBitmap(
                    newBitmap,
                    File(ImagePicker.directory(this@BusinessAccountStepFourActivity), fileName),
                    100
                )
            } else {
                outFile = ImageUtils.getCompressBitmap(
                    bitmap,
                    File(ImagePicker.directory(this@BusinessAccountStepFourActivity), fileName),
                    80
                )
            }

            //Generate Dimensions
            val imagePath: String = outFile.getAbsolutePath()
            // Index 0 of the result is stored as the height and index 1 as the width.
            val imageDimens = getImageDimension(imagePath)

            // Each assignment filters the visible deals again and indexes them with
            // SELECTED_IMAGE_POSITION. The chosen deal must have a non-null cover_image.
            businessAccountStepFourVM.businessDeals.filter { it._destroy == false }[SELECTED_IMAGE_POSITION].cover_image!!._destroy =
                false
            businessAccountStepFourVM.businessDeals.filter { it._destroy == false }[SELECTED_IMAGE_POSITION].cover_image!!.image_content_type =
                "image/jpeg"
            businessAccountStepFourVM.businessDeals.filter { it._destroy == false }[SELECTED_IMAGE_POSITION].cover_image!!.image_file_name =
                fileName
            businessAccountStepFourVM.businessDeals.filter { it._destroy == false }[SELECTED_IMAGE_POSITION].cover_image!!.image_file_path =
                imagePath
            businessAccountStepFourVM.businessDeals.filter { it._destroy == false }[SELECTED_IMAGE_POSITION].cover_image!!.image_height =
                imageDimens[0]
            businessAccountStepFourVM.businessDeals.filter { it._destroy == false }[SELECTED_IMAGE_POSITION].cover_image!!.image_width =
                imageDimens[1]
            // The row index matches the adapter's filtered list, which was built from the same
            // visible deals.
            adaptorPromoAdaptor.notifyItemChanged(SELECTED_IMAGE_POSITION)
        }
    }

    /**
     * A new PermissionHelper is created on every call. Returns true when permissions are granted;
     * otherwise it requests them and returns false.
     */
    private fun isPermissionGranted(): Boolean {
        permissionHelper = PermissionHelper.getInstance(this, object : OnPermissionCallback {
            private var hasAskedFor = false
            override fun onPermissionGranted(permissionName: Array<String>) {}
            override fun onPermissionDeclined(permissionName: Array<String>) {
                showAlertDialog(
                    getString(R.string.permission_text),
                    getString(R.string.permission_desc_msg),
                    permissionName
                )
            }

            override fun onPermissionPermanentlyDeclined(permissionName: String) {
                PermissionHelper.showAlertDialog(
                    context,
                    getString(R.string.permission_text),
                    getString(R.string.permission_desc_msg), permissionName
                )
            }

            override fun onPermissionNeedExplanation(permissionName: Array<String>) {
                // hasAskedFor belongs to this callback instance, so the explanation dialog shows
                // at most once per call of isPermissionGranted.
                if (!hasAskedFor) {
                    showAlertDialog(
                        getString(R.string.permission_text),
                        getString(R.string.permission_desc_msg),
                        PermissionHelper.getPermissions()
                    )
                    hasAskedFor = true
                }
            }
        })
        return if (permissionHelper!!
                .isPermissionGranted(PermissionHelper.getPermissions())
        ) {
            true
        } else {
            permissionHelper!!.request(PermissionHelper.getPermissions())
            false
        }
    }

    /**
     * Builds a dialog that cannot be cancelled. listImagesUpload must already be filled, since the
     * bar's max and the "1/n" text use its size.
     */
    private fun uploadProgressDialog() {
        updatedialog = Dialog(this, R.style.WideDialog)
        updatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        updatedialog.setCancelable(false)
        updatedialog.setContentView(R.layout.dialog_upload_progress)
        updatedialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        updatedialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        tvUploadProgress = updatedialog.findViewById<RobotoMediumTextView>(R.id.tvUploadProgress)!!
        uploadProgressbar = updatedialog.findViewById<ProgressBar>(com.obvomex.ObvoMex.Nflpa.R.id.progressbar)!!
        uploadProgressbar.max = listImagesUpload.size
        tvUploadProgress.text = "Uploading file... 1/"+listImagesUpload.size
        updatedialog.show()
    }

    /**
     * Reopens step three with the current account as JSON, then super finishes this activity.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, BusinessAccountStepThreeActivity::class.java).putExtra(
            "BusinessAccount",
            Gson().toJson(businessAccountStepFourVM.businessAccount)))
        super.onBackPressed()
    }

    /**
     * Gives other code access to the picker instance created in init; it is null before init runs.
     */
    fun getGroupImagePicker(): RetailLocatorGroupImagePicker? {
        return imagePicker
    }
}
