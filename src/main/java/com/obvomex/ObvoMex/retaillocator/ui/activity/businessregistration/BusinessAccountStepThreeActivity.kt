/*
 * Runs the third step of business registration, where the user edits amenities, a logo, cover
 * images, a video URL and a video cover image on the BusinessAccountSubmit held in
 * BusinessAccountStepThreeViewModel. The account arrives as JSON in the intent and
 * setBusinessAccountStep3Data puts it on screen. Picked images return through onActivityResult to
 * setImage, which writes a compressed JPEG and records its local path on the matching ImageModel;
 * SELECTED_IMAGE_FOR must be set before each pick so setImage knows the target. On Next, images
 * with a local path are queued and uploaded one at a time, with the uploadedURL observer advancing
 * the queue. After the last upload, submitBusinessAccount sends the step, and the
 * businessAccountSubmitted observer moves to the next screen.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.TextKeyListener
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.enums.ImageTypeEnum
import com.obvomex.ObvoMex.picker.ImagePicker
import com.obvomex.ObvoMex.picker.MultiphotoImagePicker
import com.obvomex.ObvoMex.picker.RetailLocatorGroupImagePicker
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.ImageModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.AmenitiesAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.CoverImageAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.AmenityClickListener
import com.obvomex.ObvoMex.retaillocator.ui.listener.CoverImageClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.BusinessAccountStepThreeViewModel
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.ImageUtils
import com.obvomex.ObvoMex.utils.KeyBoard
import com.obvomex.ObvoMex.utils.getFileSizeInKB
import com.obvomex.ObvoMex.utils.getImageDimension
import com.obvomex.ObvoMex.utils.getRotatedImage
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback
import com.obvomex.ObvoMex.utils.permission.PermissionHelper

import kotlinx.android.synthetic.main.activity_business_account_step_three.*
import kotlinx.coroutines.launch

import java.io.File
import java.util.ArrayList

/**
 * Serves as the focus listener for etVideoUrl and as the callback target for both adapters:
 * AmenitiesAdaptor reports row picks and removals, and CoverImageAdaptor reports cover removal and
 * insertion.
 */
