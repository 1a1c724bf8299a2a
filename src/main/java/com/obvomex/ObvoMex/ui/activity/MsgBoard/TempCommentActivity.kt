/*
 * Shows one message-board thread's comments and a composer for posting, replying to and editing
 * them. Start-up fetches the thread detail, then page 1 of its comments, and hands both to
 * CommentAdapter. The adapter's callbacks drive paging, re-sorting, replies and locally added
 * comments. Comment text lives in a CKEditor page inside a WebView and reaches the activity
 * through a JavaScript bridge into webViewData. Images come from the gallery or the camera and are
 * kept as bitmaps, GIF bytes or a JPEG file. The visibility of the preview card and the quote
 * panel, plus the post button's label, are the mode flags that validation and the multipart
 * requests read.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Html
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.bumptech.glide.Glide
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleyMultipartRequest
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleySingleton
import com.obvomex.ObvoMex.api.model.response.CommentListResponse
import com.obvomex.ObvoMex.api.model.response.GuestUser
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ThreadDetailResponse
import com.obvomex.ObvoMex.api.model.response.Threads
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.adapter.CommentAdapter
import com.obvomex.ObvoMex.ui.fragment.BitmapTransformationCallback
import com.obvomex.ObvoMex.ui.fragment.DiscussionFragment
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref
import com.obvomex.ObvoMex.utils.TammAnalyticsManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.io.readBytes

/**
 * The activity also serves as the BitmapTransformationCallback passed to the Picasso resize
 * transform, so a resized preview bitmap comes back through onBitmapTransformed into
 * originalBitmap.
 */
class TempCommentActivity: BaseActivity(), BitmapTransformationCallback {
    /**
     * Sort order sent with every comment-page request. It starts as "desc", is replaced when the
     * adapter reports a new sort, and is reused for load-more and for the reload after a post or
     * edit.
     */
    private var saveSortOrder : String = "desc"
    /**
     * Request code passed with the camera permission request made from the image-source dialog.
     */
    private val PERMISSION_REQUEST_CODE = 300
    private var threadSlug: String? = null
    private var notificationType: String? = null
    private var topicSlug : String? = null
    private var ckWebView : WebView? = null
    /**
     * Latest editor contents pushed by the JavaScript bridge. A null or empty push becomes "", and
     * resetCommentUi also sets it to "". checkCommValidation and both request bodies read it.
     */
    var webViewData : String? = null
    private var rv_comments: RecyclerView? = null
    private var rlCommUi : RelativeLayout? = null
    private var tvCommPost : TextView? = null
    private var rlPostComm : RelativeLayout? = null
    private var tvCancelComm : TextView? = null
    private var btnSelectImage : TextView? = null

    private var previewImg : ImageView? = null
    private var previewRemove : ImageView? = null
    /**
     * Bitmap produced by the Picasso resize transform for a gallery image or an existing comment
     * image. When set, the post button uses it in preference to originalCamBitmap.
     */
    var originalBitmap : Bitmap? = null
    /**
     * Rotated camera capture. It is used only when originalBitmap is null, which the camera result
     * path ensures by clearing originalBitmap.
     */
    private var originalCamBitmap : Bitmap? = null
    private var cvPreview: CardView? = null
    private var tvComTxt: TextView? = null
    private var ivParentCommImg: ImageView? = null
    private var tvParentCommUname: TextView? = null
    private var footerLoader : ProgressBar? = null
    private var rlQuote : ConstraintLayout? = null
    /**
     * True when the chosen gallery file has a GIF MIME type. The upload then sends gifBytes as
     * image/gif instead of the JPEG in imgFile.
     */
    var isGifType: Boolean = false
    var isCamImage: Boolean = false
    private var gifBytes: ByteArray? = null
    /**
     * JPEG written by bitmapToFile to filesDir/image.jpg just before a create or edit request.
     * getByteData reads it back when the image is not a GIF.
     */
    var imgFile : File? = null

    private var imgAvatar: ImageView? = null
    private var totalComments: String? = null
    /**
     * Current page of the comment list. It is reset to 1 on re-sort and after a post or edit, and
     * incremented by loadMoreComment.
     */
    private var pageNo = 1
    private var totalPages = 1
    private lateinit var commAdapter: CommentAdapter
    private lateinit var commList : ArrayList<Threads>
    /**
     * Comments the adapter reports as added locally. Their ids are removed from later pages so a
     * comment already shown is not appended a second time.
     */
    private var duplicateCommList: ArrayList<Threads>? = null
    private lateinit var commResponse: CommentListResponse
    private lateinit var threadDetail : ThreadDetailResponse
    /**
     * Comment being replied to. Its id and parentUuid become the reply fields of the create
     * request while the quote panel is visible.
     */
    private var replyData : Threads? = null
    /**
     * Comment being edited. Its id forms the PATCH URL in editCommentApi.
     */
    private var comment : Threads? = null

