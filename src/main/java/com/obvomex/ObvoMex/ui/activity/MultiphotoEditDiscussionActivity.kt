/*
 * Lets the signed-in user edit an existing forum post: its text, its image attachments and at most
 * one video. The post's existing uploads are loaded into three lists: the untouched originals, a
 * picked list, and a working list that is shown in the previews and is what gets posted. The
 * picker, gallery, photo editor and attachment-list screen all report back through
 * onActivityResult, which changes those lists and reopens the list screen. On Post, the ids of
 * removed originals are gathered and new local files are compressed and uploaded to AWS. Each
 * upload completion, arriving as a broadcast or a video callback, adds one entry until every new
 * file is counted; then the post text is updated, then the attachment list is sent, and the
 * updated group is returned as the activity result.
 */
package com.obvomex.ObvoMex.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.Overlays
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.MultiPhotoUploadImagesRequest
import com.obvomex.ObvoMex.api.model.MultiPhotoUploadImagesRequest.Image
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.response.Group
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.enums.AttachmentTypeEnum
import com.obvomex.ObvoMex.imagepicker.activity.ImageEditActivity
import com.obvomex.ObvoMex.imagepicker.activity.ImageListActivity
import com.obvomex.ObvoMex.imagepicker.model.AttachmentModel
import com.obvomex.ObvoMex.listeners.VideoUploadListener
import com.obvomex.ObvoMex.picker.ImagePicker
import com.obvomex.ObvoMex.picker.MultiphotoGroupImagePicker
import com.obvomex.ObvoMex.picker.MultiphotoImagePicker
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler
import com.obvomex.ObvoMex.picker.core.OnPickImageHandler
import com.obvomex.ObvoMex.picker.core.OnPickTrimVideoHandler
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment
import com.obvomex.ObvoMex.ui.fragment.forum.NewDiscussionFragment
import com.obvomex.ObvoMex.ui.widget.IconImageWidget
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.socialview.MentionViewHelper
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.AwsVideoUploadHandler
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.ImageHelper
import com.obvomex.ObvoMex.utils.ImageUtils
import com.obvomex.ObvoMex.utils.KeyBoard
import com.obvomex.ObvoMex.utils.MultiphotoAWSImageManager
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.utils.getAllRemovedImages
import com.obvomex.ObvoMex.utils.getFileSize
import com.obvomex.ObvoMex.utils.getFileSizeInKB
import com.obvomex.ObvoMex.utils.getImageDimension
import com.obvomex.ObvoMex.utils.getRotatedImage
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback
import com.obvomex.ObvoMex.utils.permission.PermissionHelper
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Handles its own clicks for Post, the attachment button and the preview container; the close icon
 * gets its own listener in initializeview.
 */
class MultiphotoEditDiscussionActivity : AppCompatActivity(), View.OnClickListener {


    /**
     * Set from the successful text-update response in updatepostlistner; updatePost copies the
     * attachment response's uploads into it and returns it as the result bundle.
     */
    var postUpdatedGroup: Group? = null
    /**
     * Path of the image most recently passed to or returned from PhotoEditingActivity; the same
     * "imagePath'" extra key is used in both directions.
     */
    private var cameraSelectedImage: String? = null
    /**
     * The post being edited, unpacked from the GROUP bundle in onCreate; onClick, updateGroupPost
     * and updatePost dereference it with !!, so the screen depends on that extra being present.
     */
    private var editedGroup: Group? = null
    /**
     * Becomes true only when the GROUP extra is found; the upload callbacks check it before
     * flagging the group as having a photo or video.
     */
    private var isEditing = false
    private var ivUserPicture: ImageView? = null
    private var tvUserName: TextView? = null
    private var ivClose: ImageView? = null
    private var ivAttachment: ImageView? = null
    internal var char_limit: TextView? = null
    private var mentionViewHelper: MentionViewHelper? = null
    /**
     * The five preview widgets in layout order; setImageInViews fills at most this many and
     * summarises the rest in the count overlay.
     */
    private var discussionImagesList: ArrayList<IconImageWidget>? = null
    private var tvImageCountOverlay: TextView? = null
    internal var tvPost: TextView? = null
    internal var etDiscussionText: EditText? = null
    private var tvUserLevel: TextView? = null
    private var tvVerified: TextView? = null
    private var iVipIcon: ImageView? = null
    lateinit var group_filterView: RelativeLayout
    private var ivVerfied: ImageView? = null
    private var checkBox_facebook: CheckBox? = null
    private var checkBox_twitter: CheckBox? = null
    private var llSocialShare: LinearLayout? = null
    private var progressParentView: View? = null
    private var progressBar: ProgressBar? = null
    private var tvProgressMessage: TextView? = null
    /**
     * Created in onCreate with the working attachment list, so the picker sees the same list
     * object this activity edits.
     */
    private var imagePicker: MultiphotoGroupImagePicker? = null

    /**
     * Filled when a video upload finishes; it is sent with the attachment request, and while a
     * video is in the batch, completion waits for it to be non-null.
     */
    var videoUpload: MultiPhotoUploadImagesRequest.Video? = null

    /**
     * Attachments as picked, with the original uploads first; cleared and replaced whenever the
     * attachment-list screen returns.
     */
    private val selectedAttachmentList = ArrayList<AttachmentModel>()

    /**
     * The post's uploads as loaded in onCreate; nothing here adds to it afterwards.
     * getAllRemovedItemsIDS compares it with the working list, and its size drives the 20-item
     * checks until isAttachedModified is set.
     */
    private val firsttimeselectedAttachmentList = ArrayList<AttachmentModel>()
    /**
     * Scratch list: it holds the batch just picked, so a cancel can undo it, and in receiveGroup
     * it is rebuilt as the local files to upload; progress text and the completion count both use
     * its size.
     */
    private val newImagesAdded = ArrayList<AttachmentModel>()
    /**
     * Local (id-less) items that existed before the latest gallery return, used to find which of
     * them the user unticked.
     */
    private var newImagesAddedFromGallery: List<AttachmentModel> = ArrayList()
    /**
     * Working attachment list: shown in the previews, sent to the list screen, and walked by
     * updatePost to build the final request.
     */
    private val modifiedAttachmentList = ArrayList<AttachmentModel>()


    var cameraImagePathUri: Uri? = null
    var galleryImageUri: Uri? = null
    var cameraVideoPathUri: Uri? = null
    var galleryVideoUri: Uri? = null
    var context: Context = this
    private val TAG = NewDiscussionFragment::class.java.simpleName
    private val TAG_PUT_WALL_MESSAGE = "new_discussion_new_wall_message"


    /**
     * Set once the list screen or editor has returned a list; from then on the 20-item check uses
     * the working list instead of the originals.
     */
    var isAttachedModified: Boolean = false

    /**
     * Used only in the counter text, as "length/2000".
     */
    internal val MAX_CHAR_COUNT_FOR_FORUM_POST = 2000
    /**
     * Limits the attachment button; the checks in onActivityResult use the literal 20 instead.
     */
    val MAX_IMAGE_ATTACHMENT_COUNT = 20


    val EXTRA_FAN_WALL_POST = "newdiscussion_fanwall_post"
    val EXTRA_FAN_WALL_POST_DURATION = "newdiscussion_fanwall_post_duration"
    val EXTRA_USER_SWAG_ID = "newdisccusion_fanwall_user_swag_id"
    val EXTRA_USER_COIN_BALANCE = "newdiscussion_fanwall_coin_balance"
    val EXTRA_FAN_WALL_POST_COIN_AMOUNT = "newdiscussion_fanwall_coin_amount"

    val EXTRA_SELECTED_GROUP_ITEM = "extra_selected_group_item"

    private var isImage: Boolean = false
    var isVideo: Boolean = false
    private var mFullImagePath: String? = null
    private var mOriginalImagePath: String? = null
    private var mFullVideoPath: String? = null

    private val STATE_FULL_IMAGE_PATH = "fullImagePath"
    private val STATE_ORIGINAL_IMAGE_PATH = "originalImagePath"


    /**
     * -1L means no forum group id is sent with the update.
     */
    private var selectedGroup = -1L

    private var mProgressDialogFragment: ProgressDialogFragment? = null

    var mTwitterAuthClient: TwitterAuthClient? = null

    var isImageEdited = false
        private set
    private val REQUEST_CODE_PHOTO_EDITING = 1004


    private val REQUEST_CODE_VIDEO_EDITING = 3004