class BusinessAccountStepThreeActivity : RetailLocatorBaseActivity(), View.OnFocusChangeListener,
    AmenityClickListener, CoverImageClickListener {
    /**
     * Owns the edited account, the selected plan, the upload cursor uploadFilePosition and the
     * LiveData streams observed in init.
     */
    private lateinit var businessAccountStepThreeVM: BusinessAccountStepThreeViewModel
    /**
     * Nullable, but it is assigned in init before any click listener or onActivityResult can
     * dereference it with !!.
     */
    private var imagePicker: RetailLocatorGroupImagePicker? = null
    private lateinit var adapterAmenities: AmenitiesAdaptor
    private lateinit var adapterCoverImages: CoverImageAdaptor
    private var permissionHelper: PermissionHelper? = null
    /**
     * Holds an ImageTypeEnum name and is set immediately before every imagePicker.pick call.
     * setImage reads it twice, once for the file suffix and once for the target field, so reading
     * it before any pick throws UninitializedPropertyAccessException.
     */
    private lateinit var SELECTED_IMAGE_FOR: String
    /**
     * Initialized to the activity itself at construction and used for the adapters, Glide and the
     * permission dialog.
     */
    private var context: Context = this
    /**
     * These three are created only in uploadProgressDialog, so uploadedURL must not emit before
     * that method has run.
     */
    private lateinit var updatedialog: Dialog
    private lateinit var tvUploadProgress: RobotoMediumTextView
    private lateinit var uploadProgressbar: ProgressBar
    /**
     * Written by mPickCroppedImageDelegate.onPickImageFile.
     */
    private var mOriginalImagePath: String? = null
    /**
     * Receives the path from request code 117 in onActivityResult or from the cropped-image
     * callback.
     */
    private var cameraSelectedImage: String? = null
    /**
     * onActivityResult treats this request code as a content Uri result and copies the Uri into a
     * file.
     */
    private val REQUEST_CODE_IMAGE = 600

    /**
     * Upload queue that the Next button fills with images that have a local file path. It is
     * indexed by the view model's uploadFilePosition and cleared once the last upload reports
     * back.
     */
    private var listImagesUpload: ArrayList<ImageModel> = ArrayList()

    /**
     * The layout must be set before init and onClick because both use synthetic view references.
     * init must run before onClick because the listeners read the view model that init creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_business_account_step_three)
        init()
        onClick()
    }

    /**
     * Builds the picker, the view model and the adapters, loads the account from the intent,
     * adjusts the screen for the plan, and registers every LiveData observer.
     */
    private fun init() {
        setToolbar(false)
        // With a null key listener the field is read-only until it gains focus; onFocusChange
        // switches editing on and off.
        etVideoUrl.keyListener = null
        etVideoUrl.onFocusChangeListener = this

        // mPickCroppedImageDelegate is declared further down, but it is already initialized here
        // because init runs from onCreate, after construction has finished.
        imagePicker = RetailLocatorGroupImagePicker(
            this.context, mPickCroppedImageDelegate, null
            , MultiphotoImagePicker.forEditDiscussion(this), ArrayList()
        )

        businessAccountStepThreeVM =
            ViewModelProvider(this).get(BusinessAccountStepThreeViewModel::class.java)

        adapterAmenities = AmenitiesAdaptor(context, this, true, false)
        rvAmenities.adapter = adapterAmenities
        adapterCoverImages = CoverImageAdaptor(context, this)
        rlCoverImages.adapter = adapterCoverImages

        // The title logic below dereferences isBusinessSubmitted and is_approved with !!, so the
        // account must carry both flags.
        if (intent.hasExtra("BusinessAccount")) {
            businessAccountStepThreeVM.businessAccount =
                Gson().fromJson(
                    intent.getStringExtra("BusinessAccount"),
                    BusinessAccountSubmit::class.java
                )
            businessAccountStepThreeVM.selectedPlan = Gson().fromJson(
                intent.getStringExtra("PlanItem"),
                PackageListPojo.PackagePlans::class.java
            )
            // This call also inserts the index-0 placeholder into coverImages, which the cover
            // logic elsewhere depends on.
            setBusinessAccountStep3Data(businessAccountStepThreeVM.businessAccount?.business_account)
        }

        // The title is chosen by state. Not yet submitted gives "Create Business Account".
        // Submitted but not approved gives "Edit Submission". Approved gives "Edit Listing", which
        // is reachable only when isBusinessSubmitted is true.
        if (!businessAccountStepThreeVM.businessAccount?.business_account?.isBusinessSubmitted!!) {
            setScreenTitle("Create Business Account")
        } else if (businessAccountStepThreeVM.businessAccount?.business_account?.isBusinessSubmitted!!
            && !businessAccountStepThreeVM.businessAccount?.business_account?.is_approved!!
        ) {
            setScreenTitle("Edit Submission")
        } else if (businessAccountStepThreeVM.businessAccount?.business_account?.is_approved!!) {
            setScreenTitle("Edit Listing")
        }

        // The Free plan hides the amenity and video sections and makes Next the final action,
        // because the businessAccountSubmitted observer sends Free accounts to the confirmation
        // screen instead of step four.
        if (TextUtils.equals(
                businessAccountStepThreeVM.selectedPlan?.packageType,
                "Free"
            )
        ) {
            tvOnsiteAmenity.visibility = View.GONE
            tvAddMore.visibility = View.GONE
            rvAmenities.visibility = View.GONE
            tvAddVideo.visibility = View.GONE
            tvVideoURL.visibility = View.GONE
            etVideoUrl.visibility = View.GONE
            clVideoLogo.visibility = View.GONE
            if (businessAccountStepThreeVM.businessAccount?.business_account?.isBusinessSubmitted!!)
                tvNext.text = "Update"
            else
                tvNext.text = "Submit Business"
        }

        // When the list of amenity ids is empty, a 0 is added so the adapter shows one empty row;
        // 0 stands for an unselected row in selectedPosition. Add More stays hidden until a real
        // amenity is chosen.
        businessAccountStepThreeVM.getAmenities()
        businessAccountStepThreeVM.resultAmenitiesList.observe(this, Observer {
            if (businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.isEmpty()) {
                businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds?.add(0)
                tvAddMore.visibility = View.GONE
            }
            setAmenities()
        })

        // Each emission means that the file at uploadFilePosition has finished uploading. For
        // example, with 3 queued files the first emission sets progress to 1, advances the
        // position to 1, shows "2/3" and starts file 1. The third emission finds 3 < 3 false, so
        // it closes the dialog, clears the queue and submits the step.
        businessAccountStepThreeVM.uploadedURL.observe(this, {
            uploadProgressbar.progress = businessAccountStepThreeVM.uploadFilePosition + 1
            if ((businessAccountStepThreeVM.uploadFilePosition + 1) < listImagesUpload.size) {
                businessAccountStepThreeVM.uploadFilePosition += 1
                tvUploadProgress.text =
                    "Uploading file... ${businessAccountStepThreeVM.uploadFilePosition + 1}/${listImagesUpload.size}"
                businessAccountStepThreeVM.uploadFileOnAws(
                    listImagesUpload[businessAccountStepThreeVM.uploadFilePosition].image_file_path,
                    listImagesUpload[businessAccountStepThreeVM.uploadFilePosition].image_file_name,
                    listImagesUpload[businessAccountStepThreeVM.uploadFilePosition].image_content_type
                )
            } else {
                updatedialog.dismiss()
                listImagesUpload.clear()

                submitBusinessAccount()
            }
        })

        // The server's returned account replaces the local one. A Free plan opens
        // BusinessRegisterConfirmActivity with type "PaymentDone" when the account is not approved
        // and "Approved" when it is. Every other plan goes to step four, carrying the plan and
        // account as JSON.
        businessAccountStepThreeVM.businessAccountSubmitted.observe(
            this, {
                businessAccountStepThreeVM.businessAccount = it
                if (TextUtils.equals(
                        businessAccountStepThreeVM.selectedPlan?.packageType,
                        "Free"
                    )
                ) {
                    if (!it.business_account?.is_approved!!)
                        startActivity(
                            Intent(
                                this,
                                BusinessRegisterConfirmActivity::class.java
                            ).putExtra("type", "PaymentDone")
                        )
                    else
                        startActivity(
                            Intent(
                                this,
                                BusinessRegisterConfirmActivity::class.java
                            ).putExtra("type", "Approved")
                        )
                } else {
                    startActivity(
                        Intent(
                            this,
                            BusinessAccountStepFourActivity::class.java
                        ).putExtra(
                            "PlanItem", Gson().toJson(businessAccountStepThreeVM.selectedPlan)
                        ).putExtra(
                            "BusinessAccount",
                            Gson().toJson(businessAccountStepThreeVM.businessAccount)
                        )
                    )
                }
            })

        businessAccountStepThreeVM.errorMessage.observe(this, {
            showToast(it)
        })

        // Mirrors the view model's loading flag onto the shared progress dialog.
        businessAccountStepThreeVM.loading.observe(this, {
            if (it)
                showProgressDialog()
            else
                dismissProgressDialog1()
        })
    }

    /**
     * Tints the controls with the theme color from AppSession and wires the click handlers.
     * Color.parseColor throws IllegalArgumentException if that setting is not a parsable color.
     */
    private fun onClick() {
        tvAddMore.setTextColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )
        tvAddMore.setOnClickListener {
            // The cap is the account's amenitiesCount, and the empty 0 rows count toward it. Each
            // tap below the cap appends one empty row.
            if (businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.size >= businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesCount!!)
                showToast("You have added maximum amenities allowed.")
            else {
                businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds?.add(0)
                setAmenities()
            }
        }

        ivLogoIcon.setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )
        // When permissions are missing, isPermissionGranted starts a request and returns false, so
        // the tap does nothing and the user has to tap again after granting.
        llLogoImage.setOnClickListener {
            KeyBoard.hide(this)
            if (isPermissionGranted()) {
                SELECTED_IMAGE_FOR = ImageTypeEnum.LOGO.name
                imagePicker!!.resetImagePath()
                imagePicker!!.pick(false)
            }
        }

        ivCoverIcon.setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )
        llCoverLogoImage.setOnClickListener {
            KeyBoard.hide(this)
            if (isPermissionGranted()) {
                SELECTED_IMAGE_FOR = ImageTypeEnum.COVER.name
                imagePicker!!.resetImagePath()
                imagePicker!!.pick(false)
            }
        }

        ivVideoLogoIcon.setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )
        llVideoLogoImage.setOnClickListener {
            KeyBoard.hide(this)
            if (isPermissionGranted()) {
                SELECTED_IMAGE_FOR = ImageTypeEnum.VIDEO_LOGO.name
                imagePicker!!.resetImagePath()
                imagePicker!!.pick(false)
            }
        }

        // A logo with no id has never been saved, so it is replaced by an empty ImageModel, which
        // also drops its local path from the upload queue. A saved logo is kept and flagged
        // _destroy so that it is sent with that flag.
        ivCancelLogo.setOnClickListener {
            llLogoImage.visibility = View.VISIBLE
            ivBusinessLogo.visibility = View.GONE
            ivBusinessLogo.setImageBitmap(null)
            ivCancelLogo.visibility = View.GONE

            if (businessAccountStepThreeVM.businessAccount?.business_account?.logoImage?.id == null) {
                businessAccountStepThreeVM.businessAccount?.business_account?.logoImage =
                    ImageModel()
            } else
                businessAccountStepThreeVM.businessAccount?.business_account?.logoImage?._destroy =
                    true
        }

        // Follows the same rule as the logo: an unsaved cover is reset to a blank model and a
        // saved one is flagged _destroy.
        ivCancelVideoLogo.setOnClickListener {
            llVideoLogoImage.visibility = View.VISIBLE
            ivVideoLogo.visibility = View.GONE
            ivVideoLogo.setImageBitmap(null)
            ivCancelVideoLogo.visibility = View.GONE

            if (businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage?.id == null) {
                businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage =
                    ImageModel()
            } else
                businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage?._destroy =
                    true
        }

        tvNext.setTintColor(
            Color.parseColor(
                AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor
            )
        )
        tvNext.setOnClickListener {
            val videoLogo =
                businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage

            // Validate the video section only when a URL or a kept cover image is present
            if (!TextUtils.isEmpty(etVideoUrl.text)
                || (videoLogo?._destroy == false && (!TextUtils.isEmpty(videoLogo!!.image_url)
                        || !TextUtils.isEmpty(videoLogo!!.image_file_path)))
            ) {
                // Both fields are required together. For example, a URL with no kept cover image
                // gets the cover toast, a cover image with no URL gets the URL toast, and both
                // empty skips the check.
                if (TextUtils.isEmpty(etVideoUrl.text)) {
                    showToast("Please enter video url")
                    return@setOnClickListener
                } else if (videoLogo?._destroy != false || (TextUtils.isEmpty(videoLogo!!.image_url)
                            && TextUtils.isEmpty(videoLogo!!.image_file_path))
                ) {
                    showToast("Please select video cover image.")
                    return@setOnClickListener
                }
            }

            // The queue order is logo, then covers, then video cover, and only entries with a
            // local path are added, meaning newly picked images. The index-0 cover placeholder has
            // no path, so the filter excludes it.
            if (!TextUtils.isEmpty(businessAccountStepThreeVM.businessAccount?.business_account?.logoImage?.image_file_path))
                listImagesUpload.add(businessAccountStepThreeVM.businessAccount?.business_account?.logoImage!!)
            listImagesUpload.addAll(
                businessAccountStepThreeVM.businessAccount?.business_account?.coverImages!!
                    .filter { !TextUtils.isEmpty(it.image_file_path) }
            )
            if (!TextUtils.isEmpty(businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage?.image_file_path))
                listImagesUpload.add(businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage!!)

            // The dialog is created first because the uploadedURL observer updates its progress
            // views. The first upload starts at the view model's current uploadFilePosition, and
            // the observer drives the uploads that follow.
            if (listImagesUpload.size > 0) {
                uploadProgressDialog()
                businessAccountStepThreeVM.uploadFileOnAws(
                    listImagesUpload[businessAccountStepThreeVM.uploadFilePosition].image_file_path,
                    listImagesUpload[businessAccountStepThreeVM.uploadFilePosition].image_file_name,
                    listImagesUpload[businessAccountStepThreeVM.uploadFilePosition].image_content_type
                )
            } else
                submitBusinessAccount()
        }
    }

    /**
     * Called from init and onNewIntent, each time with an account freshly parsed from JSON.
     */
    private fun setBusinessAccountStep3Data(businessAccount: BusinessAccountSubmit.BusinessAccount?) {
        // Clears any _destroy flag so that a kept logo is treated as present.
        businessAccount?.logoImage?._destroy = false
        // The logo is shown only when it has an id and either a remote URL or a local path;
        // otherwise the empty pick tile is shown.
        if (businessAccount?.logoImage?.id == null || (TextUtils.isEmpty(businessAccount.logoImage?.image_url)
                    && TextUtils.isEmpty(businessAccount.logoImage?.image_file_path))
        ) {
            llLogoImage?.visibility = View.VISIBLE
            ivBusinessLogo?.visibility = View.GONE
            ivCancelLogo?.visibility = View.GONE
        } else {
            llLogoImage.visibility = View.GONE
            ivBusinessLogo.visibility = View.VISIBLE
            Glide.with(context).load(businessAccount.logoImage!!.image_url).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBusinessLogo)
            ivCancelLogo.visibility = View.VISIBLE
        }

        // Inserts a placeholder with no id or path at index 0. Because of it, a size above 1 means
        // at least one real cover exists, and the size checks in removedImage and insertImage
        // count it too.
        businessAccount?.coverImages!!.add(0, ImageModel(null, null, null, null, null, null, null, null, false))
        if (businessAccount.coverImages?.size!! > 1) {
            llCoverLogoImage.visibility = View.GONE
            rlCoverImages.visibility = View.VISIBLE
            // Resets every _destroy flag before filtering, so all loaded covers are displayed.
            businessAccount.coverImages!!.forEach { it._destroy = false }
            adapterCoverImages.setCoverImages(businessAccount.coverImages!!.filter { it._destroy == false })
        } else {
            llCoverLogoImage.visibility = View.VISIBLE
            rlCoverImages.visibility = View.GONE
        }


        // The video cover follows the same display rule as the logo above.
        businessAccount.vidoeCoverImage?._destroy = false
        if (businessAccount.vidoeCoverImage?.id == null || (TextUtils.isEmpty(businessAccount.vidoeCoverImage?.image_url)
                    && TextUtils.isEmpty(businessAccount.vidoeCoverImage?.image_file_path))
        ) {
            llVideoLogoImage?.visibility = View.VISIBLE
            ivVideoLogo?.visibility = View.GONE
            ivCancelVideoLogo?.visibility = View.GONE
        } else {
            llVideoLogoImage.visibility = View.GONE
            ivVideoLogo.visibility = View.VISIBLE
            Glide.with(context).load(businessAccount.vidoeCoverImage!!.image_url).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivVideoLogo)
            ivCancelVideoLogo.visibility = View.VISIBLE
        }

        if (!TextUtils.isEmpty(businessAccount.videoUrl))
            etVideoUrl?.setText(businessAccount.videoUrl.toString())
    }

    private fun submitBusinessAccount() {
        // Sends a copy without the index-0 placeholder added in setBusinessAccountStep3Data, so it
        // is not sent as a cover image and stays in the list while this screen is open.
        val coverImagesToSend = ArrayList(
            businessAccountStepThreeVM.businessAccount?.business_account?.coverImages.orEmpty().drop(1)
        )
        val businessAccountSubmit =
            BusinessAccountSubmit.BusinessAccount()
        // The id list is passed as it is, including any 0 rows left unselected.
        businessAccountSubmit.amenitiesIds =
            businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!
        // A new BusinessAccount is filled only with this step's fields rather than reusing the
        // loaded one.
        businessAccountSubmit.businessCoverImagesAttributes =
            coverImagesToSend

        // The logo is attached whenever its model exists, whether it is new, kept or flagged
        // _destroy.
        if (businessAccountStepThreeVM.businessAccount?.business_account?.logoImage != null || businessAccountStepThreeVM.businessAccount?.business_account?.logoImage?.id != null) {
            businessAccountSubmit.businessLogoImageAttributes =
                businessAccountStepThreeVM.businessAccount?.business_account?.logoImage
        }

        if (businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage != null || businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage?.id != null) {
            businessAccountSubmit.businessVideoCoverImageAttributes =
                businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage
        }
        businessAccountSubmit.videoUrl = etVideoUrl.text.toString()
        // The step number sent to the server is 3. On the Free plan the business is also marked
        // submitted, because no step four follows.
        businessAccountSubmit.step = 3
        if (TextUtils.equals(businessAccountStepThreeVM.selectedPlan?.packageType, "Free"))
            businessAccountSubmit.business_submitted = true

        businessAccountStepThreeVM.updateBusinessAccount(
            BusinessAccountSubmit(
                businessAccountSubmit
            )
        )
    }

    /**
     * Gives the adapter the current row ids together with the view model's tempResultAmenitiesList
     * to choose from.
     */
    private fun setAmenities() {
        adapterAmenities.setAmenities(
            businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!,
            businessAccountStepThreeVM.tempResultAmenitiesList
        )
    }

    /**
     * Stores the chosen amenity id in its row, then updates Add More. A single row set to 0 hides
     * it; a single row with an id above 0, or any two or more rows, shows it.
     */
    override fun selectedPosition(position: Int, value: Int) {
        businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!![position] =
            value
        if (businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.size == 1 && value == 0) {
            tvAddMore.visibility = View.GONE
        } else if ((businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.size == 1 && value > 0) || businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.size > 1)
            tvAddMore.visibility = View.VISIBLE
    }

    /**
     * The last remaining row is never removed. It is reset to 0 and Add More is hidden, so at
     * least one row always stays.
     */
    override fun removedPosition(position: Int) {
        if (businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.size != 1) {
            businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!!.removeAt(
                position
            )
        } else {
            tvAddMore.visibility = View.GONE
            businessAccountStepThreeVM.businessAccount?.business_account?.amenitiesIds!![0] = 0
        }

        setAmenities()
    }

    /**
     * A successful 600 result copies the content Uri to a file and returns; data.data!! throws if
     * the result has no Uri. A successful 117 result takes index 1 of the typeUri array as a file
     * path. Every other case, including 117 without that extra, is passed to the picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                if (data != null) {
                    val uri: Uri? = data.data
                    setImage(Utilities.createFileFromContentUri(this, uri!!))
                }
                return
            } else if (requestCode == 117) {
                if (data != null && data.getStringArrayExtra("typeUri") != null) {
                    cameraSelectedImage =
                        data.getStringArrayExtra("typeUri")!![1]
                    setImage(File(cameraSelectedImage!!))
                    return
                }
            }
        }

        imagePicker!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Exposes the picker instance created in init.
     */
    val groupImagePicker: RetailLocatorGroupImagePicker?
        get() = imagePicker

    /**
     * Runs on lifecycleScope, so it is cancelled when the activity is destroyed. The image is
     * rotated, named from the current milliseconds plus a suffix for its type, compressed into the
     * picker directory, and then recorded on the target model.
     */
    private fun setImage(file: File) {
        lifecycleScope.launch {
            val scaledBitmap: Bitmap
            val image = file.absolutePath
            val rotatedImage = image.getRotatedImage()
            val fileSize = image.getFileSizeInKB().toString()
            var unique_id = System.currentTimeMillis().toString()

            // Only the three handled enum names assign fileName. Any other value of
            // SELECTED_IMAGE_FOR would throw when fileName is read below.
            lateinit var fileName: String
            when (SELECTED_IMAGE_FOR) {
                ImageTypeEnum.LOGO.name -> {
                    unique_id = unique_id + "_logo.jpg"
                    fileName = unique_id
                }
                ImageTypeEnum.COVER.name -> {
                    unique_id = unique_id + "_cover.jpg"
                    fileName = unique_id
                }
                ImageTypeEnum.VIDEO_LOGO.name -> {
                    unique_id = unique_id + "_video_cover.jpg"
                    fileName = unique_id
                }
            }

            val finalBitmap: File
            // Files over 2000 KB are scaled and then written at quality 100, while smaller ones
            // are written unscaled at quality 80. For example, a 3500 KB photo is scaled, and a
            // 900 KB photo is only recompressed.
            if (fileSize.toLong() > 2000) {
                scaledBitmap = ImageUtils.scaleBitmap(rotatedImage)
                finalBitmap = ImageUtils.getCompressBitmap(
                    scaledBitmap, File(
                        ImagePicker.directory(this@BusinessAccountStepThreeActivity), fileName
                    ), 100
                )
            } else {
                finalBitmap = ImageUtils.getCompressBitmap(
                    rotatedImage, File(
                        ImagePicker.directory(this@BusinessAccountStepThreeActivity), fileName
                    ), 80
                )
            }

            val fileLocalPath = finalBitmap.absolutePath
            // As the code below assigns them, index 0 is stored as the height and index 1 as the
            // width.
            val imageDimensions: IntArray = fileLocalPath.getImageDimension()

            when (SELECTED_IMAGE_FOR) {
                ImageTypeEnum.LOGO.name -> {
                    llLogoImage?.visibility = View.GONE
                    ivBusinessLogo.visibility = View.VISIBLE
                    Glide.with(context).load(Uri.fromFile(File(fileLocalPath))).dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivBusinessLogo)
                    ivCancelLogo!!.visibility = View.VISIBLE

                    // The let block returns Unit when the model exists, so ?: throws
                    // NullPointerException only when the account has no logo model at all.
                    businessAccountStepThreeVM.businessAccount?.business_account?.logoImage?.let {
                        it._destroy = false
                        it.image_content_type = "image/jpeg"
                        it.image_file_name = fileName
                        it.image_file_path = fileLocalPath
                        it.image_height = imageDimensions[0]
                        it.image_width = imageDimensions[1]
                    } ?: throw NullPointerException()
                }
                ImageTypeEnum.COVER.name -> {
                    llCoverLogoImage!!.visibility = View.GONE
                    rlCoverImages!!.visibility = View.VISIBLE

                    // The new cover is appended after the placeholder with a null id, so
                    // removedImage deletes it from the list instead of flagging it.
                    businessAccountStepThreeVM.businessAccount?.business_account?.coverImages?.add(
                        ImageModel(
                            null,
                            null,
                            imageDimensions[0],
                            imageDimensions[1],
                            fileName,
                            fileLocalPath,
                            "image/jpeg",
                            null,
                            false
                        )
                    )
                    adapterCoverImages.setCoverImages(
                        businessAccountStepThreeVM.businessAccount?.business_account?.coverImages!!.filter { it._destroy == false })
                }
                ImageTypeEnum.VIDEO_LOGO.name -> {
                    llVideoLogoImage!!.visibility = View.GONE
                    ivVideoLogo.visibility = View.VISIBLE
                    Glide.with(context).load(Uri.fromFile(File(fileLocalPath))).dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivVideoLogo)
                    ivCancelVideoLogo!!.visibility = View.VISIBLE

                    // Like the logo branch, this throws when the account has no video cover model.
                    businessAccountStepThreeVM.businessAccount?.business_account?.vidoeCoverImage?.let {
                        it._destroy = false
                        it.image_content_type = "image/jpeg"
                        it.image_file_name = fileName
                        it.image_file_path = fileLocalPath
                        it.image_height = imageDimensions[0]
                        it.image_width = imageDimensions[1]
                    } ?: throw NullPointerException()
                }
            }
        }
    }

    /**
     * Builds a new helper and callback on every call. It returns true only when every permission
     * in PermissionHelper.getPermissions is already granted; otherwise it requests them and
     * returns false.
     */
    private fun isPermissionGranted(): Boolean {
        permissionHelper =
            PermissionHelper.getInstance(this, object : OnPermissionCallback {
                override fun onPermissionGranted(permissionName: Array<String>) {

                }

                // The callback object is rebuilt on every call, so this flag limits the
                // explanation dialog to once per check, not once per screen.
                private var hasAskedFor = false

                override fun onPermissionDeclined(permissionName: Array<String>) {
                    showAlertDialog(
                        getString(R.string.permission_text),
                        getString(R.string.permission_desc_msg),
                        permissionName
                    )
                }

                override fun onPermissionNeedExplanation(permissionName: Array<String>) {
                    if (!hasAskedFor) {
                        showAlertDialog(
                            getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg),
                            PermissionHelper.getPermissions()
                        )
                        hasAskedFor = true
                    }
                }

                override fun onPermissionPermanentlyDeclined(
                    permissionName: String
                ) {
                    PermissionHelper.showAlertDialog(
                        context,
                        getString(R.string.permission_text),
                        getString(
                            R.string.permission_desc_msg
                        ),
                        permissionName
                    )
                }
            })

        if (!permissionHelper!!.isPermissionGranted(PermissionHelper.getPermissions())) {
            permissionHelper!!.request(PermissionHelper.getPermissions())
            return false
        }
        return true
    }

    /**
     * The index comes from indexOf, which compares with ImageModel's equals. A cover that was
     * never saved is removed outright, while a saved one is flagged _destroy so it is still sent.
     */
    override fun removedImage(imageModel: ImageModel) {
        val index =
            businessAccountStepThreeVM.businessAccount?.business_account?.coverImages?.indexOf(
                imageModel
            )
        if (imageModel.id == null) {
            businessAccountStepThreeVM.businessAccount?.business_account?.coverImages?.removeAt(
                index!!
            )
        } else
            businessAccountStepThreeVM.businessAccount?.business_account?.coverImages!![index!!]._destroy =
                true

        // A visible count of 1 means only the placeholder remains, so the empty pick tile replaces
        // the list.
        if (businessAccountStepThreeVM.businessAccount?.business_account?.coverImages?.filter { it._destroy == false }!!.size == 1) {
            llCoverLogoImage?.visibility = View.VISIBLE
            rlCoverImages?.visibility = View.GONE
        }

        adapterCoverImages.setCoverImages(businessAccountStepThreeVM.businessAccount?.business_account?.coverImages!!.filter { it._destroy == false })
    }

    /**
     * The count includes the index-0 placeholder, so the limit of 6 allows at most 5 real cover
     * images.
     */
    override fun insertImage() {
        KeyBoard.hide(this)
        if (businessAccountStepThreeVM.businessAccount?.business_account?.coverImages!!.filter { it._destroy == false }.size >= 6)
            showToast("You have added maximum cover images allowed.")
        else if (isPermissionGranted()) {
            SELECTED_IMAGE_FOR = ImageTypeEnum.COVER.name
            imagePicker!!.resetImagePath()
            imagePicker!!.pick(false)
        }
    }

    /**
     * The dialog cannot be cancelled and stays up until the uploadedURL observer dismisses it. The
     * progress bar's maximum equals the queue size, matching the position + 1 values that the
     * observer sets.
     */
    private fun uploadProgressDialog() {
        updatedialog = Dialog(this, R.style.WideDialog)
        updatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        updatedialog.setCancelable(false)
        updatedialog.setContentView(R.layout.dialog_upload_progress)
        updatedialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        updatedialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tvUploadProgress = updatedialog.findViewById(R.id.tvUploadProgress)!!
        uploadProgressbar = updatedialog.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar)!!
        uploadProgressbar.max = listImagesUpload.size
        tvUploadProgress.text = "Uploading file... 1/${listImagesUpload.size}"

        updatedialog.show()
    }

    /**
     * Picker callback. The original path goes into mOriginalImagePath, the cropped path into
     * cameraSelectedImage, and errors are shown as a warning.
     */
    private val mPickCroppedImageDelegate: OnPickCroppedImageHandler =
        object : OnPickCroppedImageHandler {
            override fun onPickImageFile(imagePath: String) {
                mOriginalImagePath = imagePath
            }

            override fun onPickCroppedImageFile(imagePath: String) {
                cameraSelectedImage = imagePath
                var intent = Intent(context, PhotoEditingActivity::class.java)
                intent.putExtra("imagePath'", cameraSelectedImage)
            }

            override fun onPickError(msg: String) {
                showWarning(msg)
            }
        }

    /**
     * Reloads only the account; selectedPlan keeps the value from onCreate. intent!! throws if the
     * activity is relaunched with no intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!!.hasExtra("BusinessAccount")) {
            businessAccountStepThreeVM.businessAccount =
                Gson().fromJson(
                    intent.getStringExtra("BusinessAccount"),
                    BusinessAccountSubmit::class.java
                )
            setBusinessAccountStep3Data(businessAccountStepThreeVM.businessAccount?.business_account)
        }
    }

    /**
     * Opens step two with the current edited account as JSON, so changes made here carry back, and
     * then lets the default back handling finish this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this@BusinessAccountStepThreeActivity, BusinessAccountStepTwoActivity::class.java)
        intent.putExtra(
            "BusinessAccount",
            Gson().toJson(businessAccountStepThreeVM.businessAccount)
        )
        startActivity(intent)
        super.onBackPressed()
    }

    /**
     * The cast assumes that only EditText views register this listener, and here only etVideoUrl
     * does. Focus makes the field editable, and losing focus makes it read-only again with end
     * ellipsis.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val editText: EditText = v as EditText
        if (hasFocus) {
            editText.setEllipsize(null)
            editText.setKeyListener(
                TextKeyListener(
                    TextKeyListener.Capitalize.NONE,
                    false
                )
            )
        } else {
            editText.setKeyListener(null)
            editText.setEllipsize(TextUtils.TruncateAt.END)
        }
    }
}
