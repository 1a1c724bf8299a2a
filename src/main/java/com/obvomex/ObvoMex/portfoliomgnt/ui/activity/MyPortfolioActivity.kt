/*
 * Hosts the portfolio screen. A tab bar swaps between photo, video and document fragments, and a
 * plus button starts a picker whose results come back through onActivityResult. Each kind of
 * result (camera or gallery images, an edited photo, a video, documents) becomes AttachmentModel
 * entries in selectedAttachmentList. openAttachmentListScreen copies that list into an intent for
 * EditPortfolioActivity under request code 141. Most result paths clear both newImagesAdded and
 * selectedAttachmentList before building a new batch, so each launch carries only that batch. init
 * has to run before onClick, because onClick uses the tabLayout and imagePicker that init sets up;
 * later, sendTabVisibility adds or removes tabs.
 */
package com.obvomex.ObvoMex.portfoliomgnt.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.ui.listener.OnInputListener
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel
import com.obvomex.ObvoMex.picker.ImagePicker
import com.obvomex.ObvoMex.picker.MultiphotoImagePicker
import com.obvomex.ObvoMex.picker.PortfolioGroupImagePicker
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler
import com.obvomex.ObvoMex.portfoliomgnt.ui.fragment.PortfolioDocumentFragment
import com.obvomex.ObvoMex.portfoliomgnt.ui.fragment.PortfolioPhotoFragment
import com.obvomex.ObvoMex.portfoliomgnt.ui.fragment.PortfolioVideoFragment
import com.obvomex.ObvoMex.portfoliomgnt.utils.MyPortfolioType
import com.obvomex.ObvoMex.portfoliomgnt.utils.PrefManager
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity
import com.obvomex.ObvoMex.utils.getFileSizeInKB
import com.obvomex.ObvoMex.utils.ImageUtils
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback
import com.obvomex.ObvoMex.utils.permission.PermissionHelper
import java.io.File
import java.io.Serializable

/**
 * Implements OnInputListener, whose sendTabVisibility callback lets other code show or hide the
 * Videos and Docs tabs.
 */
class MyPortfolioActivity : PortfolioBaseActivity(), OnInputListener {
    /**
     * addSelectedDocument sets this when any document in the current batch is over the size limit.
     * onDocumentSelected resets it at the start of each batch and reads it once at the end, so
     * only one toast appears per batch.
     */
    private var fileExceeded = false
    /**
     * Only assigned by the cropped-image handler's onPickImageFile; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOriginalImagePath: String
    /**
     * Written by onPickTrimVideoFile and read with !! in getVideoPath, so the picker must report a
     * trimmed file before it asks for the path.
     */
    private var mFullVideoPath: String? = null
    private var tabLayout: TabLayout? = null
    var context: Context= this
    /**
     * Becomes true once a list comes back from EditPortfolioActivity (141) or through the 142
     * result. The camera branch uses it to choose which list is checked against the 20-attachment
     * limit.
     */
    var isAttachedModified = false
    private var cameraSelectedImage: String? = null
    /**
     * The list handed to EditPortfolioActivity; replaced by the list that activity returns.
     */
    private val selectedAttachmentList = ArrayList<AttachmentModel>()
    /**
     * Scratch list for the batch being built, which is then copied into selectedAttachmentList.
     */
    private val newImagesAdded = ArrayList<AttachmentModel>()
    val REQUEST_GALLERY_VIDEO = 500
    private var permissionHelper: PermissionHelper? = null
    val REQUEST_CODE_VIDEO_EDITING_BEFORE = 3002
    private val firsttimeselectedAttachmentList = ArrayList<AttachmentModel>()
    private val REQUEST_CODE_VIDEO_EDITING = 3004
    private val REQUEST_CODE_DOC = 600
    private var imagePicker: PortfolioGroupImagePicker? = null
    /**
     * Both come from the "intent_key_hashtag" and "intent_key_overlay_id" extras of video-editing
     * and camera results; the overlay id stays -1 when the extra is missing.
     */
    private var selectedHashTag: String? = null
    private var selectedOverlayID: Int = -1
    /**
     * Each fragment is created once and reused, so switching tabs re-attaches the same instance
     * rather than building a new one.
     */
    private val fragmentPhoto = PortfolioPhotoFragment()
    private val fragmentVideo = PortfolioVideoFragment()
    private val fragmentDoc = PortfolioDocumentFragment()