    var character_limit_message_show = false

    /**
     * Told (null, true) when the video upload fails: like a failed picture upload, it closes the
     * upload dialog and the screen with a toast.
     */
    private var mDelegate: NewDiscussionFragment.NewDiscussionDelegate? = NewDiscussionFragment.NewDiscussionDelegate { _, _ ->
        updatedialog.dismiss()
        Toast.makeText(this, "Failed to Upload", Toast.LENGTH_LONG).show()
        finish()
    }
    var check_all_are_attached: Boolean = false
    var isVideoAttachedd: Boolean = false

    val REQUEST_CODE_TWITTER_POST = 140
    val RQ_IMAGE_EDIT = 141
    val RQ_CAMERA_IMAGE_EDIT = 142

    val REQUEST_GALLERY_VIDEO = 500
    val REQUEST_CODE_VIDEO_EDITING_BEFORE = 3002

    internal val uiHandler = Handler(Looper.getMainLooper())
    private var selectedOverlayID = -1
    private var selectedHashTag: String? = null

    /**
     * Holds the edited group's id once receiveGroup starts.
     */
    var temp_Group_ID = ""

    /**
     * Server ids of original uploads that are no longer in the working list; sent as the
     * remove-image ids in updateGroupPost.
     */
    val removedIds = HashSet<Int>()
    /**
     * File names already recorded by a finished batch; subtracted from the entry count so that
     * those entries are not counted twice toward completion.
     */
    val newImagesAddedinModified = HashSet<String>()

    /**
     * Millisecond timestamp taken for each video in receiveGroup and reused in
     * upload_multiple_images_to_server to rebuild the thumbnail name, so it must be set before any
     * video completion arrives.
     */
    lateinit var randomvideoString: String


    /**
     * Maps each newly added image path to a flag: false when added, all set to true once a batch
     * completes; cleared on cancel and when the list screen returns.
     */
    val newImagesAddedHashMAp = HashMap<String, Boolean>()

    /**
     * Entries gathered from upload completions; it is separate from the local list of the same
     * name that updatePost builds.
     */
    var listOfimagestoupload = ArrayList<MultiPhotoUploadImagesRequest.Image>()

    /**
     * Created in uploadProgressDialog; any access before that throws, because it is lateinit.
     */
    lateinit var updatedialog: Dialog
    lateinit var tvUploadProgress: RobotoMediumTextView
    lateinit var uploadProgressbar: ProgressBar
    /**
     * Guard so that the completion step in upload_multiple_images_to_server runs once per post
     * attempt; showProgressDialog clears it.
     */
    var uploading_progress = false;
    /**
     * One-based count of files reported done, used for the upload dialog's bar and text.
     */
    var fileInProgress = 1;
    /**
     * The edited image comes back under RQ_CAMERA_IMAGE_EDIT and is handled in the branch for
     * results that are neither OK nor cancelled.
     */
    private fun openImageEditActivity(imagePath: String) {
        val intent = Intent(context, ImageEditActivity::class.java)
        intent.putExtra("image_url", imagePath)
        startActivityForResult(intent, RQ_CAMERA_IMAGE_EDIT)
    }

    /**
     * Views are looked up first, because the rest of setup writes to them; only when the GROUP
     * extra exists does the screen switch to edit mode and load the post's text and uploads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_discussion_activity)
        initializeview()
        // extras is dereferenced with !!, so starting this activity with no extras at all throws
        // here.
        if (intent?.extras!!.containsKey(NewDiscussionActivity.GROUP)) {
            editedGroup = ConversionHelper.objectFromBundle(intent?.extras!!.getBundle(NewDiscussionActivity.GROUP)) as Group?
            isEditing = true
            // The social-share row and the group filter are hidden in edit mode.
            llSocialShare!!.visibility = View.GONE
            group_filterView.visibility = View.GONE
            var imgUrl = AppSession.getInstance().getMainUser().getThumbImgUrl()
            AppUtils.loadThumbnailImage(ivUserPicture, imgUrl, AppSession.getInstance().mainUser.imgFullUrl, true, false)
            tvUserName!!.text = AppSession.getInstance().getMainUser().displayName
            tvPost!!.setTextColor(AppUtils.getObvomexPrimaryColorCms(this))
            tvUserLevel!!.setTextColor(AppUtils.getObvomexPrimaryColorCms(this))
            ivAttachment!!.visibility = View.VISIBLE

            // Loads actual_name into the mention helper, and seeds the counter from the length of
            // name.
            if (editedGroup!!.name != null) {
                mentionViewHelper!!.text = editedGroup!!.actual_name
                etDiscussionText!!.setEnabled(true)
                char_limit!!.setText(editedGroup!!.getName().length.toString() + '/' + MAX_CHAR_COUNT_FOR_FORUM_POST)
            }
        }
        // Keeps the counter in step with every edit after the initial text is set.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Shows the current length against the post limit
            override fun afterTextChanged(s: Editable?) {
                char_limit!!.setText((s?.length ?: 0).toString() + '/' + MAX_CHAR_COUNT_FOR_FORUM_POST)
            }
        }
        etDiscussionText!!.addTextChangedListener(textWatcher)
        // Lower-cased so that it matches the metal level names tested below.
        val level = AppSession.getInstance().mainUser.level.toLowerCase()
        val obvomexPointSubscription = AppSession.getInstance().mainUser.displayLevel
        var levelText = AppUtils.getSupporterLevelDisplay(level, obvomexPointSubscription)
        var vipText = ""
        // For VIP users the label is the subscription program name, with "VIP" used when that name
        // is blank; the small icon is shown only when an icon URL is set.
        if (AppSession.getInstance().mainUser.isObvoMexVip) {
            val subscription_controls = AppSession.getInstance().obvoMexClient.subscription_controls
            vipText = subscription_controls.subscription_program_name
            if (StringUtils.isBlank(vipText)) {
                vipText = "VIP"
            }
            if (!StringUtils.isBlank(subscription_controls.subscription_small_icon)) {
                iVipIcon!!.visibility = View.VISIBLE
                ImageHelper.displayDefaultImage(subscription_controls.subscription_small_icon, iVipIcon)
            }

        } else {
            iVipIcon!!.visibility = View.GONE
        }
        // For metal levels the VIP label is put in front: a level text of "Gold" and a VIP label
        // of "VIP" give "VIP - Gold", and a blank level text gives "VIP" alone.
        if (level == "platinum" || level == "gold" || level == "silver" ||
                level == "bronze") {
            levelText = if (StringUtils.isBlank(levelText)) vipText else "$vipText - $levelText"
        }
        // With no VIP label, the first two characters of the " - " separator put before a metal
        // level are dropped before it is shown.
        if (!StringUtils.isBlank(levelText) && levelText.startsWith(" - ")) {
            levelText = levelText.substring(2)
        }

        tvUserLevel!!.text = levelText
        val mainuser = AppSession.getInstance().mainUser

        // The condition works out to: a user exists and is verified, tagged or validated. Such
        // users get the verified icon in the brand colour instead of the level text, and the text
        // label only when verified or tagged.
        if (mainuser != null && (mainuser != null && (mainuser.isVarifieduser || mainuser.isTaggedUser)) || (mainuser != null && mainuser.isValidatedUser)) {
            if ((mainuser.isVarifieduser || mainuser.isTaggedUser)) {
                tvVerified!!.text = mainuser.getVerified_user_label(this)
                tvVerified!!.visibility = View.VISIBLE
                tvVerified!!.setTextColor(AppUtils.getObvomexPrimaryColorCms(this))
            } else {
                tvVerified!!.visibility = View.GONE
            }
            AppUtils.setVerifiedDrawable(this, mainuser.getVerified_user_icon(), ivVerfied)
            ivVerfied!!.visibility = View.VISIBLE
            tvUserLevel!!.visibility = View.GONE
            ivVerfied!!.setColorFilter(AppUtils.getObvomexPrimaryColorCms(this))
            iVipIcon!!.visibility = View.GONE
        } else {
            ivVerfied!!.visibility = View.GONE
            tvVerified!!.visibility = View.GONE
            tvUserLevel!!.visibility = View.VISIBLE
        }

        // The picker is handed the working list itself, so its own result handling can change the
        // same attachments.
        imagePicker = MultiphotoGroupImagePicker(context, mPickCroppedImageDelegate, mPickVideoDelegate, MultiphotoImagePicker.forEditDiscussion(this), modifiedAttachmentList)
        if (editedGroup != null) {
            // Each existing upload becomes one model object that is shared by the picked, working
            // and original lists; the shared object is what lets getAllRemovedItemsIDS find it
            // again with contains.
            if (editedGroup?.getUploads() != null) {
                for (attachmentData in editedGroup?.getUploads()!!) {
                    var filesize = getFileSize(attachmentData.img_url).toString()
                    // The server marks images with the string "false" in video_thumbnail; anything
                    // else is treated as a video whose video_url is kept alongside the thumbnail
                    // URL.
                    if (attachmentData.video_thumbnail == "false") {
                        val model = AttachmentModel(attachmentData.getImg_url(), null, AttachmentTypeEnum.IMAGE, attachmentData.id, filesize, null)
                        selectedAttachmentList.add(model)
                        modifiedAttachmentList.add(model)
                        firsttimeselectedAttachmentList.add(model)
                    } else {
                        val model = AttachmentModel(attachmentData.getImg_url(), attachmentData.video_url, AttachmentTypeEnum.VIDEO, attachmentData.id, filesize, null)
                        selectedAttachmentList.add(model)
                        modifiedAttachmentList.add(model)
                        firsttimeselectedAttachmentList.add(model)
                    }
                }
                // Only runs when there are uploads, so a post without attachments leaves the
                // preview row as the layout defines it.
                setImageInViews(selectedAttachmentList)
            }
        }
    }

    fun getGroupImagePicker(): MultiphotoGroupImagePicker? {
        return imagePicker
    }

    /**
     * True as soon as any working attachment is a video; the log line is only a trace.
     */
    fun checkifnewmodifiedattachemnetcontainsvideo(): Boolean {
        if (modifiedAttachmentList.size > 0) {
            for (modiedatttachment in modifiedAttachmentList) {
                if (modiedatttachment.attachmentType == AttachmentTypeEnum.VIDEO) {
                    Log.d("RemoveId", "checkifattachmentremoved id euqal  : " + modiedatttachment.id)
                    return true
                }

            }
        }
        return false
    }