    private val REQUEST_CODE_GALLERY = 101
    private val REQUEST_CAPTURE_IMAGE = 200
    private var selectedImageBitmap: Bitmap? = null


    /**
     * Reads the thread slug and notification type from intent extras keyed by string resources,
     * and the topic slug from shared preferences. init and listeners then use these values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp_comment)
        threadSlug = intent.getStringExtra(getString(R.string.thread_slug))
        notificationType = intent.getStringExtra(getString(R.string.notification_type))
        topicSlug = SharedPref.getInstance(this).slugValue
        init()
        listeners()
    }

    /**
     * Binds the views, starts loading the editor page, tints the post button with the primary
     * colour, installs the editor bridge and begins the network load. getThreadDetail must come
     * last because its result needs the bound views.
     */
    private fun init() {
        rv_comments = findViewById(R.id.rv_comments)
        footerLoader = findViewById(R.id.footer_loader)
        rlCommUi = findViewById(R.id.rl_comm_input_ui)
        rlPostComm = findViewById(R.id.rl_post_comm)
        tvCommPost = findViewById(R.id.tv_post_comm)
        ckWebView = findViewById(R.id.ck_web_view)
        ckWebView?.loadUrl(Constants.CK_EDITOR_URL)
        tvCancelComm = findViewById(R.id.tv_cancel_comm)
        btnSelectImage = findViewById(R.id.btnSelectImage)
        previewImg = findViewById(R.id.previewImg)
        previewRemove = findViewById(R.id.iv_img_remove)
        imgAvatar = findViewById(R.id.img_avatar)
        cvPreview = findViewById(R.id.cv_preview)
        rlQuote = findViewById(R.id.rl_quote)
        tvParentCommUname = findViewById(R.id.tv_parent_comm_u_name)
        ivParentCommImg = findViewById(R.id.iv_parent_comm_img)
        tvComTxt = findViewById(R.id.tv_com_ref)
        // The image preview starts hidden, so validation and getByteData begin in the "no image"
        // state.
        previewImg?.visibility = View.GONE
        previewRemove?.visibility = View.GONE
        // Created here and never replaced, so the adapter callback can always add to it.
        // getCommentList checks it only for emptiness.
        duplicateCommList = ArrayList<Threads>()
        btnSelectImage?.setTextColor(AppUtils.getObvomexPrimaryColorCms(this@TempCommentActivity))
        // The vector background is mutated before tinting, so the tint applies to this instance
        // rather than to a drawable shared with other views.
        val drawable = VectorDrawableCompat.create(resources, R.drawable.rounded_primary_bg, null)
        val colorCms = AppUtils.getObvomexPrimaryColorCms(this)
        drawable?.let {
            val wrappedDrawable = DrawableCompat.wrap(it)
            it.mutate()
            DrawableCompat.setTint(it, colorCms)
            tvCommPost?.background = wrappedDrawable
        }
        setupCkEditor()
        getThreadDetail()
    }

    /**
     * JavaScript must be enabled for the editor page. The bridge object is exposed to the page as
     * AndroidFunction, which calls receiveDataFromWebView with the editor's current content.
     */
    private fun setupCkEditor() {
        ckWebView?.webViewClient = MyWebViewClient()
        val webSettings = ckWebView?.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.allowFileAccess = true
        webSettings?.allowContentAccess = true
        ckWebView?.addJavascriptInterface(object : Any() {
            // WebView calls JavascriptInterface methods on its own background thread, not the UI
            // thread. This method only assigns the field and touches no views.
            @JavascriptInterface
            fun receiveDataFromWebView(data: String?) {
                webViewData = if (!data.isNullOrEmpty()) {
                    data
                } else {
                    ""
                }
            }
        }, "AndroidFunction")
    }