    fun getGroupImagePicker(): PortfolioGroupImagePicker? {
        return imagePicker
    }

    /**
     * Callbacks the group picker uses for image picks; a cropped image goes straight into the
     * photo editor.
     */
    private val mPickCroppedImageDelegate: OnPickCroppedImageHandler =
        object : OnPickCroppedImageHandler {
            override fun onPickImageFile(imagePath: String) {
                mOriginalImagePath = imagePath
            }

            override fun onPickCroppedImageFile(imagePath: String) {
                cameraSelectedImage = imagePath
                // Request code 8801 brings the edited path back into onActivityResult, which wraps
                // it as a single IMAGE attachment.
                startActivityForResult(Intent(context, PhotoEditingActivity::class.java)
                    .putExtra("imagePath'",cameraSelectedImage), 8801)


            }

            override fun onPickError(msg: String) {
                showWarning(msg)
            }
        }
    /**
     * Callbacks for video picks: the trimmed file path is stored, and getVideoPath hands it back
     * to the picker.
     */
    private val mPickVideoDelegate: OnPickTrimVideoHandler =
        object : OnPickTrimVideoHandler {
            override fun getVideoPath(): String {
                return mFullVideoPath!!
            }

            override fun onPickTrimVideoFile(imagePath: String) {
                mFullVideoPath = imagePath
            }

            override fun onPickError(msg: String) {
                showWarning(msg)
            }

            override fun onPickImageFile(videoPath: String) {

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_portfolio)
        init()
        onClick()

    }

    /**
     * Wires the tabs, the star and leaderboard buttons, and the add button; it relies on init
     * having already set tabLayout and imagePicker.
     */
    private fun onClick() {
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {


            override fun onTabReselected(tab: TabLayout.Tab?) {
                // A reselected tab loads its fragment again, just as a newly selected one does.
                setCurrentTabFragment(tab!!.text.toString())
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                setCurrentTabFragment(tab!!.text.toString())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

        })
        // Color.parseColor throws IllegalArgumentException if the configured theme colour can't be
        // parsed. The selected tab's text and indicator use that colour, and unselected text is
        // white.
        tabLayout!!.setSelectedTabIndicatorColor(Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor))
        tabLayout!!.setTabTextColors(Color.WHITE,Color.parseColor(AppSession.getInstance().obvoMexClient.portfolio_setting.themeColor))