    /**
     * Decides whether a new video would be a second one. It finds the first video in the picked
     * list: if the working list is empty, the answer is yes; if that video's id is still in the
     * working list, yes; otherwise it depends on whether the working list holds any video. With no
     * picked items at all, only the working list is checked.
     */
    private fun checkifvideoisalreadyattached(): Boolean {
        if (selectedAttachmentList.size > 0) {
            for (row in selectedAttachmentList.indices) {
                if (selectedAttachmentList.get(row).attachmentType == AttachmentTypeEnum.VIDEO) {
                    if (modifiedAttachmentList.size > 0) {
                        var ischecke: Boolean = checkifattachmentremoved(selectedAttachmentList.get(row))
                        if (ischecke) {
                            return true
                        } else {
                            if (checkifnewmodifiedattachemnetcontainsvideo()) {
                                return true
                            } else {
                                return false
                            }
                        }
                    } else {
                        return true
                    }

                }
            }
        } else {
            if (modifiedAttachmentList.size > 0) {
                if (checkifnewmodifiedattachemnetcontainsvideo()) {
                    return true
                } else {
                    return false
                }
            }
        }
        return false
    }


    /**
     * Routes every returned result: video picks, camera and gallery images, the editor and the
     * list screen. Several branches return early and so skip the picker's own handling at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The keyboard is re-shown after every returned result, whatever its code.
        KeyBoard.show(this);
        if (resultCode == RESULT_OK) {
            Log.d("RemoveId", " requestCode " + requestCode + " " + modifiedAttachmentList.toString())

            // A gallery video and a video coming back from pre-editing share the same steps: the
            // 20-attachment limit, then the one-video rule, then handleVideo.
            if (requestCode == REQUEST_GALLERY_VIDEO || requestCode == REQUEST_CODE_VIDEO_EDITING_BEFORE) {
                Log.d("RemoveId", " requestCode 2 " + requestCode + " " + modifiedAttachmentList.toString())

                // data is dereferenced with !!, so an OK result without an intent throws here.
                val picturePath = ImagePicker.getRealPathFromURI(this, data!!.data)
                if (requestCode == REQUEST_GALLERY_VIDEO) {

                    if (!TextUtils.isEmpty(picturePath)) {
                        // Both overlay branches apply the same limit and one-video checks before
                        // handleVideo.
                        if (Overlays.getOverlaysForVideo().size == 0) {

                            // Limit rule: with 20 originals, a pick is refused until the list
                            // screen has returned and the working list is below 20; with fewer
                            // originals, only the working list counts. For example, 20 originals
                            // trimmed to 19 on the list screen accept one more pick, while 5
                            // originals grown to 20 refuse it.
                            if (firsttimeselectedAttachmentList.size >= 20) {

                                if (!isAttachedModified) {
                                    showWarningDialog("Please select not more  than 20 attachments")
                                    return

                                } else if (isAttachedModified && modifiedAttachmentList.size >= 20) {
                                    showWarningDialog("Please select not more  than 20 attachments")
                                    return

                                }
                            } else if (modifiedAttachmentList.size >= 20) {
                                showWarningDialog("Please select not more  than 20 attachments")
                                return
                            }

                            if (checkifvideoisalreadyattached()) {
                                showWarningDialog("One Video is Already Attached")


                            } else {
                                handleVideo(picturePath)
                            }




                        } else {

                            if (firsttimeselectedAttachmentList.size >= 20) {

                                if (!isAttachedModified) {
                                    showWarningDialog("Please select not more  than 20 attachments")
                                    return

                                } else if (isAttachedModified && modifiedAttachmentList.size >= 20) {
                                    showWarningDialog("Please select not more  than 20 attachments")
                                    return

                                }
                            } else if (modifiedAttachmentList.size >= 20) {
                                showWarningDialog("Please select not more  than 20 attachments")
                                return
                            }

                            if (checkifvideoisalreadyattached()) {
                                showWarningDialog("One Video is Already Attached")


                            } else {
                                handleVideo(picturePath)
                            }

                        }

                    }
                } else {

                    // A count above 19 is the same 20-item test as in the gallery branch.
                    if (firsttimeselectedAttachmentList.size > 19) {

                        if (!isAttachedModified) {
                            showWarningDialog("Please select not more  than 20 attachments")
                            return

                        } else if (isAttachedModified && modifiedAttachmentList.size >= 20) {
                            showWarningDialog("Please select not more  than 20 attachments")
                            return

                        }
                    } else if (modifiedAttachmentList.size >= 20) {
                        showWarningDialog("Please select not more  than 20 attachments")
                        return
                    }

                    if (checkifvideoisalreadyattached()) {
                        showWarningDialog("One Video is Already Attached")


                    } else {
                        handleVideo(picturePath)
                    }

                }
            }
            // The editor returns a path array; index 1 is taken as the edited video path, and a
            // missing intent only shows a toast. This branch always returns early.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIDEO_EDITING) {

                if (data != null) {
                    selectedHashTag = data.getStringExtra("intent_key_hashtag")
                    selectedOverlayID = data.getIntExtra("intent_key_overlay_id", -1)
                    val typeuri = data.getStringArrayExtra("typeUri")
                    val resultPath = typeuri!![1]
                    handleVideo(resultPath)
                } else {
                    Toast.makeText(this@MultiphotoEditDiscussionActivity, getString(R.string.no_video_file_selected), Toast.LENGTH_SHORT).show()
                }
                return
            }

            // For request 117 the limit is checked, and the returned image is then sent to
            // PhotoEditingActivity; its result comes back as 8801.
            if (resultCode == RESULT_OK && requestCode == 117 && data != null && data.getStringArrayExtra("typeUri") != null) {

                if (firsttimeselectedAttachmentList.size >= 20) {
                    if (!isAttachedModified) {
                        showWarningDialog("Please select not more  than 20 attachments")
                        return

                    } else if (isAttachedModified && modifiedAttachmentList.size >= 20) {
                        showWarningDialog("Please select not more  than 20 attachments")
                        return

                    }
                } else if (modifiedAttachmentList.size >= 20) {
                    showWarningDialog("Please select not more  than 20 attachments")
                    return
                }

                val typeuri = data.getStringArrayExtra("typeUri")
                cameraSelectedImage = typeuri!![1]
                Log.d("DoubleCheck", " starting photo edit  code " + requestCode)
                selectedHashTag = data!!.getStringExtra("intent_key_hashtag")
                selectedOverlayID = data.getIntExtra("intent_key_overlay_id", -1)
                val intent = Intent(this, PhotoEditingActivity::class.java)
                // The extra key ends in an apostrophe, and the 8801 branch reads it back with
                // exactly the same key.
                intent.putExtra("imagePath'", cameraSelectedImage)
                startActivityForResult(intent, 8801)
                return

            } else if (resultCode == Activity.RESULT_OK && requestCode == 8801) {


                // The edited image becomes the only entry of the new batch, so a later cancel
                // removes just this image; it is added to both lists and the list screen opens for
                // review.
                cameraSelectedImage = data!!.getStringExtra("imagePath'")

                val filesize = getFileSize(cameraSelectedImage!!)
                newImagesAdded.clear()
                newImagesAdded.add(AttachmentModel(cameraSelectedImage!!, null, AttachmentTypeEnum.IMAGE, null, filesize, null))

                newImagesAddedHashMAp.put(cameraSelectedImage!!, false)

                selectedAttachmentList.addAll(newImagesAdded)
                modifiedAttachmentList.addAll(newImagesAdded)
                refreshview()
                setImageInViews(modifiedAttachmentList)
                openAttachmentListScreen()
                return

            } else if (requestCode == 1011) {

                // Gallery multi-select result; onGalleryImageSelectedNew merges the returned
                // selection.
                onGalleryImageSelectedNew(data!!)

            } else if (requestCode == RQ_IMAGE_EDIT) {
                // The list screen's list is authoritative: the picked and working lists are
                // replaced with it and the pending-batch records are cleared, so a later cancel
                // has nothing to undo.
                isAttachedModified = true
                newImagesAddedHashMAp.clear()
                newImagesAdded.clear()
                selectedAttachmentList.clear()
                val intList = data!!.getParcelableArrayListExtra<AttachmentModel>("image_list")

                selectedAttachmentList.addAll(intList!!)
                modifiedAttachmentList.clear()
                modifiedAttachmentList.addAll(data.getParcelableArrayListExtra<AttachmentModel>("image_list")!!)

                refreshview()
                setImageInViews(modifiedAttachmentList)
            }
        } else if (resultCode == RESULT_CANCELED) {

            // A cancel undoes the last batch by matching imageUrl in both lists. For example, a
            // video added by handleVideo and then cancelled on the list screen is taken out of the
            // picked and working lists.
            for (item in newImagesAdded) {

                var selectedAttcahmentSelected = selectedAttachmentList.find { it.imageUrl == item.imageUrl }
                if (selectedAttcahmentSelected != null) {
                    selectedAttachmentList.remove(selectedAttcahmentSelected)
                }
            }
            for (item in newImagesAdded) {

                var modifiedattachmentremove = modifiedAttachmentList.find { it.imageUrl == item.imageUrl }

                if (modifiedattachmentremove != null) {
                    modifiedAttachmentList.remove(modifiedattachmentremove)
                }
            }
            newImagesAddedHashMAp.clear()
            newImagesAdded.clear()
            refreshview()
            setImageInViews(modifiedAttachmentList)
        } else {
            // Results that are neither OK nor cancelled only matter for ImageEditActivity, which
            // returns its edited path here.
            if (requestCode == RQ_CAMERA_IMAGE_EDIT) {
                val imagePath = data!!.getStringExtra("image_url")
                if (!TextUtils.isEmpty(imagePath)) {
                    val filesize = getFileSize(imagePath!!)
                    isAttachedModified = true
                    selectedAttachmentList.add(AttachmentModel(imagePath, null, AttachmentTypeEnum.IMAGE, null, filesize, null))
                    // The picked and working lists get separate model objects here, unlike the
                    // shared objects created in onCreate.
                    modifiedAttachmentList.add(AttachmentModel(imagePath, null, AttachmentTypeEnum.IMAGE, null, filesize, null))
                    refreshview()
                    setImageInViews(modifiedAttachmentList)
                }
            }
        }

        // The picker sees every result that did not return early, including those already handled
        // above.
        imagePicker!!.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * message is dereferenced with !!, so a null message throws.
     */
    fun showWarningDialog(message: String?) {
        DialogUtils.showDescriptionDialog(this, message!!);
    }