    /**
     * Wires the composer controls. The composer is either collapsed (rlCommUi shown) or expanded
     * (rlPostComm shown), and every switch also re-anchors footerLoader above whichever panel is
     * at the bottom.
     */
    private fun listeners(){
        // Opens the composer in plain "post" mode. It hides the quote panel, blanks the editor
        // through the page's setDataInEditor function, sets the button label to post_comment, and
        // shows the image picker button with no preview.
        rlCommUi?.setOnClickListener {
            rlCommUi?.visibility = View.GONE
            rlQuote?.visibility = View.GONE
            rlPostComm?.visibility = View.VISIBLE
            // Clear the data inside CKEditor
            val clearedData = "".replace("'", "\\'")
            // The script runs through post, so the loadUrl call is queued on the WebView's thread
            // after the current click handling finishes.
            ckWebView?.post {
                ckWebView?.loadUrl("javascript:setDataInEditor('$clearedData');")
            }
            tvCommPost?.text = getString(R.string.post_comment)
            (footerLoader?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.rl_post_comm)
            btnSelectImage?.visibility = View.VISIBLE
            cvPreview?.visibility = View.GONE
            previewImg?.visibility = View.GONE
            previewRemove?.visibility = View.GONE
        }
        // Collapses the composer without clearing the editor, the preview or webViewData.
        // Reopening through rlCommUi clears the editor and hides the preview, but webViewData
        // keeps its last value until the page pushes new content.
        tvCancelComm?.setOnClickListener {
            rlCommUi?.visibility = View.VISIBLE
            rlPostComm?.visibility = View.GONE
            rlQuote?.visibility = View.GONE
            (footerLoader?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.rl_comm_input_ui)
        }

        // Writes whichever bitmap is present to imgFile, then sends an edit or a create. The
        // button label is the mode switch: update_comment means edit, anything else means create.
        // If neither bitmap exists, no file is written, and getByteData reads an existing imgFile
        // only when the preview card is visible.
        tvCommPost?.setOnClickListener{
            if (checkCommValidation()) {
                if (originalBitmap != null){
                    bitmapToFile(originalBitmap!!)
                    if(tvCommPost?.text == getString(R.string.update_comment)){
                        editCommentApi()
                    }else{
                        createCommentApi()
                    }
                }else{
                    originalCamBitmap?.let { it1 -> bitmapToFile(it1) }
                    if(tvCommPost?.text == getString(R.string.update_comment)){
                        editCommentApi()
                    }else{
                        createCommentApi()
                    }
                }

            }
        }

        // Removing the image only hides the preview. The bitmaps stay in memory, but validation
        // and getByteData test cvPreview's visibility, so no image is sent afterwards.
        previewRemove?.setOnClickListener {
            cvPreview?.visibility = View.GONE
            previewImg?.visibility = View.GONE
            previewRemove?.visibility = View.GONE
            btnSelectImage?.visibility = View.VISIBLE
        }

        // The dialog reports the chosen button's label in data, so each branch matches the exact
        // label text passed above.
        btnSelectImage?.setOnClickListener {
            showWarningDialogWithTwoButton("Select from the options", "Take photo", "Select from gallery", object: IDialogListener {
                override fun onDialogAction(action: String?, data: String?) {
                    when(data){
                        "Take photo" -> {
                            // Without the camera permission, it only requests the permission and
                            // does not open the camera in this click.
                            if (ContextCompat.checkSelfPermission(this@TempCommentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(this@TempCommentActivity, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CODE)
                            } else {
                                captureImage()
                            }
                        }
                        "Select from gallery" -> {
                            // The document picker opens on Android 4.4 (API 19) and above. On
                            // older versions, choosing this option starts nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                intent.type = "image/*"
                                startActivityForResult(intent, REQUEST_CODE_GALLERY)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Switches the composer to edit mode for the given comment. The label becomes update_comment,
     * which the post button reads to choose editCommentApi. The comment's HTML is loaded into the
     * editor, and any existing image is shown as the preview.
     */
    fun editComment(comment: Threads?) {
        this.comment = comment
        rlCommUi?.visibility = View.GONE
        rlQuote?.visibility = View.GONE
        tvCommPost?.text = getString(R.string.update_comment)
        rlPostComm?.visibility = View.VISIBLE
        (footerLoader?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.rl_post_comm)

        // Set data in CK editor
        val ckData = this.comment?.text?.replace("\\", "\\\\")?.replace("'", "\\'")
        // Backslashes are escaped before single quotes, so the backslashes added for quotes are
        // not doubled. For example, it's becomes it\'s, and a\b becomes a\\b, each inside the
        // single-quoted JavaScript argument.
        ckData?.let {
            ckWebView?.post {
                ckWebView?.loadUrl("javascript:setDataInEditor('$it');")
            }
        }

        // Set and Load Image
        if (!this.comment?.commentImageUrl.isNullOrEmpty()) {
            // An existing image URL puts the composer into the "has image" state. Since the resize
            // transform reports back through onBitmapTransformed, the loaded image becomes
            // originalBitmap and is re-encoded and uploaded on update.
            isGifType = false
            btnSelectImage?.visibility = View.GONE
            cvPreview?.visibility = View.VISIBLE
            previewImg?.visibility = View.VISIBLE
            previewRemove?.visibility = View.VISIBLE
            Picasso.with(this)
                .load(this.comment?.commentImageUrl)
                .transform(DiscussionFragment.ResizeTransform(1024, this as BitmapTransformationCallback))
                .placeholder(R.drawable.ic_img_placeholder)
                .into(previewImg, object : Callback {
                    override fun onSuccess() {
                        dismissProgressDialog()
                    }

                    override fun onError() {
                        showToast(getString(R.string.something_went_wrong))
                        dismissProgressDialog()
                    }
                })
        }
    }

    /**
     * A comment is valid when the editor has pushed non-empty text or the preview card is visible.
     * With both missing, it shows a toast and returns false, and no request is sent.
     */
    private fun checkCommValidation(): Boolean {
        var isValid = true
        if (webViewData.isNullOrEmpty() && cvPreview?.visibility == View.GONE) {
            showToast("Please enter comment description or upload an image")
            isValid = false
        }

        return isValid
    }

    /**
     * Shows progress and fetches the thread for the stored topic and thread slugs. On success it
     * records analytics, loads the user's avatar and requests comment page 1 in the saved order. The
     * progress dialog stays up until getCommentList answers. On failure it is dismissed here.
     */
    private fun getThreadDetail() {
        showProgressDialog(R.string.dialog_progress_title)
        RestContext.ThreadDetailApi(topicSlug, threadSlug, object : OnResultListener<Response> {
            override fun onResult(result: Response?) {
                // The result is cast without a check, so this listener assumes ThreadDetailApi
                // always answers with a ThreadDetailResponse.
                threadDetail = result as ThreadDetailResponse
                if (threadDetail.isSuccess) {
                    //Analytics
                    if (!threadDetail.id.isNullOrEmpty() && !threadDetail.threadType.isNullOrEmpty())
                        threadDetail.id?.let {
                        threadDetail.threadType?.let { it1 ->
                            TammAnalyticsManager.callThreadInteraction(
                                it,
                                it1
                            )
                        }
                    }

                    // The current user is cast to GuestUser to read its image URL for the composer
                    // avatar.
                    val guestUser = AppDelegate.getUserManager().user as GuestUser
                    val photoUrl = guestUser.imgUrl
                        Glide.with(this@TempCommentActivity)
                            .load(photoUrl)
                            .placeholder(R.drawable.ic_img_placeholder)
                            .into(imgAvatar)
                    threadSlug?.let { getCommentList(it, 1, saveSortOrder) }
                } else {
                    dismissProgressDialog()
                    showResponseError(result)
                }
            }
        })
    }
    /**
     * Builds the comment adapter from threadDetail, commList, totalComments and the current sort,
     * and attaches it to the list. The lambdas link it back here: load more, re-sort, record a
     * locally added comment, and start a reply. It must run only after page 1 has filled commList
     * and threadDetail.
     */
    fun setAdapter() {
        run {
            val lm = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            commAdapter = CommentAdapter(this, threadSlug!!, threadDetail,
                commList, threadDetail.pollSettings, totalComments, saveSortOrder, rv_comments!!,{ loadMoreComment() },{ sortOrder: String -> pageNo = 1
                    // A new sort restarts paging. pageNo goes back to 1, the order is kept for
                    // later pages, and page 1 is fetched again, which rebuilds the adapter.
                    saveSortOrder = sortOrder
                    getCommentList(threadSlug!!, 1, sortOrder)},{ data: Threads ->
                    duplicateCommList?.add(data)
                }
            ) { comment: Threads ->
                handleReplyCallback(comment)
            }
            rv_comments!!.layoutManager = lm
            rv_comments!!.itemAnimator =  DefaultItemAnimator()
            rv_comments!!.adapter = commAdapter
        }
        // When the screen was opened for a thread_comment notification, the first comment is
        // highlighted after each adapter build.
        if (!notificationType.isNullOrEmpty() && notificationType.equals(getString(R.string.thread_comment))) {
            commAdapter.highlightTopComment()
        }
    }

    /**
     * Switches the composer to reply mode. The quote panel shows the parent's username followed by
     * "said", plus either its text (rendered from HTML) or, when it has no text, its image. A
     * parent with both shows only the text. createCommentApi treats a visible quote panel as a
     * reply.
     */
    fun handleReplyCallback(comment: Threads) {
        replyData = comment
        tvCommPost?.text = getString(R.string.post_comment)
        rlCommUi?.visibility = View.GONE
        rlQuote?.visibility = View.VISIBLE
        tvParentCommUname?.text = comment.user?.username + " " + getString(R.string.said)
        if(!comment.text.isNullOrEmpty() && !comment.commentImageUrl.isNullOrEmpty()){
            tvComTxt?.visibility = View.VISIBLE
            tvComTxt?.text = Html.fromHtml(comment.text)
            ivParentCommImg?.visibility = View.GONE
        }
        else if(!comment.text.isNullOrEmpty() && comment.commentImageUrl.isNullOrEmpty()){
            tvComTxt?.visibility = View.VISIBLE
            ivParentCommImg?.visibility = View.GONE
            tvComTxt?.text = Html.fromHtml(comment.text)
        }
        else if(comment.text.isNullOrEmpty() && !comment.commentImageUrl.isNullOrEmpty()){
            tvComTxt?.visibility = View.GONE
            ivParentCommImg?.visibility = View.VISIBLE
            Glide.with(this)
                .load(comment.commentImageUrl)
                .placeholder(ContextCompat.getDrawable(this, R.drawable.ic_img_placeholder))
                .into(ivParentCommImg)
        }
        // The footer loader is then anchored above the quote panel, the lowest visible panel in
        // reply mode.
        rlPostComm?.visibility = View.VISIBLE
        (footerLoader?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.rl_quote)
    }

    /**
     * pageNo is incremented before the check, so a request is made only for pages that exist. With
     * totalPages 3 and pageNo 3, pageNo becomes 4 and nothing is fetched. Each further call keeps
     * incrementing pageNo without fetching.
     */
    private fun loadMoreComment() {
        pageNo++
        if (pageNo <= totalPages) {
            footerLoader?.visibility = View.VISIBLE
            getCommentList(threadSlug!!, pageNo, saveSortOrder)
        }
    }

    /**
     * Page 1 replaces commList and rebuilds the adapter. Later pages are appended to commList
     * after dropping entries the user already added locally. Page 1 has its own progress dialog,
     * and later pages show footerLoader instead.
     */
    private fun getCommentList(threadSlug: String, pageNo: Int, sortOrder: String) {
        if (pageNo == 1) showProgressDialog(R.string.dialog_progress_title)
        RestContext.getCommentList(threadSlug, pageNo, sortOrder, object : OnResultListener<Response> {
            override fun onResult(result: Response?) {
                // Two dismiss calls: on the first load, both getThreadDetail and this method have
                // called showProgressDialog.
                dismissProgressDialog()
                dismissProgressDialog()
                // Unchecked cast. This listener assumes getCommentList always answers with a
                // CommentListResponse.
                commResponse = result as CommentListResponse
                if (commResponse.isSuccess) {
                    if (pageNo == 1) {
                        // A missing page count falls back to 1, so load-more stops after the first
                        // page.
                        totalPages = commResponse.totalPages ?: 1
                        totalComments = commResponse.totalCount.toString()
                        commList = commResponse.threads
                        setAdapter()
                    } else {
                        if (duplicateCommList.isNullOrEmpty()){
                            commList.addAll(commResponse.threads)
                            footerLoader?.visibility = View.GONE
                            commAdapter.notifyDataSetChanged()
                        }else {
                            // Drop comments already added locally before appending the page
                            val existingCommentIds = duplicateCommList!!.map { it.id }.toSet()
                            // The loop runs backwards so removeAt does not shift the indices still
                            // to be visited. For page ids [a, b, c] with b added locally, it
                            // checks index 2 (c, kept), then 1 (b, removed), then 0 (a, kept),
                            // leaving [a, c].
                            for (i in commResponse.threads.indices.reversed()) {
                                val newComment = commResponse.threads[i]
                                if (newComment.id in existingCommentIds) {
                                    commResponse.threads.removeAt(i)
                                }
                            }
                            commList.addAll(commResponse.threads)
                            footerLoader?.visibility = View.GONE
                            commAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    if (pageNo > 1) {
                        footerLoader?.visibility = View.GONE
                        this@TempCommentActivity.pageNo = pageNo - 1
                    }
                    showResponseError(result)
                }
            }
        })
    }

    /**
     * Reads the whole GIF into gifBytes so it can be uploaded unchanged as image/gif. The use
     * block closes the stream even if reading throws.
     */
    private fun handleGif(uri: Uri) {
        // Open an input stream to read the GIF data
        contentResolver?.openInputStream(uri)?.use { inputStream ->
            // Read the bytes from the input stream
            gifBytes = inputStream.readBytes()
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 80 into filesDir/image.jpg, overwriting any earlier
     * file, including the camera's output. imgFile is set even when the write throws, because the
     * IOException is only printed.
     */
    private fun bitmapToFile(bitmap: Bitmap) {
        // Get the file path
        val file = File(applicationContext.filesDir, "image.jpg")

        // Convert bitmap to byte array
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        val bitmapData = byteArrayOutputStream.toByteArray()

        // Write byte array to file
        try {
            val fileOutputStream = FileOutputStream(file)
            fileOutputStream.write(bitmapData)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        imgFile = file
    }

    /**
     * Replaces filesDir/image.jpg with a new empty file and passes its FileProvider URI to the
     * camera app as the output target. onActivityResult reads that same file when the result
     * intent carries no data.
     */
    fun captureImage() {
        val image = File(applicationContext.filesDir, "image.jpg")
        if(image.exists()){
            image.delete()
        }
        if (image.createNewFile()){
            val imageUri: Uri? = FileProvider.getUriForFile(this, "com.obvomex.ObvoMex.Nflpa.fileprovider", image)
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE_IMAGE)
        }else{ showToast("file not created", 0) }
    }

    /**
     * Reads the EXIF orientation from the image at imageUri and rotates the bitmap to match.
     * The default value differs by SDK (NORMAL from API 29, else UNDEFINED), but neither is a
     * rotate value, so an image without the tag is left as it is.
     */
    private fun rotateBitmap(bitmap: Bitmap, imageUri: Uri): Bitmap {
        val input: InputStream = contentResolver.openInputStream(imageUri) ?: ByteArrayInputStream(bitmapToByteArray(bitmap))
        val ei = input.use { ExifInterface(it) }
        val orientation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } else {
            ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        }
        val matrix = Matrix()
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90f)
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180f)
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270f)
        }
        // The filter flag smooths the rotated pixels. A bitmap that needs no rotation passes
        // through with an identity matrix.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Encodes at JPEG quality 100. Its only use here is as the EXIF source in rotateBitmap.
     */
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos) // Compress as JPEG
        return baos.toByteArray()
    }

    /**
     * Copies the file one byte at a time until read returns -1. It is used to fill the JPEG part
     * of the upload from imgFile.
     */
    fun readBytesFromFile(file: File): ByteArray {
        val fileInputStream = FileInputStream(file)
        val byteArrayOutputStream = ByteArrayOutputStream()
        var byte: Int
        fileInputStream.use {
            while (fileInputStream.read().also { byte = it } != -1) {
                byteArrayOutputStream.write(byte)
            }
        }
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Returns the composer to its collapsed state after a request. Reloading the editor page
     * clears its content, webViewData is emptied to match, the preview and quote panel are hidden,
     * and the footer loader is anchored above the collapsed input.
     */
    fun resetCommentUi() {
        ckWebView?.reload()
        cvPreview?.visibility = View.GONE
        previewImg?.visibility = View.GONE
        previewRemove?.visibility = View.GONE
        webViewData = ""
        btnSelectImage?.visibility = View.VISIBLE
        rlQuote?.visibility = View.GONE
        rlPostComm?.visibility = View.GONE
        rlCommUi?.visibility = View.VISIBLE
        (footerLoader?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, R.id.rl_comm_input_ui)
    }

    /**
     * Sends a multipart PATCH for the comment stored by editComment. On 200 or 201 it reloads page
     * 1 in the current sort and resets the composer. Any other status, or a Volley error, also
     * resets the composer and shows a toast.
     */
    private fun editCommentApi() {
        showProgressDialog(R.string.dialog_progress_title)
        var url = Constants.API_HOST_URL + "/messageboard/threads/${threadSlug}/comments/${comment?.id}"
        val multipartRequest: VolleyMultipartRequest =
            object : VolleyMultipartRequest(Request.Method.PATCH, url,
                com.android.volley.Response.Listener<NetworkResponse> { response ->
                    if (response.statusCode == 201 || response.statusCode == 200) {
                        pageNo = 1
                        getCommentList(threadSlug!!, 1,saveSortOrder)
                        resetCommentUi()
                        showToast("Comment has been updated successfully")

                    } else {
                        resetCommentUi()
                        showToast("something went wrong")
                    }
                },
                com.android.volley.Response.ErrorListener { error ->
                    resetCommentUi()
                    error.message?.let { showToast(it) }
                }) {
                // Fields are sent only when the quote panel is hidden. The destroy flag is "1"
                // with the text message type when the preview is hidden, and "0" with the media
                // type when an image is shown. With the quote panel visible, the form is empty.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    if (rlQuote?.visibility == View.GONE)
                    {
                        params["thread_comment[text]"] = (webViewData.toString())
                        if(cvPreview?.visibility == View.GONE){
                            params["thread_comment[message_type]"] = "text"
                            params["thread_comment[thread_comment_image_destroy]"] = ("1")
                        }else{
                            params["thread_comment[message_type]"] = "media"
                            params["thread_comment[thread_comment_image_destroy]"] = ("0")
                        }
                    }
                    return params
                }

                // The same headers are sent on create and edit: the OAuth access token, the
                // current community id and the device id.
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = ObvoMexOAuthManager.getAccessToken().accessToken
                    headers["X-Afty-Community"] = AppDelegate.getInstance().currentCommunityId
                    val user = AppDelegate.getUserManager().udid
                    headers["device_id"] = user
                    return headers
                }

                // No file part is sent when the preview is hidden. A GIF sends the raw bytes read
                // by handleGif. Otherwise it sends the JPEG written to imgFile just before the
                // request, and the !! requires that bitmapToFile ran.
                override fun getByteData(): Map<String, DataPart> {
                    if (cvPreview?.visibility == View.GONE)
                    {
                        return emptyMap()
                    }
                    val params = HashMap<String, DataPart>()
                    var fileName: String?
                    //check if image type is gif
                    if (isGifType) {
                        fileName = "file.gif"
                        params["thread_comment[image]"] = DataPart(fileName,gifBytes,"image/gif")
                    }else{
                        fileName = imgFile?.name
                        params["thread_comment[image]"] = DataPart(fileName,readBytesFromFile(imgFile!!),"image/jpeg")
                    }
                    return params
                }
            }
        // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier. A negative retry count means a failed upload is not sent again.
        multipartRequest.retryPolicy = DefaultRetryPolicy(0,
            -1, 1f)
        VolleySingleton.getInstance(this@TempCommentActivity).addToRequestQueue(multipartRequest)

    }
    /**
     * Sends a multipart POST for a new comment or a reply. Success reloads page 1 in the current
     * sort and resets the composer. Other statuses and errors reset the composer and show a toast.
     */
    private fun createCommentApi() {
        showProgressDialog(R.string.dialog_progress_title)
        var url = Constants.API_HOST_URL + "/messageboard/threads/${threadSlug}/comments"
        val multipartRequest: VolleyMultipartRequest =
            object : VolleyMultipartRequest(Request.Method.POST, url,
                com.android.volley.Response.Listener<NetworkResponse> { response ->
                    if (response.statusCode == 201 || response.statusCode == 200) {
                        pageNo = 1
                        getCommentList(threadSlug!!, 1,saveSortOrder)
                        resetCommentUi()
                        showToast("Comment has been posted successfully")

                    } else {
                        resetCommentUi()
                        showToast("something went wrong")
                    }
                },
                com.android.volley.Response.ErrorListener { error ->
                    resetCommentUi()
                    error.message?.let { showToast(it) }
                }) {
                // With the quote panel hidden, only the text is sent. A reply adds the text
                // message type, the parent comment's id and its parentUuid. A null replyData or a
                // null field is sent as the string "null", because toString is called on a
                // nullable value.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    if (rlQuote?.visibility == View.GONE)
                     {
                        params["thread_comment[text]"] = (webViewData.toString())
                         return params
                    }
                    else{
                        params["thread_comment[text]"] = (webViewData.toString())
                        params["thread_comment[message_type]"] = ("text")
                        params["thread_comment[messageable_uuid]"] = (replyData?.id.toString())
                        params["thread_comment[parent_uuid]"] = (replyData?.parentUuid.toString())
                        return params
                    }
                }

                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Authorization"] = ObvoMexOAuthManager.getAccessToken().accessToken
                    headers["X-Afty-Community"] = AppDelegate.getInstance().currentCommunityId
                    val user = AppDelegate.getUserManager().udid
                    headers["device_id"] = user
                    return headers
                }

                // Same rule as the edit request: no image part when the preview is hidden, raw GIF
                // bytes for GIFs, and the JPEG from imgFile otherwise.
                override fun getByteData(): Map<String, DataPart> {
                    if (cvPreview?.visibility == View.GONE)
                        {
                        return emptyMap()
                    }
                    val params = HashMap<String, DataPart>()
                    var fileName: String?
                    //check if image type is gif
                    if (isGifType) {
                        fileName = "file.gif"
                        params["thread_comment[image]"] = DataPart(fileName,gifBytes,"image/gif")
                    }else{
                        fileName = imgFile?.name
                        params["thread_comment[image]"] = DataPart(fileName,readBytesFromFile(imgFile!!),"image/jpeg")
                    }
                    return params
                }
            }
        multipartRequest.retryPolicy = DefaultRetryPolicy(0,
            -1, 1f)
        VolleySingleton.getInstance(this@TempCommentActivity).addToRequestQueue(multipartRequest)

    }

    /**
     * Handles three results: a gallery pick, a camera capture, and request code 12, which reloads
     * the thread detail. The branches are independent if checks on the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The progress shown here is dismissed by the Picasso callback, by the unsupported-type
        // branch, by the catch, or when no URI was returned.
        if (requestCode == REQUEST_CODE_GALLERY) {
            showProgressDialog(R.string.dialog_progress_title)

            val uri = data?.data
            if (uri != null) {
                try {
                    isCamImage = false
                    val mimeType = contentResolver?.getType(uri) ?: ""
                    // Only JPEG, PNG and GIF MIME types are accepted. An unreadable type becomes
                    // "" and falls to the "supported formats" toast.
                    if (mimeType.startsWith("image/jpeg") || mimeType.startsWith("image/png") || mimeType.startsWith("image/gif")) {
                        // Handle the image file
                        btnSelectImage?.visibility = View.GONE
                        cvPreview?.visibility = View.VISIBLE
                        previewImg?.visibility = View.VISIBLE
                        previewRemove?.visibility = View.VISIBLE
                        if (mimeType.startsWith("image/gif"))
                        {
                            isGifType = true
                            handleGif(uri)
                        }
                        else
                        {
                            isGifType = false
                        }

                        // Every accepted type is previewed through Picasso, including GIFs. The
                        // resize transform's callback sets originalBitmap, which the post button
                        // then writes to imgFile. For a GIF the upload still uses gifBytes.
                        Picasso.with(this)
                            .load(uri)
                            .transform(DiscussionFragment.ResizeTransform(1024, this as BitmapTransformationCallback))
                            .placeholder(R.drawable.ic_img_placeholder)
                            .into(previewImg, object : Callback {
                                override fun onSuccess() {
                                    dismissProgressDialog()
                                }

                                override fun onError() {
                                    showToast(getString(R.string.something_went_wrong))
                                    dismissProgressDialog()
                                }
                            })
                    }
                    else {
                        dismissProgressDialog()
                        // Handle unsupported file type
                            showToast("Supported Formats: jpeg, jpg, png, gif")
                    }

                } catch (e: Exception) {
                    dismissProgressDialog()
                    e.printStackTrace()
                }
            }else{ dismissProgressDialog()}
        }

        // Camera result. It clears the GIF flag, decodes the returned image, rotates it, and makes
        // it the camera bitmap. originalBitmap is cleared so the post button picks the camera
        // bitmap.
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            showProgressDialog(R.string.dialog_progress_title)
            try {
                isGifType = false
                isCamImage = true
                var imageStream: InputStream? = null
                var selectedImageUri: Uri?
                // Some camera apps return a content URI in the result intent. Otherwise the image
                // is read from the output file set up in captureImage, and if that file is missing
                // the handler returns early.
                if (data != null && data.data != null) {
                    // Image returned in the result intent
                    selectedImageUri = data.data
                    selectedImageUri?.let {
                        imageStream = contentResolver?.openInputStream(
                            it
                        )
                    }
                } else {
                    // Read the file passed to the camera as output
                    val image = File(applicationContext.filesDir, "image.jpg")
                    if (image.exists()) {
                        selectedImageUri = Uri.fromFile(image)
                        selectedImageUri?.let {
                            imageStream = contentResolver?.openInputStream(
                                it
                            )
                        }
                    } else {
                        return
                    }
                }
                // If decoding yields null, the !! below throws and the catch shows the "try again"
                // toast.
                selectedImageBitmap = BitmapFactory.decodeStream(imageStream)
                imageStream?.close()
                // Set the Rotation of the captured Bitmap
                selectedImageBitmap =
                    if (selectedImageUri != null) rotateBitmap(selectedImageBitmap!!, selectedImageUri) else null
                originalCamBitmap = selectedImageBitmap
                originalBitmap = null
                btnSelectImage?.visibility = View.GONE
                cvPreview?.visibility = View.VISIBLE
                previewImg?.visibility = View.VISIBLE
                previewRemove?.visibility = View.VISIBLE
                previewImg?.setImageBitmap(selectedImageBitmap)
                dismissProgressDialog()
            } catch (e: Exception) {
                dismissProgressDialog()
                showToast("Something went wrong\nPlease try again")
            }
        }

        // Request code 12 refreshes the whole screen from the thread detail downward.
        if (requestCode == 12) {
            getThreadDetail()

        }
    }

    /**
     * Shows the progress dialog while the editor page loads, including the reload done by
     * resetCommentUi. It dismisses the dialog when loading finishes.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Show your loading screen here
            showProgressDialog(R.string.dialog_progress_title)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            dismissProgressDialog()
            // Hide your loading screen here
            dismissProgressDialog()
        }
    }

    /**
     * Receives the resized bitmap from the Picasso transform used for gallery picks and for
     * existing comment images. It becomes the bitmap the post button writes to imgFile.
     */
    override fun onBitmapTransformed(bitmap: Bitmap) {
        originalBitmap = bitmap
    }
}