        findViewById<ImageView>(R.id.ivstar).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(
                    Intent(this@MyPortfolioActivity,StarredPortfolioActivity::class.java)
                )
            }


        })

        findViewById<ImageView>(R.id.ivleaderboard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                startActivity(
                    Intent(this@MyPortfolioActivity,PortfolioLeaderboardActivity::class.java)
                )
            }


        })

        findViewById<ImageView>(R.id.ivplus).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {

                // When permission is missing this returns false and sends a request. The grant
                // callback then calls performClick on this same button, so the click runs again
                // with permission in place.
                if (isPermissionGranted(view!!)){
                    // Twenty attachments is the cap; at or above it the picker isn't opened.
                    if (selectedAttachmentList.size >= 20) {
                        showToast(getString(R.string.error_max_files_selected))

                    } else {
                        // The stored image path is cleared first so that a path from an earlier
                        // pick isn't reused.
                        imagePicker!!.resetImagePath()
                        imagePicker!!.pick(false)
                    }

                }

            }


        })
    }

    /**
     * Compares against the exact tab labels used when the tabs are created; any other text leaves
     * the current fragment in place.
     */
    private fun setCurrentTabFragment(tabText: String) {
        if (tabText.equals("Photos")){
            replaceFragment(fragmentPhoto)
        }else if(tabText.equals("Videos")){
            replaceFragment(fragmentVideo)
        }else if(tabText.equals("Docs")){
            replaceFragment(fragmentDoc)
        }
    }

    /**
     * The transaction replaces the content of frame_container and isn't added to the back stack,
     * so Back doesn't step through earlier tabs.
     */
    fun replaceFragment(fragment:Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame_container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * A new PermissionHelper and callback are created on every call, and the field keeps the
     * latest one.
     */
    private fun isPermissionGranted(view : View): Boolean {

        permissionHelper = PermissionHelper.getInstance(this, object : OnPermissionCallback {
            // Because a new callback object is made per call, this flag only stops repeated
            // explanation dialogs within a single request.
            private var hasAskedFor = false

            override fun onPermissionGranted(permissionName: Array<String>) {
                findViewById<ImageView>(R.id.ivplus).performClick()
            }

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

            override fun onPermissionPermanentlyDeclined(permissionName: String) {
                PermissionHelper.showAlertDialog(
                    context, getString(R.string.permission_text),
                    getString(R.string.permission_desc_msg), permissionName
                )
            }
        })
        // Returns true only when every permission in PermissionHelper.getPermissions() is already
        // granted.
        if (!permissionHelper!!.isPermissionGranted(PermissionHelper.getPermissions())) {
            permissionHelper!!.request(PermissionHelper.getPermissions())
            return false
        }
        return true

    }

    private fun init() {
        setToolbar(false)
        setScreenTitle(PrefManager.getUserName().toString() + " " + AppSession.getInstance().obvoMexClient.portfolio_setting.portfolioName)
        setLeaderBoardButtonVisibility()
        // The star button and add button appear only when opened as the user's own portfolio. The
        // add button also needs at least one content type enabled.
        if (PrefManager.fromMyPortfolio()){
            setStarredButtonVisibility()
            if (AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioPhotoEnabled || AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioVideoEnabled ||
                    AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioDocEnabled){

                setAddButtonVisibility()


            }


        }
        tabLayout = findViewById(R.id.tlView)
        // Only the first enabled type gets a tab here, checked in the order photo, video, doc;
        // sendTabVisibility adds the others later. With none enabled, no tab or fragment is set.
        if (AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioPhotoEnabled){
            tabLayout!!.addTab(tabLayout!!.newTab().setText("Photos"), true)
            setCurrentTabFragment("Photos")
        }else if (AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioVideoEnabled){
            tabLayout!!.addTab(tabLayout!!.newTab().setText("Videos"), true)
            setCurrentTabFragment("Videos")

        }else if (AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioDocEnabled){
            tabLayout!!.addTab(tabLayout!!.newTab().setText("Docs"), true)
            setCurrentTabFragment("Docs")

        }

        // The picker gets both delegates and an empty initial list; its own results reach it
        // through the call at the end of onActivityResult.
        imagePicker = PortfolioGroupImagePicker(
            context,
            mPickCroppedImageDelegate,
            mPickVideoDelegate,
            MultiphotoImagePicker.forEditDiscussion(this),
            ArrayList()
        )
    }

    /**
     * Branches on resultCode first and requestCode second. Paths that end in return never reach
     * the imagePicker forwarding at the bottom.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK){
            Log.d("RemoveId"," requestCode "+requestCode +" "+selectedAttachmentList.toString())
            // A video from the gallery or from the pre-editing step is resolved to a file path; an
            // empty path is skipped without any message.
            if (requestCode == REQUEST_GALLERY_VIDEO || requestCode == REQUEST_CODE_VIDEO_EDITING_BEFORE) {
                Log.d("RemoveId"," requestCode 2 "+requestCode +" "+selectedAttachmentList.toString())
                val filePath = ImagePicker.getRealPathFromURI(this,intent!!.data)
                if (!TextUtils.isEmpty(filePath)) {
                    handleVideo(filePath!!)
                }
            } else {
                if (requestCode == REQUEST_CODE_VIDEO_EDITING) {
                    if (intent != null) {
                        selectedHashTag = intent.getStringExtra("intent_key_hashtag")
                        selectedOverlayID = intent.getIntExtra("intent_key_overlay_id", -1)
                        val typeUri = intent.getStringArrayExtra("typeUri")
                        // Index 1 of the "typeUri" array is taken as the video file path. The !!
                        // throws if the extra is missing.
                        handleVideo(typeUri!![1])
                    } else {
                        Toast.makeText(this, getString(R.string.no_video_file_selected), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                if (requestCode == REQUEST_CODE_DOC) {
                    if (intent != null) {
                        onDocumentSelected(intent)
                    } else {
                        Toast.makeText(this, getString(R.string.no_doc_file_selected), Toast.LENGTH_SHORT).show()
                    }
                    return
                }
            }
            // Camera capture: check the attachment limit, then open the photo editor
            if (resultCode == Activity.RESULT_OK && requestCode == 117) {
                // The limit check depends on isAttachedModified. For example, with 20 entries in
                // firsttimeselectedAttachmentList, an unmodified session is refused outright. A
                // modified session is refused only if selectedAttachmentList also holds 20 or
                // more.
                if (intent != null && intent.getStringArrayExtra("typeUri") != null) {
                    if (firsttimeselectedAttachmentList.size >= 20) {
                        if (!isAttachedModified) {
                            showWarningDialog("Please select not more than 20 attachments")
                            return
                        } else {
                            if (selectedAttachmentList.size >= 20){
                                showWarningDialog("Please select not more than 20 attachments")
                                return
                            }
                        }
                    } else {
                        if (selectedAttachmentList.size >= 20) {
                            showWarningDialog("Please select not more than 20 attachments")
                            return
                        }
                    }
                    val uriArray = intent.getStringArrayExtra("typeUri")
                    cameraSelectedImage = uriArray!![1]
                    Log.d("DoubleCheck"," starting photo edit  code "+ requestCode)
                    selectedHashTag = intent.getStringExtra("intent_key_hashtag")
                    selectedOverlayID = intent.getIntExtra("intent_key_overlay_id", -1)
                    val sigIntent = Intent(context, PhotoEditingActivity::class.java)
                    sigIntent.putExtra("imagePath'",cameraSelectedImage)
                    startActivityForResult(sigIntent,8801)
                    return
                }
            }else if (resultCode == Activity.RESULT_OK && requestCode == 8801){
                // Result of the photo editor
                cameraSelectedImage = intent!!.getStringExtra("imagePath'")
                // The size is stored as a string of the KB value from getFileSizeInKB.
                val size = getFileSizeInKB(cameraSelectedImage!!).toString()
                val discussionAttachmentModel = AttachmentModel(cameraSelectedImage!!,
                        null, AttachmentTypeEnum.IMAGE,null,size,cameraSelectedImage!!)
                // Both lists are cleared, so the edited photo is the only attachment sent to
                // EditPortfolioActivity.
                newImagesAdded.clear()
                selectedAttachmentList.clear()
                newImagesAdded.add(discussionAttachmentModel)
                selectedAttachmentList.addAll(newImagesAdded)
                openAttachmentListScreen(MyPortfolioType.IMAGE.getType())
                return
            } else{
                // Result 1011 carries gallery picks under "selected_image_list".
                if (requestCode == 1011) {
                    onGalleryImageSelected(intent!!)
                } else if(requestCode == 141){
                    // Result 141 is EditPortfolioActivity's returned list. It replaces the
                    // selection without reopening any screen, and the !! throws if "image_list" is
                    // missing.
                    isAttachedModified = true
                    newImagesAdded.clear()
                    selectedAttachmentList.clear()
                    selectedAttachmentList.addAll(
                        intent!!.getParcelableArrayListExtra<AttachmentModel>("image_list")!!
                    )

                }
            }
        }else if (resultCode == 3001 || resultCode == 3002 || resultCode == 3003 || resultCode == 3004 || resultCode == 3000){
            // Result codes 3000–3004 go to every fragment currently attached, so the tab fragment
            // that started the request can handle it.
            val fragmentManager = supportFragmentManager
            for (fragment in fragmentManager.fragments) {
                fragment.onActivityResult(requestCode,resultCode,intent)
            }
        }else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result throws away the pending selection.
            newImagesAdded.clear()
            selectedAttachmentList.clear()
        }else if(requestCode == 142){
            // Only reached when the result is neither OK, cancelled, nor 3000–3004. A non-empty
            // "image_url" is appended rather than replacing the list.
            val resultUrl =  intent!!.getStringExtra("image_url")
            if (!TextUtils.isEmpty(resultUrl)){
                val size = getFileSizeInKB(resultUrl!!).toString()
                isAttachedModified = true
                selectedAttachmentList.add(AttachmentModel(resultUrl,
                        null, AttachmentTypeEnum.IMAGE,null,size,null))
            }
        }
        // Runs for every path that didn't return early, including cancelled results, so the picker
        // sees its own request codes.
        imagePicker!!.onActivityResult(requestCode, resultCode, intent)

    }


    /**
     * Builds a thumbnail, saves it as a JPEG, and sends a single VIDEO attachment to the edit
     * screen. On API 28 and above, frame 0 is read with MediaMetadataRetriever, which is released
     * in finally; older versions use ThumbnailUtils at MINI_KIND. A RuntimeException while reading
     * gives a null thumbnail, and then only a toast is shown.
     */
    private fun handleVideo(realPathFromURI: String) {
        val bitmapThumbnail: Bitmap?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val retriever = MediaMetadataRetriever()
            bitmapThumbnail = try {
                retriever.setDataSource(realPathFromURI)
                retriever.getFrameAtIndex(0)
            } catch (e: RuntimeException) {
                null
            } finally {
                retriever.release()
            }
        } else {
            bitmapThumbnail = ThumbnailUtils.createVideoThumbnail(
                realPathFromURI,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
        }


        if (bitmapThumbnail != null) {
            // The file name comes from the current time in milliseconds, so each thumbnail gets a
            // separate file in the picker directory.
            val name = System.currentTimeMillis().toString() + ".jpg"
            val thumbnailImageFile = File(
                ImagePicker.directory(this),
                name
            )
            val imageFileObj = ImageUtils.getCompressBitmap(bitmapThumbnail, thumbnailImageFile, 100)
            val size = getFileSizeInKB(imageFileObj.absolutePath).toString()
            // The first path is the thumbnail JPEG and the second is the source video, unlike
            // image entries, which pass null there.
            val discussionAttachmentModel = AttachmentModel(imageFileObj.absolutePath, realPathFromURI,
                AttachmentTypeEnum.VIDEO,
                null,size,null
            )
            newImagesAdded.clear()
            selectedAttachmentList.clear()
            newImagesAdded.add(
                discussionAttachmentModel
            )
            selectedAttachmentList.addAll(newImagesAdded)
            openAttachmentListScreen(MyPortfolioType.VIDEO.getType())

        } else {
            showToast("Failed to Compress Video , Try to upload from gallery")
        }

    }

    /**
     * A null list is ignored. An empty list clears the selection but opens no screen.
     */
    private fun onGalleryImageSelected(intent: Intent) {
        val arrayList = intent.getStringArrayListExtra("selected_image_list")
        if (arrayList != null){
            newImagesAdded.clear()
            selectedAttachmentList.clear()
            for (imagePath in arrayList){
                val size = getFileSizeInKB(imagePath).toString()
                newImagesAdded.add(
                        AttachmentModel(imagePath, null, AttachmentTypeEnum.IMAGE,null,size,imagePath)
                )
            }
            if (newImagesAdded.size > 0){
                selectedAttachmentList.addAll(newImagesAdded)
                openAttachmentListScreen(MyPortfolioType.IMAGE.getType())
            }
        }
    }

    /**
     * Multiple picks arrive in clipData and a single pick in data. If both are null, the !!
     * throws.
     */
    private fun onDocumentSelected(intent: Intent) {
        newImagesAdded.clear()
        selectedAttachmentList.clear()
        fileExceeded = false
        val clipData = intent.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) {
                val videoItem = clipData.getItemAt(i)
                val videoURI = videoItem.uri
                addSelectedDocument(videoURI)
            }
        } else {
            val uri = intent.data!!

            addSelectedDocument(uri)
        }
        // The warning appears once for the batch even if several files were skipped, and any files
        // within the limit are still sent.
        if (fileExceeded) {
            showToast("The maximum of " + AppSession.getInstance().obvoMexClient.portfolio_setting.max_size_doc
                    + "MB size file could be uploaded.")
        }
        if (newImagesAdded.size > 0) {
            selectedAttachmentList.addAll(newImagesAdded)
            openAttachmentListScreen(MyPortfolioType.DOC.getType())
        }
    }

    /**
     * The KB size is converted with Utils.getSizeInMB and compared to max_size_doc. The local
     * fileExceeded shadows the field, so the model always receives false and only the field
     * records a skipped file.
     */
    private fun addSelectedDocument(uri: Uri) {
        val filePath = Utils.getFilePath(this, uri)!!
        val size = getFileSizeInKB(filePath).toString()
        val doc = Utils.getSizeInMB(size.toLong())
        val fileExceeded =
            doc > AppSession.getInstance().obvoMexClient.portfolio_setting.max_size_doc
        if (!fileExceeded) {
            newImagesAdded.add(
                    AttachmentModel(filePath, null, AttachmentTypeEnum.DOC,null,size,filePath,fileExceeded)
            )
        } else {
            this.fileExceeded = true
        }
    }



    /**
     * A fresh copy of selectedAttachmentList goes into the extra, so later clears of that list
     * don't change imageList. Request code 141 brings the edited list back.
     */
    private fun openAttachmentListScreen(type: String) {
        val imageList: ArrayList<AttachmentModel> = ArrayList<AttachmentModel>()
        imageList.addAll(selectedAttachmentList)
        val intent = Intent(this, EditPortfolioActivity::class.java)
        intent.putExtra("image_list", imageList as Serializable)
        intent.putExtra("content_type", type)
        intent.putExtra("from_edit", false)
        startActivityForResult(intent, 141)
    }

    /**
     * Adding Videos first removes Docs, and Docs is added again after it, which keeps the order
     * Photos, Videos, Docs. For example, with tabs [Photos, Docs] and both flags true, Docs is
     * removed, Videos is appended, then Docs is appended again. A tab is only added if the
     * portfolio setting enables that type.
     */
    override fun sendTabVisibility(isVideoTabVisible: Boolean, isDocTabVisible: Boolean) {
        if (isVideoTabVisible || isDocTabVisible){
            tabLayout!!.setMinimumWidth(0)
            if (isVideoTabVisible){
                if (!isMatching("Videos") && AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioVideoEnabled){
                    removeTab("Docs")
                    tabLayout!!.addTab(tabLayout!!.newTab().setText("Videos"))
                }
            }
            if (isDocTabVisible){
                if (!isMatching("Docs") && AppSession.getInstance().obvoMexClient.portfolio_setting.isPortfolioDocEnabled)
                    tabLayout!!.addTab(tabLayout!!.newTab().setText("Docs"))
            }
        }
        // A false flag removes that tab whatever the settings are.
        if (!isVideoTabVisible){
            removeTab("Videos")
        }
        if (!isDocTabVisible){
            removeTab("Docs")
        }

    }

    /**
     * Checks every tab with no early exit. A tab with no text compares as the string "null".
     */
    private fun isMatching(tab: String): Boolean {
        var isMatching = false
        for (i in 0 until tabLayout!!.getTabCount()) {
            if (tabLayout!!.getTabAt(i)?.text.toString() == tab) {
                isMatching = true
            }
        }
        return isMatching
    }

    /**
     * Removes only the first tab whose text matches; if none matches, nothing changes.
     */
    private fun removeTab(tab: String) {
        var indexToRemove = -1
        for (i in 0 until tabLayout!!.getTabCount()) {
            if (tabLayout!!.getTabAt(i)?.text.toString() == tab) {
                indexToRemove = i
                break
            }
        }
        if (indexToRemove != -1) {
            tabLayout!!.removeTabAt(indexToRemove)
        }
    }


}