    /**
     * Makes a thumbnail for the chosen video, saves it as a local file, and adds a VIDEO model
     * with the thumbnail as imageUrl and the video as videoUrl; the static flag then makes the
     * list screen receive the batch as its video extra.
     */
    private fun handleVideo(resultPath: String) {
        val bitmap: Bitmap?
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            var mediaMetadataRetriever: MediaMetadataRetriever? = MediaMetadataRetriever()
            mediaMetadataRetriever!!.setDataSource(resultPath)
            bitmap = mediaMetadataRetriever.getFrameAtIndex(0)
            mediaMetadataRetriever.release()
            mediaMetadataRetriever = null
        } else {
            bitmap = ThumbnailUtils.createVideoThumbnail(resultPath,
                    MediaStore.Video.Thumbnails.MINI_KIND)
        }
        var thumPath = ImagePicker.generateAttachmentFile(this).path
        // A generated path beginning with "/name/" is rewritten onto the external storage
        // directory before it is written to.
        if (thumPath!!.startsWith("/name/")) {
            val dir: File = Environment.getExternalStorageDirectory()
            thumPath = dir.path + thumPath.substring("/name".length)
        }
        saveBitmapOnFile(thumPath, bitmap!!)
        val filesize = getFileSize(thumPath)
        val model = AttachmentModel(thumPath, resultPath, AttachmentTypeEnum.VIDEO, null, filesize, null)
        newImagesAdded.clear()
        newImagesAdded.add(model)

        selectedAttachmentList.addAll(newImagesAdded)
        modifiedAttachmentList.addAll(newImagesAdded)
        refreshview()
        setImageInViews(modifiedAttachmentList)
        ImageListActivity.isVideoSelected = true
        openAttachmentListScreen()
    }

    /**
     * Writes the bitmap as PNG, a lossless format that ignores the quality value; errors are
     * printed rather than thrown, and the stream is closed in all cases.
     */
    private fun saveBitmapOnFile(path: String, bitmap: Bitmap) {
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(path)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * On a picked file, any "/name/" prefix is rewritten onto external storage before the path
     * goes to the image editor; cropped files and errors are ignored.
     */
    var mPickImageDelegate: OnPickImageHandler = object : OnPickCroppedImageHandler {
        override fun onPickImageFile(imagePath: String?) {
            var imagePath = imagePath!!

            // select image from gallery
            if (imagePath.startsWith("/name/")) {
                val dir: File = Environment.getExternalStorageDirectory()
                imagePath = dir.path + imagePath.substring("/name".length)
            }

            openImageEditActivity(imagePath)
        }

        override fun onPickCroppedImageFile(imagePath: String?) {

        }

        override fun onPickError(msg: String?) {}
    }


    /**
     * Records the original and cropped paths from the picker it is passed to; errors are shown as
     * a long toast.
     */
    private val mPickCroppedImageDelegate: OnPickCroppedImageHandler = object : OnPickCroppedImageHandler {
        override fun onPickImageFile(imagePath: String) {
            mOriginalImagePath = imagePath
        }

        override fun onPickCroppedImageFile(imagePath: String) {
            cameraSelectedImage = imagePath
            val intent = Intent(context, PhotoEditingActivity::class.java)
            intent.putExtra("imagePath'", cameraSelectedImage)
        }

        override fun onPickError(msg: String) {
            showWarning(msg)
        }
    }

    /**
     * The gallery returns the full selection, not just the new part. Paths that match no existing
     * actualPath become new images, and earlier local picks that the helper reports as removed are
     * dropped, except videos. For example, earlier picks a and b and a returned selection of b and
     * c add c. The list screen opens even when nothing was returned.
     */
    private fun onGalleryImageSelectedNew(data: Intent) {
        var listofImages: ArrayList<AttachmentModel>
        //code to return from gallery after select
        val selectedImagePaths = data.getStringArrayListExtra("selected_image_list")

        if (selectedImagePaths != null) {

            listofImages = ArrayList()
            // Only items without a server id count as earlier gallery picks; the original uploads
            // are never removed by this merge.
            for (row in selectedAttachmentList.indices) {
                if (selectedAttachmentList.get(row).id == null) {
                    listofImages.add(selectedAttachmentList.get(row))
                }
            }
            newImagesAddedFromGallery = listofImages
            newImagesAdded.clear()
            for (index in selectedImagePaths.indices) {
                val selected: List<AttachmentModel> = selectedAttachmentList.filter { it.actualPath == selectedImagePaths.get(index) }
                if (selected.size == 0) {
                    var filesize = getFileSize(selectedImagePaths.get(index)).toString()
                    newImagesAdded.add(AttachmentModel(selectedImagePaths.get(index), null, AttachmentTypeEnum.IMAGE, null, filesize, selectedImagePaths.get(index)))
                }
            }
            if (newImagesAddedFromGallery.isNotEmpty()) {
                val removedItems = getAllRemovedImages(selectedImagePaths, newImagesAddedFromGallery)
                for (itemtoremove in removedItems) {

                    if (itemtoremove.attachmentType != AttachmentTypeEnum.VIDEO) {
                        modifiedAttachmentList.remove(itemtoremove)
                        selectedAttachmentList.remove(itemtoremove)
                    }
                }
            }


            // New images are appended after any removals, so they stay in picking order at the end
            // of both lists.
            if (newImagesAdded.size > 0) {
                selectedAttachmentList.addAll(newImagesAdded)
                modifiedAttachmentList.addAll(newImagesAdded)
            }

        }
        openAttachmentListScreen()
    }

    /**
     * Blanks all five previews and the count overlay, so that setImageInViews starts from a clean
     * row even when the list has shrunk.
     */
    fun refreshview() {

        for (index in discussionImagesList!!.indices) {
            discussionImagesList!!.get(index).visibility = View.GONE
        }
        tvImageCountOverlay!!.visibility = View.GONE
    }

    /**
     * Sends a copy of the working list; the returned list arrives as RQ_IMAGE_EDIT and replaces
     * both lists. The batch goes along as the video extra only while the static video flag is set.
     */
    private fun openAttachmentListScreen() {
        val arrayList = ArrayList<AttachmentModel>()
        arrayList.addAll(modifiedAttachmentList)
        val intent1 = Intent(this, ImageListActivity::class.java)
        intent1.putExtra("image_list", arrayList);
        if (ImageListActivity.isVideoSelected) {
            intent1.putExtra("video", newImagesAdded);
        }
        startActivityForResult(intent1, RQ_IMAGE_EDIT)
    }

    /**
     * Binds every view field and listener; onCreate reads these fields right after, so this must
     * run first.
     */
    private fun initializeview() {
        group_filterView = findViewById(R.id.container_select_group) as RelativeLayout
        ivUserPicture = findViewById(R.id.ivUserPicture) as ImageView?
        tvUserName = findViewById(R.id.tvUserName) as TextView?
        ivClose = findViewById(R.id.ivClose) as ImageView?
        (ivClose as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                this@MultiphotoEditDiscussionActivity.finish()
            }
        })
        etDiscussionText = findViewById(R.id.etDiscussionText) as EditText?
        mentionViewHelper = MentionViewHelper(this, etDiscussionText!!)
        mentionViewHelper!!.setPopupAnchorView(etDiscussionText!!)
        mentionViewHelper!!.setHyperLinkColor(AppUtils.getObvomexPrimaryColorCms(this))
        val registration_controls = AppSession.getInstance().getObvoMexClient().getRegistration_controls()
        // Mention suggestions are turned on only when the client's registration controls allow
        // them.
        if (registration_controls.isShowMentionSuggestion()) {
            mentionViewHelper!!.setMentioningEnabled()
        }

        tvImageCountOverlay = findViewById(R.id.tv_image_count_overlay) as TextView?
        discussionImagesList = ArrayList<IconImageWidget>()
        discussionImagesList!!.add(findViewById(R.id.ivDiscussionImage) as IconImageWidget)
        discussionImagesList!!.add(findViewById(R.id.ivDiscussionImage2) as IconImageWidget)
        discussionImagesList!!.add(findViewById(R.id.ivDiscussionImage3) as IconImageWidget)
        discussionImagesList!!.add(findViewById(R.id.ivDiscussionImage4) as IconImageWidget)
        discussionImagesList!!.add(findViewById(R.id.ivDiscussionImage5) as IconImageWidget)
        (findViewById(R.id.rl_attachment_container) as RelativeLayout).setOnClickListener(this)

        AppUtils.changeEditTextCursor(this, etDiscussionText)
        tvPost = findViewById(R.id.tvPost) as TextView?
        (tvPost as TextView).setOnClickListener(this)
        ivAttachment = findViewById(R.id.ivAttachment) as ImageView?
        (ivAttachment as ImageView).setOnClickListener(this)
        tvUserLevel = findViewById(R.id.tvUserLevel) as TextView?
        iVipIcon = findViewById(R.id.newdiscussion_vip_coin) as ImageView?
        ivVerfied = findViewById(R.id.ivVerified) as ImageView?
        tvVerified = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvVerified) as TextView?

        llSocialShare = findViewById(R.id.ll_socialShareLayout) as LinearLayout?
        checkBox_facebook = findViewById(R.id.checkbox_facebook) as CheckBox?
        checkBox_twitter = findViewById(R.id.checkbox_twitter) as CheckBox?
        char_limit = findViewById(R.id.char_limit) as TextView?
        progressParentView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progress_parent) as View?
        progressBar = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar) as ProgressBar?
        tvProgressMessage = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_progress_msg) as TextView?
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // A post needs at least 10 characters; shorter text only shows an alert. Otherwise
            // removed ids are collected before receiveGroup starts the uploads.
            R.id.tvPost -> {
                if (!TextUtils.isEmpty(etDiscussionText!!.text.toString()) && etDiscussionText!!.text.toString().length >= 10) {
                    KeyBoard.hide(this)
                    showProgressDialog()

                    val allRemovedIds = getAllRemovedItemsIDS()
                    removedIds.addAll(allRemovedIds)

                    receiveGroup(editedGroup!!)

                } else {
                    AlertDialog.Builder(context)
                            .setTitle(R.string.client_name)
                            .setMessage(getString(R.string.min_character_limit_10))
                            .setPositiveButton(getString(R.string.button_ok), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                            .setCancelable(false)
                            .create().show();
                }

            }
            // Without permission, the request is made and the grant callback calls onClick again;
            // the button refuses once the working list reaches 20.
            R.id.ivAttachment -> if (isPermissionGranted(view)) {
                if (modifiedAttachmentList.size >= MAX_IMAGE_ATTACHMENT_COUNT) {
                    Toast.makeText(context, R.string.error_max_files_selected, Toast.LENGTH_SHORT).show()
                } else {


                    imagePicker!!.resetImagePath()
                    // The flag tells the picker whether a video is already attached, so that it
                    // can limit what is offered.
                    imagePicker!!.pick(checkifvideoisalreadyattached())
                }
            }

            R.id.rl_attachment_container -> openAttachmentListScreen()
        }
    }

    /**
     * Uploads only the working items whose imageUrl has no "http", that is, local files. For
     * example, a working list of two server URLs and one local photo uploads one file. With
     * nothing new, it goes straight to updateGroupPost; otherwise the spinner is swapped for the
     * upload dialog, and the update waits for the upload callbacks.
     */
    private fun receiveGroup(group: Group) {
        newImagesAdded.clear()
        newImagesAdded.addAll(modifiedAttachmentList.filter { !it.imageUrl.contains("http") })
        val uuid: String = group.getId()
        temp_Group_ID = uuid
        if (newImagesAdded.size > 0) {
            isVideoAttachedd = checkifvideoisalreadyattached()
            if (mProgressDialogFragment != null) {
                if (mProgressDialogFragment!!.attemptDismiss()) {
                    mProgressDialogFragment = null
                }
            }
            uploadProgressDialog()
        }

        // The last new file is tagged with a FINAL upload type and earlier ones with non-final
        // types, so completion handlers can tell them apart.
        for (j in newImagesAdded.indices) {
            val type = newImagesAdded[j].attachmentType
            when (type) {
                AttachmentTypeEnum.VIDEO -> {
                    // The timestamp suffix keeps video thumbnail names unique, and
                    // upload_multiple_images_to_server needs the same value to rebuild the name.
                    randomvideoString = System.currentTimeMillis().toString()
                    var img_type = MultiphotoAWSImageManager.imageType.FORUM_POST_NON_FINAL_VIDEO
                    if (j == newImagesAdded.size-1) img_type = MultiphotoAWSImageManager.imageType.FORUM_POST_FINAL_VIDEO
                    val bitmap = BitmapFactory.decodeFile(File(newImagesAdded[j].imageUrl).absolutePath)
                    val thumPath = ImageUtils.saveBitmap(bitmap, ImagePicker.directory(this), uuid + "_full_" + uuid+randomvideoString)

                    // The saved thumbnail goes up under both a "_full_" name and a plain name;
                    // actualPath gets the name that updatePost sends. If decoding failed, only a
                    // toast is shown and nothing is uploaded.
                    if (bitmap != null) {
                        newImagesAdded[j].actualPath = uuid + randomvideoString + ".jpg"
                        MultiphotoAWSImageManager.uploadImageForId(thumPath, uuid + "_full_" + uuid+randomvideoString + ".jpg", false, MultiphotoAWSImageManager.imageType.FORUM_POST_VIDEO_THUMB)
                        MultiphotoAWSImageManager.uploadImageForId(thumPath, uuid + "_" + uuid+randomvideoString + ".jpg", false, MultiphotoAWSImageManager.imageType.FORUM_POST_VIDEO)
                        uploadVideoOnAws(img_type, uuid, newImagesAdded[j].videoUrl!!)
                    } else {
                        Toast.makeText(this, "Fail to Genrate Video Thumb", Toast.LENGTH_SHORT).show()
                    }

                }

                AttachmentTypeEnum.IMAGE -> {

                    var rotatedBitmap = getRotatedImage(newImagesAdded[j].imageUrl)
                    val postfixName = System.currentTimeMillis().toString()
                    var file: File
                    var squareFile: File
                    // Files over 2048 KB are scaled first and saved at quality 100 for the full
                    // copy and 70 for the square copy; smaller files use 80 and 50.
                    if (getFileSizeInKB(newImagesAdded[j].imageUrl) > 2048) {
                        rotatedBitmap = ImageUtils.scaleBitmap(rotatedBitmap)
                        file = ImageUtils.getCompressBitmap(rotatedBitmap, File(ImagePicker.directory(this), uuid + "_full_" + postfixName + (j + 1) + ".jpg"), 100)
                        squareFile = ImageUtils.getCompressBitmap(rotatedBitmap, File(ImagePicker.directory(this), uuid + "_" + postfixName + (j + 1) + ".jpg"), 70)
                    } else {
                        file = ImageUtils.getCompressBitmap(rotatedBitmap, File(ImagePicker.directory(this), uuid + "_full_" + postfixName + (j + 1) + ".jpg"), 80)
                        squareFile = ImageUtils.getCompressBitmap(rotatedBitmap, File(ImagePicker.directory(this), uuid + "_" + postfixName + (j + 1) + ".jpg"), 50)
                    }

                var  img_type = MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_ORIGINAL

                    if (j == newImagesAdded.size - 1) {
                        img_type = MultiphotoAWSImageManager.imageType.FORUM_POST_FINAL_ATTACHMENT
                    }


                    // Names are built from the group id, a timestamp and the one-based index: id
                    // g, timestamp 555 and j 0 give "g_full_5551.jpg" and "g_5551.jpg", with
                    // actualPath "5551.jpg".
                    newImagesAdded[j].actualPath = postfixName + (j + 1) + ".jpg"
                    MultiphotoAWSImageManager.uploadImageForId(file.absolutePath, uuid + "_full_" + postfixName + (j + 1) + ".jpg", false, img_type)
                    MultiphotoAWSImageManager.uploadImageFullForId(squareFile.absolutePath, uuid + "_" + postfixName + (j + 1) + ".jpg", MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_THUMB)
                }

                else -> {
                }
            }
        }
        // With no new files there is no callback to wait for, so the text update starts here.
        if (newImagesAdded.size == 0) {
            updateGroupPost()
        }
    }

    /**
     * Uploads the video file; progress goes to the spinner's bar, and on completion the URL and
     * duration are passed on as a video entry, with blank height and width. A failure calls the
     * delegate inside a try, which closes the upload dialog and the screen.
     */
    private fun uploadVideoOnAws(img_type: MultiphotoAWSImageManager.imageType, uuid: String, absolutePath: String) {
        AwsVideoUploadHandler.uploadVideoOnAws(absolutePath, uuid, object : VideoUploadListener {
            override fun onProgress(percentage: Int) {
                progressBar!!.progress = percentage
            }

            override fun onUploadCompleted(url: String) {

            }

            override fun onUploadCompleted(url: String, maxDuration: Int) {
                if (isEditing && editedGroup != null) editedGroup!!.setHas_video(true)
                Log.d("NewDiscussionFragment", "upload video  success , " + uuid);
                Log.d("NewDiscussionFragment", "upload video  success  url , " + url);
                upload_multiple_images_to_server(img_type, uuid, url, maxDuration, "", "")


            }

            override fun onUploadFailed(error: String) {

                try {
                    mDelegate!!.onRetriveNewGroup(null, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }
            override fun onUploadStarted() {
            }
        }, true)

    }

    /**
     * First request of the save: updates the text and the removed ids. MakeMoji text is turned to
     * plain text when that proxy is enabled, and leading and trailing characters up to the space
     * code are trimmed. The call runs on a new thread, and its result goes to updatepostlistner,
     * which then calls updatePost.
     */
    fun updateGroupPost() {
        showProgressDialog()
        var text: String
        if (MakeMojiProxy.isEnabled()) text =
                MakeMojiProxy.toPlainText(mentionViewHelper!!.getRealText()) else text = mentionViewHelper!!.getRealText().toString()
        val finalText = text.trim { it <= ' ' }
        val builder = RequestBuilder.getGroupBuilder()
        builder.setName(finalText)
        builder.set_remove_img_ids(removedIds)
        if (selectedGroup != -1L) {
            val userGroups = ArrayList<String>()
            userGroups.add("" + selectedGroup.toString())
            builder.setForumGroupIds(userGroups)
        }

        builder.setCreatedBy(AppDelegate.getUserManager().user.id)
        builder.setPathIds(editedGroup!!.id)
        Thread(Runnable {
            RestContext.updateGroup(builder.build(), updatepostlistner)
        }).start()
    }

    /**
     * Second request of the save: sends the full attachment list in working order. Kept server
     * items go by id with their video flag. Each other item takes the next entry of newImagesAdded
     * for its name and measured size, together with its own filesize. For example, [server 7,
     * local A, server 9 video, local B] becomes [id 7, A, id 9 video, B].
     */
    fun updatePost() {
        val listener: OnResultListener<Response> = object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                Log.d("MultiphotoResponse1", response!!.getResponse().toString());
                val group = Gson().fromJson(response.getResponse().toString(), Group::class.java);
                Log.d("MultiphotoResponse2", "GroupJSon" + Gson().toJson(group));
                if (mProgressDialogFragment != null) {
                    if (mProgressDialogFragment!!.attemptDismiss()) {
                        mProgressDialogFragment = null
                    }
                }
                try {
                    postUpdatedGroup!!.setUploads(group!!.getUploads());
                } catch (e: java.lang.Exception) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK, Intent("com.obvomex.ObvoMex.intent.action.USER_UPDATED").putExtra(NewDiscussionActivity.GROUP, postUpdatedGroup!!.toBundle()));
                finish();
            }
        };
        // Built from scratch here, separate from the field filled by the upload callbacks.
        val listOfimagestoupload = ArrayList<MultiPhotoUploadImagesRequest.Image>();

        var index = 0;

        for (row in modifiedAttachmentList.indices) {
            if (modifiedAttachmentList.get(row).id != null && modifiedAttachmentList.get(row).getImageUrl().contains("http")) {
                if (modifiedAttachmentList.get(row).attachmentType == AttachmentTypeEnum.VIDEO) {
                    listOfimagestoupload.add(Image(null, null, "", "", null, true, modifiedAttachmentList.get(row).id));
                } else {
                    listOfimagestoupload.add(Image(null, null, "", "", null, false, modifiedAttachmentList.get(row).id));
                }

            } else {
                // Works only because newImagesAdded was filtered from this same list in the same
                // order, so index stays in step with the local items.
                val getimageheightweight = getImageDimension(newImagesAdded.get(index).getImageUrl())
                if (modifiedAttachmentList.get(row).attachmentType == AttachmentTypeEnum.VIDEO) {
                    listOfimagestoupload.add(Image("image/jpg", newImagesAdded.get(index).actualPath, getimageheightweight[0].toString(), getimageheightweight[1].toString(), modifiedAttachmentList.get(row).getFilesize()!!.toInt(), true, null));
                } else {
                    listOfimagestoupload.add(Image("image/jpg", newImagesAdded.get(index).actualPath, getimageheightweight[0].toString(), getimageheightweight[1].toString(), modifiedAttachmentList.get(row).getFilesize()!!.toInt(), false, null));
                }

                index++


            }
        }

        // videoUpload is whatever the video completion stored, or null when no video was uploaded.
        val imageUpload = MultiPhotoUploadImagesRequest(listOfimagestoupload, videoUpload);

        RestContext.uploadmultiplephotoandVideo(editedGroup!!.id, imageUpload, listener);


    }

    /**
     * Listens for the AWS image upload broadcasts on API 26 and above, with the receiver not
     * exported.
     */
    override fun onResume() {
        super.onResume();
        val filter = IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mNotificationReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        }
    }

    /**
     * On success the response object itself is treated as the updated Group, stamped with the
     * current user as creator, and the attachment request follows; on failure a toast is shown and
     * the spinner is dismissed.
     */
    var updatepostlistner: OnResultListener<Response> = object : OnResultListener<Response> {
        override fun onResult(response: Response?) {
            Log.d("MultiphotoResponse", Gson().toJson(response));
            if (response != null && response.isSuccess) {
                postUpdatedGroup = response as Group

                postUpdatedGroup!!.setCreated_by(AppSession.getInstance().mainUser as GuestUser)

                Log.d("MultiphotoResponse", " update res " + Gson().toJson(postUpdatedGroup))
                updatePost()
            } else {
                Toast.makeText(context, " Failed to update", Toast.LENGTH_SHORT).show();
                if (mProgressDialogFragment != null) {

                    if (mProgressDialogFragment!!.attemptDismiss()) {
                        mProgressDialogFragment = null
                    }

                }
            }
        }
    }

    /**
     * Turns the upload broadcasts into calls: the type comes from an ordinal extra, with OTHERS as
     * the default, and a completion must carry height and width strings or the !! throws.
     */
    private val mNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            Log.d("BroadcastReciever", action!!)
            if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_COMPLETED" == intent.action) {
                onUploadSuccess(MultiphotoAWSImageManager.imageType.values()[intent.getIntExtra("imageType", MultiphotoAWSImageManager.imageType.OTHERS.ordinal)], intent.extras!!.getString("imageUrl"), intent.extras!!.getInt("filesize"), intent.extras!!.getString("fileheight")!!, intent.extras!!.getString("filewidth")!!)
            }
            if ("com.obvomex.ObvoMex.intent.action.UPLOAD_IMAGE_FAILED" == intent.action) {
                Log.d("NewDiscussionFragment", "AWS image upload failed " + Gson().toJson(listOfimagestoupload))

                Log.d("NewDiscussionFragment", "AWS Image " + intent.extras!!.getString("imageUrl"))
                onUploadFail(MultiphotoAWSImageManager.imageType.values()[intent.getIntExtra("imageType", MultiphotoAWSImageManager.imageType.OTHERS.ordinal)], intent.extras!!.getString("amz_img_key"))
            }

        }
    }

    /**
     * Ignores uploads whose file name yields no group id. An image thumb only flags the group as
     * having a photo; a video thumb, an original image or a final attachment is passed on to be
     * counted.
     */
    private fun onUploadSuccess(imgType: MultiphotoAWSImageManager.imageType, imagePath: String?, filesize: Int, fileheight: String, filewidth: String) {
        val uuid = AppUtils.getGroupIdFromfileName(imagePath)
        if (StringUtils.isBlank(uuid)) {
            return
        }
        when (imgType) {
            MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_THUMB -> {
                if (isEditing && editedGroup != null) editedGroup!!.setHas_photo(true);
            }


            MultiphotoAWSImageManager.imageType.FORUM_POST_VIDEO_THUMB -> {
                run {
                    Log.d("NewDiscussionFragment", " broadcast FORUM_POST_VIDEO_THUMB");
                    upload_multiple_images_to_server(imgType, uuid, imagePath!!, filesize, fileheight, filewidth);
                }

            }

            MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_ORIGINAL -> {
                run {
                    upload_multiple_images_to_server(imgType, uuid, imagePath!!, filesize, fileheight, filewidth);
                }
            }
            MultiphotoAWSImageManager.imageType.FORUM_POST_FINAL_ATTACHMENT -> {
                run {
                    upload_multiple_images_to_server(imgType, uuid, imagePath!!, filesize, fileheight, filewidth);
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * A failed video thumb, original image or final attachment closes the upload dialog and ends
     * the screen with a toast; other failed types are ignored.
     */
    private fun onUploadFail(imgType: MultiphotoAWSImageManager.imageType, imagePath: String?) {

        when (imgType) {

            MultiphotoAWSImageManager.imageType.FORUM_POST_VIDEO_THUMB,
            MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_ORIGINAL,
            MultiphotoAWSImageManager.imageType.FORUM_POST_FINAL_ATTACHMENT -> {
                if (::updatedialog.isInitialized) updatedialog.dismiss()
                Toast.makeText(this, "Failed to Upload", Toast.LENGTH_LONG).show()
                finish()
            }

            else -> {
            }
        }
    }

    /**
     * Counts one finished upload and, once every new file has an entry, starts the save. Video
     * types record videoUpload and a thumbnail URL entry; thumb types add nothing; any other type
     * adds its file name unless already present.
     */
    fun upload_multiple_images_to_server(imgtype: MultiphotoAWSImageManager.imageType, groupidimage: String, filename: String, i: Int, height: String, width: String) {

        Log.i("imgtype", "upload_multiple_images_to_server: " + imgtype)
        if (imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_THUMB || imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_NON_FINAL_VIDEO
                || imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_FINAL_VIDEO) {
            // Example with 3 new files: with the counter at 1, the bar shows 1 and the text shows
            // "2/3"; when the counter equals the file count, the bar is filled.
            if (fileInProgress != newImagesAdded.size) {
                uploadProgressbar.setProgress(fileInProgress)
                tvUploadProgress.text = "Uploading file... " + (fileInProgress + 1) + "/" + newImagesAdded.size
            } else {
                uploadProgressbar.setProgress(newImagesAdded.size)
                tvUploadProgress.text = "Uploading file... " + (fileInProgress + 1) + "/" + newImagesAdded.size
            }
            fileInProgress++
        }
        if (imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_NON_FINAL_VIDEO || imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_FINAL_VIDEO) {
            videoUpload = MultiPhotoUploadImagesRequest.Video(filename, "video/mp4", i);
            val filenamere =  filename.replace(".mp4", randomvideoString+".jpg");

            val filenameToServer: String = "https://" + AppUtils.getS3BucketURL() + "/" + editedGroup!!.getId() + "_full_" + filenamere;
            if (!checkImageAlreadyAdded(filenameToServer)) {
                // The size in this entry is a fixed value, not the thumbnail's real file size.
                listOfimagestoupload.add(Image("image/jpg", filenameToServer, height, width, 68762, true, null));
            }
        } else if (imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_VIDEO_THUMB || imgtype == MultiphotoAWSImageManager.imageType.FORUM_POST_IMAGE_THUMB) {
        } else {

            if (!checkImageAlreadyAdded(filename)) {
                listOfimagestoupload.add(Image("image/jpg", filename, height, width, i, false, null));
            }
        }


        check_all_are_attached=false



        // Completion test: entries minus those from earlier batches must equal the number of new
        // files, and a batch with a video also needs videoUpload set. For example, two images and
        // one video complete after three entries have arrived and videoUpload is set.
        var iscontainvideo = false
        for (row in newImagesAdded.indices) {
            if (newImagesAdded.get(row).attachmentType == AttachmentTypeEnum.VIDEO) {
                iscontainvideo = true
            }
        }
        if(
             iscontainvideo&&   listOfimagestoupload.size - newImagesAddedinModified.size == newImagesAdded.size &&   videoUpload!=null  ){
            check_all_are_attached = true;
        }

        if (!iscontainvideo&&listOfimagestoupload.size - newImagesAddedinModified.size == newImagesAdded.size) {

            check_all_are_attached = true;
        }

        // uploading_progress stops late duplicate callbacks from starting a second save.
        if (check_all_are_attached && !uploading_progress) {


            if (listOfimagestoupload.size > 0) {
                // Every entry's file name is recorded, so the subtraction above drops this batch
                // from any later count.
                for (imageset in listOfimagestoupload) {

                    if (!imageset.video_thumbnail) {
                        newImagesAddedinModified.add(imageset.image_file_name!!);
                    } else {
                        if (videoUpload != null) {
                            if (videoUpload!!.video_file_name != null) {
                                newImagesAddedinModified.add(imageset.image_file_name!!)
                            }
                        }
                    }
                }
            }



            // Marks every pending image as uploaded.
            for (item in newImagesAddedHashMAp.keys) {
                newImagesAddedHashMAp.put(item, true)
            }
            Log.i("imgtype", "upload_multiple_images_to_server: " + imgtype)
            updatedialog.dismiss();

            updateGroupPost();

            check_all_are_attached = false;
            uploading_progress = true;

        }


    }

    /**
     * Counts the server-side items into the picker's static counter, with 0 for an empty or null
     * list, and fills up to five previews, showing a play icon for videos. In the fifth slot the
     * overlay counts the hidden items plus the covered slot: 8 items give 8-5+1 = 4.
     */
    private fun setImageInViews(modifiedImages: ArrayList<AttachmentModel>?) {
        if (modifiedImages == null || modifiedImages.isEmpty()) {
            MultiphotoGroupImagePicker.NumberOfMediaFilesSelected = 0;
        } else {
            var exitingNumberofFilesCOontLIst: ArrayList<AttachmentModel> = ArrayList()
            for (row in modifiedImages.indices) {
                if (modifiedImages.get(row).id != null) {
                    exitingNumberofFilesCOontLIst.add(modifiedImages.get(row))
                }
            }
            MultiphotoGroupImagePicker.NumberOfMediaFilesSelected = exitingNumberofFilesCOontLIst.size
            // The second row is shown only when there is more than one item; it is not hidden
            // again here.
            if (modifiedImages.size > 1)
                findViewById<LinearLayout>(R.id.ll_image_row_container).visibility = View.VISIBLE
            for (i in 0 until modifiedImages.size) {
                val imageWithItsUrl: AttachmentModel = modifiedImages.get(i)
                val iwImageView = discussionImagesList!!.get(i)
                iwImageView.visibility = View.VISIBLE
                iwImageView.setImage(imageWithItsUrl.imageUrl)
                if (imageWithItsUrl.attachmentType == AttachmentTypeEnum.VIDEO) {
                    iwImageView.showIcon()
                } else {
                    iwImageView.hideIcon()
                }
                // The overlay frame is only touched once the fifth slot is filled; shorter lists
                // leave it as refreshview and the layout set it.
                if (i == discussionImagesList!!.size - 1) {
                    val flImageOverlay = findViewById<FrameLayout>(R.id.fl_image_count_container)
                    flImageOverlay.visibility = View.VISIBLE
                    val overlayCount = modifiedImages.size - discussionImagesList!!.size
                    if (overlayCount != 0) {
                        tvImageCountOverlay!!.visibility = View.VISIBLE
                        tvImageCountOverlay!!.text = this.getString(R.string.images_count_more,
                                java.lang.Long.valueOf((overlayCount + 1).toLong()).toString())
                    } else {
                        tvImageCountOverlay!!.visibility = View.GONE
                    }
                    break
                }
            }
        }

    }


    /**
     * Returns true when an item with the same non-null id is still in the working list; an
     * attachment with a null id never matches.
     */
    fun checkifattachmentremoved(attachment: AttachmentModel): Boolean {
        if (modifiedAttachmentList.size > 0) {
            for (modiedattatchment in modifiedAttachmentList) {
                if (modiedattatchment.id != null) {
                    if (modiedattatchment.id == attachment.id) {
                        return true
                    }
                }

            }

        }
        return false
    }


    /**
     * Adds into the removedIds field the ids of originals that contains no longer finds in the
     * working list, and returns that same set.
     */
    fun getAllRemovedItemsIDS(): HashSet<Int> {


        for (attachmentItem in firsttimeselectedAttachmentList) {

            if (!modifiedAttachmentList.contains(attachmentItem)) {
                val id = attachmentItem.id
                if (id != null) {
                    removedIds.add(id.toInt());
                }
            }
        }

        return removedIds;

    }

    /**
     * Compares against each entry's second property, which is the file name passed second to Image
     * above.
     */
    private fun checkImageAlreadyAdded(filename: String?): Boolean {
        for (row in listOfimagestoupload.indices) {
            if (listOfimagestoupload.get(row).component2() == filename) {
                return true
            }
        }
        return false
    }


    /**
     * Clearing uploading_progress lets a new post attempt complete; the spinner is created only if
     * none is showing.
     */
    fun showProgressDialog() {
        uploading_progress = false
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, R.string.dialog_msg_wait)
        }

    }

    private var permissionHelper: PermissionHelper? = null

    /**
     * The positive button asks again for the given permissions after the explanation.
     */
    private fun showAlertDialog(title: String, message: String,
                                permission: Array<String>) {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.request_btn_txt)) { _, _ -> permissionHelper!!.requestAfterExplanation(permission) }.create()
        dialog.show()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Only the attachment button needs permission, and a fresh helper is built on every check. A
     * refusal triggers a request and returns false; a grant replays the click, and the explanation
     * dialog shows at most once for each helper.
     */
    private fun isPermissionGranted(v: View): Boolean {
        if (v.id == R.id.ivAttachment) {
            permissionHelper = PermissionHelper.getInstance(this,
                    object : OnPermissionCallback {
                        private var hasAskedFor = false
                        override fun onPermissionGranted(permissionName: Array<String>) {
                            onClick(v)
                        }

                        override fun onPermissionDeclined(permissionName: Array<String>) {
                            showAlertDialog(getString(R.string.permission_text),
                                    getString(R.string.permission_desc_msg), permissionName)
                        }

                        override fun onPermissionPermanentlyDeclined(permissionName: String) {
                            PermissionHelper.showAlertDialog(context, getString(R.string.permission_text),
                                    getString(R.string.permission_desc_msg), permissionName)
                        }

                        override fun onPermissionNeedExplanation(permissionName: Array<String>) {
                            if (!hasAskedFor) {
                                showAlertDialog(getString(R.string.permission_text),
                                        getString(R.string.permission_desc_msg), PermissionHelper.getPermissions())
                                hasAskedFor = true
                            }
                        }
                    })
            if (!permissionHelper!!.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper!!.request(PermissionHelper.getPermissions())
                return false
            } else {
                return true
            }
        }
        return true
    }

    fun showWarning(warnMsg: String?) {
        Toast.makeText(this, warnMsg, Toast.LENGTH_LONG).show()
    }

    /**
     * getVideoPath throws until a trimmed video path has been recorded.
     */
    private val mPickVideoDelegate: OnPickTrimVideoHandler = object : OnPickTrimVideoHandler {
        override fun getVideoPath(): String {
            return mFullVideoPath!!
        }

        override fun onPickTrimVideoFile(imagePath: String) {
            mFullVideoPath = imagePath
        }

        override fun onPickImageFile(file: String) {}
        override fun onPickError(msg: String) {
            showWarning(msg)
        }
    }

    /**
     * Builds the non-cancelable upload dialog with its maximum set to the number of new files.
     * receiveGroup runs from a click on the main thread, so runOnUiThread runs this at once, and
     * the lateinit views exist before any upload callback uses them.
     */
    private fun uploadProgressDialog() {
        runOnUiThread(object : Runnable {
            override fun run() {
                updatedialog = Dialog(this@MultiphotoEditDiscussionActivity, R.style.WideDialog)
                updatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                updatedialog.setCancelable(false)
                updatedialog.setContentView(R.layout.dialog_upload_progress)
                // Keeps the soft keyboard hidden while the dialog is shown
                val window = updatedialog.getWindow()
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                updatedialog.getWindow()?.setBackgroundDrawable(ColorDrawable(0))
                tvUploadProgress = updatedialog.findViewById(R.id.tvUploadProgress) as RobotoMediumTextView
                uploadProgressbar = updatedialog.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar) as ProgressBar

                tvUploadProgress.text = "Uploading file... " + (fileInProgress) + "/" + newImagesAdded.size
                uploadProgressbar.setMax(newImagesAdded.size)
                uploadProgressbar.setProgress(0)
                updatedialog.show()
            }
        })
    }
}
