/*
 * Builds the screen for creating or editing a discussion thread: a title field, a WebView running
 * a rich-text editor page whose text reaches the fragment through a JavaScript bridge, and an
 * optional image taken with the camera or picked from the gallery. onViewCreated finds the views,
 * loads the editor page, fills in the edit fields and attaches listeners, in that order. Image
 * results arrive in onActivityResult. Gallery and cover-image loads pass through ResizeTransform,
 * which stores the bitmap in originalBitmap; camera shots are decoded, rotated and stored in
 * originalCamBitmap. On submit, a visible preview sends a Volley multipart POST or PUT built from
 * image.jpg in filesDir; otherwise RestContext sends the text fields alone. isClicked blocks
 * repeat submits until a result handler sets it back.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.api.model.request.EditListRequest
import com.obvomex.ObvoMex.api.model.request.ThreadListRequest
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleyMultipartRequest
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleySingleton
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Implements BitmapTransformationCallback so that ResizeTransform instances created here can
 * report each decoded bitmap back through onBitmapTransformed.
 */
class DiscussionFragment : BaseFragment(), BitmapTransformationCallback {
    private var previewImg: ImageView? = null
    /**
     * Holds the EXIF-rotated camera bitmap, set only in the REQUEST_CAPTURE_IMAGE branch; submit
     * uses it when originalBitmap is null.
     */
    private var originalCamBitmap: Bitmap? = null
    private var previewImgClose: ImageView? = null
    /**
     * Set to the URI of each accepted gallery pick and cleared to null by a camera result.
     */
    private var selectedImageUri: Uri? = null
    /**
     * Holds the decoded camera image, which is then replaced by its rotated copy.
     */
    private var selectedImageBitmap: Bitmap? = null
    /**
     * Shared by the WebView file chooser and the gallery picker used before API 30, so
     * onActivityResult runs both the chooser callback and the preview branch for this code.
     */
    private val REQUEST_SELECT_IMAGE = 100
    /**
     * Pending WebView file-chooser callback; it is answered once in onActivityResult and then
     * cleared, and a new chooser request first cancels any earlier one with null.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * Latest editor content pushed by the page through the bridge; null or empty input is stored
     * as "". checkCreateThread and both request builders read it.
     */
    var webViewData: String? = null
    /**
     * Written from ResizeTransform through onBitmapTransformed for gallery and cover-image loads;
     * a camera result sets it back to null so the camera bitmap is chosen on submit.
     */
    var originalBitmap: Bitmap? = null
    /**
     * One code covers camera and storage requests; onRequestPermissionsResult tells them apart by
     * the first permission in the request.
     */
    internal val PERMISSION_REQUEST_CODE = 300
    /**
     * Submit gate: the click handler sets it false, and every validation failure and every request
     * outcome sets it true again so the button works once more.
     */
    var isClicked = true

    /**
     * Used only from API 30 upward, where the result branch shows a progress dialog while Picasso
     * loads the picked document.
     */
    private val REQUEST_CODE_GALLERY = 101
    private val REQUEST_CAPTURE_IMAGE = 200
    private lateinit var btnCreateThread: CardView
    internal lateinit var progressBar: ProgressBar
    private lateinit var etThreadTitle: EditText
    private lateinit var tvCreateThread: TextView
    /**
     * Topic slug read from SharedPref in initViews; the create paths pass it with !!, so it must
     * be non-null before a new thread is submitted.
     */
    var slugValue: String? = null
    var ckWEbView: WebView? = null
    /**
     * Read from the is_edit argument; it chooses edit over create requests and makes
     * onPageFinished fill the editor and cover image.
     */
    var isThreadEdit = false
    private lateinit var btnSelectImage: TextView
    /**
     * Set by bitmapToFile to image.jpg in filesDir; both multipart requests read it inside
     * getByteData while Volley builds the body.
     */
    var imgFile: File? = null
    var imageUri: Uri? = null
    /**
     * SUCCESS and INVALID are matched against httpStatusCode in the RestContext callbacks: 200
     * finishes the screen and 422 shows the validation message.
     */
    companion object {
        private const val SUCCESS = 200
        private const val INVALID = 422
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_discussion, container, false)
    }

    /**
     * initViews must run first, because the later steps use its lateinit views and isThreadEdit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        ckWebViewSetup()
        handlingEditThread()
        listeners()
    }

    /**
     * The bridge object is registered before loadUrl, since WebView exposes injected objects to a
     * page only from its next load onward.
     */
    private fun ckWebViewSetup() {
        ckWEbView?.webViewClient = MyWebViewClient()

        ckWEbView?.settings?.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
        }
        // An anonymous object works as a bridge because WebView finds callable methods through the
        // @JavascriptInterface annotation, not through a named interface.
        val webInterface = object {
            // The page calls this as AndroidFunction.receiveDataFromWebView; WebView runs bridge
            // calls on its own background thread, not the main thread.
            @JavascriptInterface
            fun receiveDataFromWebView(data: String?) {
                if (!data.isNullOrEmpty()) {
                    webViewData = data
                } else {
                    webViewData = ""
                }
            }
        }
        ckWEbView?.addJavascriptInterface(webInterface, "AndroidFunction")
        ckWEbView?.webChromeClient = object : WebChromeClient() {
            // Returning true tells WebView the app handles this file input; the picked URI comes
            // back in onActivityResult under REQUEST_SELECT_IMAGE.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // WebView expects each chooser callback to receive a value, so an unanswered
                // earlier request is cancelled with null before the new one is stored.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_SELECT_IMAGE)
                return true
            }
        }
        // The editor page posts its content back through AndroidFunction, and onPageFinished runs
        // once it has loaded.
        val ckEditorUrl = Constants.CK_EDITOR_URL
        ckWEbView?.loadUrl(ckEditorUrl)
    }

    /**
     * Only the title and button label are set here; the description and cover image must wait for
     * onPageFinished, because they need the loaded editor page.
     */
    private fun handlingEditThread() {
        arguments?.let {
            val isEdit = it.getBoolean(getString(R.string.is_edit), false)
            if (isEdit) {
                val threadTitle = it.getString(getString(R.string.thread_titlee))
                etThreadTitle.setText(threadTitle)
                tvCreateThread.text = getString(R.string.update_thread)
            }
        }
    }

    private fun initViews(view: View) {
        ckWEbView = view.findViewById(R.id.ck_web_view)
        progressBar = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar)
        btnCreateThread = view.findViewById(R.id.btn_create_thread)
        etThreadTitle = view.findViewById(R.id.et_thread_title)

        btnSelectImage = view.findViewById<TextView>(R.id.btnSelectImage)
        // The image controls start hidden; onPageFinished shows the select button, and an image
        // result or an edit cover image shows the preview.
        btnSelectImage.visibility = View.GONE
        previewImg = view.findViewById<ImageView>(R.id.previewImg)
        previewImg?.visibility = View.GONE
        previewImgClose = view.findViewById<ImageView>(R.id.iv_img_remove)
        previewImgClose?.visibility = View.GONE
        // Stays visible until one second after the editor page finishes loading.
        progressBar.visibility = View.VISIBLE
        tvCreateThread = view.findViewById(R.id.create_thread)
        slugValue = SharedPref.getInstance(activity).slugValue
        btnSelectImage.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
        btnCreateThread.setCardBackgroundColor(AppUtils.getObvomexPrimaryColorCms(context))
        // isThreadEdit defaults to false when there are no arguments, which sends submits to the
        // create requests.
        arguments?.let {
            isThreadEdit = it.getBoolean(getString(R.string.is_edit), false)
        }
    }

    /**
     * Registers the submit, remove-image and select-image handlers; both image sources end in
     * onActivityResult.
     */
    private fun listeners() {
        btnCreateThread.setOnClickListener {
            // A second tap while a request is pending does nothing, because isClicked stays false
            // until a result handler or a failed check resets it.
            if (isClicked) {
                isClicked = false
                // A visible preview is the only sign that an image is attached; whether
                // originalBitmap or originalCamBitmap is set does not matter to this choice.
                if (previewImg != null && previewImg?.visibility == View.VISIBLE) {
                    if (checkCreateThread()) {
                        // The Volley listeners of the multipart requests dismiss this dialog; the
                        // RestContext paths below show their own.
                        showProgressDialog(R.string.dialog_progress_title)
                        // Only ResizeTransform fills originalBitmap, for gallery picks and
                        // the edit cover image; otherwise the camera bitmap is used. bitmapToFile
                        // must run before the request is queued, because getByteData reads imgFile
                        // when Volley builds the body.
                        originalBitmap?.let { bitmap ->
                            bitmapToFile(bitmap)
                            if (isThreadEdit) {
                                editThreadWithImageApi()
                            } else {
                                sendRawDataToServer()
                            }
                        } ?: run {
                            // If originalCamBitmap is also null, bitmapToFile is skipped and
                            // imgFile keeps whatever value it had before.
                            originalCamBitmap?.let { bitmapToFile(it) }
                            if (isThreadEdit) {
                                editThreadWithImageApi()
                            } else {
                                sendRawDataToServer()
                            }
                        }
                    }
                }else{
                    // Without an image, the text fields go through RestContext, and createEditReq
                    // asks the server to remove the thread image.
                    if (checkCreateThread()) {
                        if (isThreadEdit) {
                            editThreadApi()
                        } else {
                            createThreadApi()
                        }
                    }
                }
            }
        }
        // Only the views are hidden; originalBitmap and imgFile keep their values, but a hidden
        // preview sends the submit down the no-image branch.
        previewImgClose?.setOnClickListener {
            previewImgClose?.visibility = View.GONE
            previewImg?.visibility = View.GONE
            btnSelectImage.visibility = View.VISIBLE
        }
        // The chosen option comes back as reason and is matched against the exact button labels,
        // so the labels and the comparisons below must stay identical.
        btnSelectImage.setOnClickListener {
            showWarningDialogWithTwoButton(
                "Select from the options",
                "Take photo",
                "Select from gallery",
                object : IDialogListener {
                    override fun onDialogAction(
                        action: String?,
                        reason: String?
                    ) {
                        if (reason == "Take photo") {
                            // Requests go through the fragment's requestPermissions, so the result
                            // reaches this fragment's onRequestPermissionsResult, which calls
                            // captureImage when access is granted.
                            if (ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    Manifest.permission.CAMERA
                                )
                                != PackageManager.PERMISSION_GRANTED
                            ) {
                                requestPermissions(
                                    arrayOf(Manifest.permission.CAMERA),
                                    PERMISSION_REQUEST_CODE
                                )
                            } else {
                                captureImage()
                            }
                        } else if (reason == "Select from gallery") {
                            // Up to API 29 the gallery needs READ_EXTERNAL_STORAGE; newer versions
                            // use ACTION_OPEN_DOCUMENT, which grants access to the picked item
                            // alone.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                if (ContextCompat.checkSelfPermission(
                                        requireContext(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    // This request is made through the activity, so its result
                                    // goes to the activity rather than this fragment's
                                    // onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(
                                        requireActivity(),
                                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                        PERMISSION_REQUEST_CODE
                                    )
                                }
                                // The picker opens at once, without waiting for the permission
                                // dialog to close.
                                selectImageFromGallery()
                            } else {
                                selectImageFromGallery()
                            }
                        }

                    }
                })
        }
    }


    /**
     * Reads one byte per read() call until -1 marks the end; a 200 KB file takes 204,800 calls.
     * use closes the stream even on the early return.
     */
    internal fun readBytesFromFile(file: File): ByteArray {
        FileInputStream(file).use { fileInputStream ->
            val byteArrayOutputStream = ByteArrayOutputStream()
            var byte = fileInputStream.read()
            while (byte != -1) {
                byteArrayOutputStream.write(byte.toInt())
                byte = fileInputStream.read()
            }
            return byteArrayOutputStream.toByteArray()
        }
    }

    private fun checkPermission(): Boolean {
        val write = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val read = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val camera = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.CAMERA
        )
        // True only when write, read and camera are all granted.
        return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED && camera == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for all three permissions under PERMISSION_REQUEST_CODE; ActivityCompat with the
     * activity sends the result to the activity.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            requireActivity(), arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ), PERMISSION_REQUEST_CODE
        )
    }


    /**
     * Draws the view at its current laid-out size; a view that is 0 wide or tall makes
     * Bitmap.createBitmap throw IllegalArgumentException.
     */
    private fun getBitmapFromView(view: View): Bitmap {
        val returnedBitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(returnedBitmap)
        view.draw(canvas)

        return returnedBitmap
    }

    internal fun selectImageFromGallery() {
        // From API 30, picks go through ACTION_OPEN_DOCUMENT and REQUEST_CODE_GALLERY, whose
        // result branch loads through ResizeTransform. Older versions use ACTION_PICK with
        // REQUEST_SELECT_IMAGE, whose branch also sets originalBitmap through it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // CATEGORY_OPENABLE limits the choice to documents that ContentResolver can open as
            // streams, which the REQUEST_CODE_GALLERY branch depends on.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        } else {
            val intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, REQUEST_SELECT_IMAGE)
        }
    }
    /**
     * Prepares an empty image.jpg in filesDir and asks the camera app to write the full-size photo
     * there through a FileProvider URI.
     */
    internal fun captureImage() {
        val absoluteFilePath = applicationContext.filesDir
        // bitmapToFile writes to the same path, so a later submit overwrites the captured photo
        // with its re-encoded, rotated copy.
        val file = File(absoluteFilePath, "image.jpg")
        // Deleting first lets createNewFile succeed; it returns false when the file already
        // exists.
        if (file.exists()) file.delete()
        if (file.createNewFile()) {
            // The authority string has to match a FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            val uri = FileProvider.getUriForFile(requireContext(),"com.obvomex.ObvoMex.Nflpa.fileprovider",file)
            val takePicturIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            takePicturIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(takePicturIntent, REQUEST_CAPTURE_IMAGE)
        } else {
            activity?.showToast("file not created", Toast.LENGTH_SHORT)
        }
    }
    /**
     * Re-encodes the bitmap as JPEG at quality 80 in memory, then replaces image.jpg in filesDir
     * with those bytes.
     */
    private fun bitmapToFile(bitmap: Bitmap) {
        val absoluteFilePath = applicationContext.filesDir
        val file = File(absoluteFilePath, "image.jpg")
        val bos = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.JPEG,
            80,
            bos
        )
        // Compression happens in memory first, so the file write is a single write call.
        val bitmapdata = bos.toByteArray()
        //write the bytes in file
        try {
            val fos = FileOutputStream(file)
            fos.write(bitmapdata)
            fos.flush()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Set even when the write fails with an IOException, so imgFile then points at whatever
        // the file held before.
        imgFile = file
    }

    /**
     * Handles only the fragment's own camera request, because the storage requests are made
     * through the activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which Android delivers when the request is interrupted, is
            // ignored.
            if (grantResults.isNotEmpty()) {
                // PERMISSION_GRANTED is 0, so this checks the first result, which for the camera
                // request is the CAMERA grant.
                val write = grantResults[0] == 0
                // A single requested permission yields only one result
                val read = grantResults.size < 2 || grantResults[1] == 0
                if (write && read) {
                    Toast.makeText(requireContext(), "Permission Granted.", Toast.LENGTH_SHORT).show()
                    // With permissions = [CAMERA] and grantResults = [0], the read check is true
                    // because size 1 is less than 2, so the camera opens straight away.
                    if (permissions[0] == Manifest.permission.CAMERA) captureImage()
                } else {
                    Toast.makeText(requireContext(), "Permission Denied.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * Sends title, description and thread type through RestContext to the topic in slugValue; !!
     * makes a null slug throw before any request starts.
     */
    fun createThreadApi() {
        showProgressDialog(R.string.dialog_progress_title)
        val body = createThreadReq()
        // The listener gets one Response, and every branch dismisses the dialog and sets isClicked
        // back to true.
        RestContext.CreateThreadApi(
            body, slugValue!!,
            object : OnResultListener<Response> {
                override fun onResult(result: Response) {
                    dismissProgressDialog()
                    // isSuccess false goes to showResponseError; a successful call still checks
                    // the status code, since only 200 closes the screen.
                    if (result.isSuccess) {
                        if (result.httpStatusCode == SUCCESS) {
                            isClicked = true
                            activity?.showToast(getString(R.string.thread_creation_msg), Toast.LENGTH_SHORT)
                            finishActivity()
                        } else if (result.httpStatusCode == INVALID) {
                            isClicked = true
                            activity?.showToast(getString(R.string.enter_valid_details), Toast.LENGTH_SHORT)
                        } else {
                            isClicked = true
                            activity?.showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        }
                    } else {
                        isClicked = true
                        baseActivity.showResponseError(result)
                    }
                }
            })
    }
    /**
     * Updates the thread named by the thread_slug argument with the current title and description;
     * a missing argument makes the !! throw.
     */
    fun editThreadApi() {
        var slug = arguments?.getString(getString(R.string.thread_slug))
        showProgressDialog(R.string.dialog_progress_title)
        val body = createEditReq()
        RestContext.editThreadApi(
            body, slug!!,
            object : OnResultListener<Response> {
                override fun onResult(result: Response) {
                    dismissProgressDialog()
                    if (result.isSuccess) {
                        if (result.httpStatusCode == SUCCESS) {
                            isClicked = true
                            activity?.showToast(getString(R.string.thread_update_msg), Toast.LENGTH_SHORT)
                            // Result code 12 goes to the calling activity before this one
                            // finishes; editThreadWithImageApi sets the same code.
                            activity?.setResult(12)
                            finishActivity()
                        } else if (result.httpStatusCode == INVALID) {
                            isClicked = true
                            activity?.showToast(getString(R.string.enter_valid_details), Toast.LENGTH_SHORT)
                        } else {
                            isClicked = true
                            activity?.showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        }
                    } else {
                        isClicked = true
                        baseActivity.showResponseError(result)
                    }
                }
            })
    }
    /**
     * Returns true only when both the title and webViewData are non-empty, and every false return
     * resets isClicked so the user can try again.
     */
    fun checkCreateThread(): Boolean {
        // A title of whitespace counts as filled in; only a null or zero-length title fails.
        if (etThreadTitle.text.isNullOrEmpty() && webViewData.isNullOrEmpty()) {
            isClicked = true
            activity?.showToast(getString(R.string.enter_title_description))
            return false
        } else {
            // For title "Hi" and webViewData "", the first check fails, this one passes, the
            // description toast shows and false is returned.
            if (etThreadTitle.text.isNullOrEmpty()) {
                isClicked = true
                activity?.showToast(getString(R.string.please_enter_thread_title))
            } else if (webViewData.isNullOrEmpty()) {
                isClicked = true
                activity?.showToast(getString(R.string.please_enter_thread_description))
            } else {
                return true
            }
        }
        return false
    }
    /**
     * Builds the JSON body for a new thread without an image.
     */
    private fun createThreadReq(): ThreadListRequest {
        val body = ThreadListRequest()
        // Safe calls mean that if messageboardThread is null, no field is set and the request goes
        // out without them.
        body.messageboardThread?.title = etThreadTitle.text.toString()
        body.messageboardThread?.description = webViewData
        // The thread type comes from a string resource here, while the multipart create request
        // sends the literal "discussion".
        body.messageboardThread?.threadType = getString(R.string.discussion_thread_type)

        return body
    }
    private fun createEditReq(): EditListRequest {
        val body = EditListRequest()
        body.messageboardThread?.title = etThreadTitle.text.toString()
        body.messageboardThread?.description = webViewData
        // The no-image edit asks the server to remove the thread image, which is what follows when
        // the user has closed the preview.
        body.messageboardThread?.removeThreadImage = 1

        return body
    }
    /**
     * Handles the WebView chooser, both gallery pickers and the camera; only the chooser step runs
     * for cancelled results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any result code; for a cancel, parseResult returns null, which tells the page
        // that nothing was picked.
        if (requestCode == REQUEST_SELECT_IMAGE && uploadMessage != null) {
            uploadMessage?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            uploadMessage = null
        }
        // Cancelled pickers and cameras fall through here with no change to the preview.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_IMAGE) {
                data?.data?.let { uri ->
                    try {
                        val contentResolver = activity?.contentResolver
                        val fileType = contentResolver?.getType(uri) ?: ""
                        // Only MIME types starting with image/jpeg or image/png pass; image/webp,
                        // or a URI with no type mapped to "", shows the formats toast.
                        if (fileType.startsWith("image/jpeg") || fileType.startsWith("image/png")) {
                            btnSelectImage.visibility = View.GONE
                            previewImg?.visibility = View.VISIBLE
                            previewImgClose?.visibility = View.VISIBLE
                            selectedImageUri = uri
                            // centerInside scales to fit inside 2560x1440 and keeps the aspect
                            // ratio, so a 4000x3000 photo is scaled by min(0.64, 0.48) = 0.48 to
                            // 1920x1440 before ResizeTransform stores it.
                            Picasso.with(context).load(uri).resize(2560, 1440).centerInside().transform(ResizeTransform(1024, this)).placeholder(R.drawable.ic_img_placeholder)
                                .into(previewImg, object : Callback {
                                        override fun onSuccess() {}
                                        override fun onError() {
                                            activity?.showToast("image Size too large!")
                                        }
                                    })
                        } else {
                            activity?.showToast("Supported Formats: jpeg, jpg, png")
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }else if(requestCode == REQUEST_CODE_GALLERY){
                // The dialog is dismissed in the Picasso callbacks or when the type is rejected.
                showProgressDialog(R.string.dialog_progress_title)
                data?.data?.let { uri ->
                    try {
                        val contentResolver = activity?.contentResolver
                        val fileType = contentResolver?.getType(uri) ?: ""
                        if (fileType.startsWith("image/jpeg") || fileType.startsWith("image/png")) {
                            btnSelectImage.visibility = View.GONE
                            previewImg?.visibility = View.VISIBLE
                            previewImgClose?.visibility = View.VISIBLE
                            selectedImageUri = uri
                            // No resize is applied here, so ResizeTransform and the later upload
                            // get the image at its full decoded size.
                            Picasso.with(context).load(uri)
                                .transform(ResizeTransform(1024, this))
                                .placeholder(R.drawable.ic_img_placeholder).into(previewImg, object : Callback {
                                        override fun onSuccess() {
                                            dismissProgressDialog()

                                        }

                                        override fun onError() {
                                            Toast.makeText(
                                                activity,
                                                context?.getString(R.string.something_went_wrong),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            dismissProgressDialog()
                                        }
                                    })
                        } else {
                            dismissProgressDialog()
                            activity?.showToast("Supported Formats: jpeg, jpg, png")
                        }
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                // Camera results are decoded here on the main thread without Picasso, so
                // originalBitmap is cleared by hand afterwards.
                showProgressDialog(R.string.dialog_progress_title)
                try {
                    val selectedImage: Uri?
                    val inputStream: InputStream? = if (data?.data != null) {
                       selectedImage = data.data
                        selectedImage?.let { activity?.contentResolver?.openInputStream(it) }
                    } else {
                        val absoluteFilePath = applicationContext.filesDir
                        val file = File(absoluteFilePath, "image.jpg")
                        if (file.exists()) {
                            selectedImage = Uri.fromFile(file)
                            selectedImage?.let {
                                activity?.contentResolver?.openInputStream(
                                    it
                                )
                            }
                        } else {
                            // If no file exists the branch ends here, and nothing in the preview
                            // changes.
                            return
                        }
                    }
                    selectedImageUri = null
                    // use closes the stream; decodeStream returns null for data it cannot decode,
                    // and the !! below then throws into the catch.
                    selectedImageBitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    // Orientation is read from the same URI the image came from, so its EXIF tag
                    // decides the rotation.
                    selectedImageBitmap = selectedImage?.let {
                        rotateBitmap(selectedImageBitmap!!, it)
                    }
                    // The stored camera bitmap is the rotated one, and clearing originalBitmap
                    // keeps an older gallery image from being uploaded instead.
                    originalCamBitmap = selectedImageBitmap
                    originalBitmap = null
                    btnSelectImage.visibility = View.GONE
                    previewImg?.visibility = View.VISIBLE
                    previewImgClose?.visibility = View.VISIBLE
                    previewImg?.setImageBitmap(selectedImageBitmap)
                    dismissProgressDialog()

                } catch (e: Exception) {
                    dismissProgressDialog()
                    activity?.showToast("Something went wrong\nPlease try again")
                }
            }
        }
    }
    // Hands the loaded bitmap to the callback without changing it
    class ResizeTransform(private val newWidth: Int,
                          private val callback: BitmapTransformationCallback?) : Transformation {

        /**
         * Picasso runs transformations on its worker thread, so onBitmapTransformed is called
         * there. Returning source unchanged is allowed, since Picasso needs a recycle only when a
         * new bitmap is returned.
         */
        override fun transform(source: Bitmap): Bitmap {
            callback?.onBitmapTransformed(source)
            return source
        }

        /**
         * Picasso uses this key to cache transformed results, so every ResizeTransform built with
         * 1024 shares one cache entry for each image.
         */
        override fun key(): String {
            return "resize($newWidth,keep_aspect_ratio)"
        }
    }
    /**
     * Each gallery or cover-image load overwrites originalBitmap, so the most recently decoded
     * image is the one uploaded.
     */
    override fun onBitmapTransformed(originalBitmap: Bitmap) {
        this.originalBitmap = originalBitmap
    }
    /**
     * Sends a multipart PUT for the thread in the thread_slug argument, with the title,
     * description, remove_thread_image "0" and, if imgFile is set, the image file.
     */
    private fun editThreadWithImageApi() {
        val arguments = arguments
        val slug = arguments?.getString(getString(R.string.thread_slug))
        // The slug goes straight into the path; a null argument becomes the text "null" through
        // the string template.
        val url = Constants.API_HOST_URL + "/messageboard/threads/$slug"
        val multipartRequest = object : VolleyMultipartRequest(Method.PUT, url,
            com.android.volley.Response.Listener<NetworkResponse> { response ->
              dismissProgressDialog()
                // 200 and 201 both count as success; any other status that Volley delivers to this
                // listener shows the generic error.
                if (!(response.statusCode == 201 || response.statusCode == 200)) {
                    isClicked = true

                    requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                } else {
                    isClicked = true
                    requireActivity().showToast(getString(R.string.thread_update_msg), Toast.LENGTH_SHORT)
                    activity?.setResult(12)
                    finishActivity()
                }
            },
            com.android.volley.Response.ErrorListener { _ ->
                dismissProgressDialog()
                isClicked = true
                requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
            }) {

            // The field names use the bracketed messageboard_thread[...] form; checkCreateThread
            // has already confirmed that webViewData is non-empty, so toString gives its text.
            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String>? {
                val params = HashMap<String, String>()
                params["messageboard_thread[title]"] = etThreadTitle.text.toString()
                params["messageboard_thread[description]"] = webViewData.toString()
                // "0" keeps the existing image, unlike createEditReq, which sends 1 when no image
                // is attached.
                params["messageboard_thread[remove_thread_image]"] = "0"
                return params
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String>? {
                val headers = HashMap<String, String>()
                headers["Authorization"] =
                    ObvoMexOAuthManager.getAccessToken().getAccessToken()
                headers["X-Afty-Community"] = AppDelegate.getInstance().getCurrentCommunityId()
                headers["device_id"] = AppDelegate.getUserManager().getUDID()
                return headers
            }

            // This is read while Volley builds the body, so imgFile must already hold the file
            // that bitmapToFile wrote; with no file, the edit goes out without an image part.
            override fun getByteData(): Map<String, DataPart>? {
                val params: MutableMap<String, DataPart> = HashMap()
                if (imgFile != null) {
                    params["messageboard_thread[thread_image_attributes][image]"] =
                        DataPart(
                            imgFile!!.name,
                            readBytesFromFile(imgFile!!),
                            "image/jpeg"
                        )
                }
                return params
            }
        }
        // A max retry count of -1 means Volley never repeats a failed attempt, so a slow upload is
        // not sent twice.
        multipartRequest.retryPolicy =
            DefaultRetryPolicy(0, -1, 1f)
        VolleySingleton.getInstance(baseActivity).addToRequestQueue(multipartRequest)
    }

    /**
     * Sends a multipart POST that creates the thread under the topic in slugValue, with the title,
     * description, type and the image from imgFile.
     */
    private fun sendRawDataToServer() {
        val url = Constants.API_HOST_URL + "/messageboard/threads"
        val multipartRequest = object : VolleyMultipartRequest(
            Method.POST, url,
            com.android.volley.Response.Listener<NetworkResponse> { response ->
                dismissProgressDialog()
                if (!(response.statusCode == 201 || response.statusCode == 200)) {
                    isClicked = true
                    requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)

                } else {
                    isClicked = true
                    requireActivity().showToast(getString(R.string.thread_creation_msg), Toast.LENGTH_SHORT)
                    finishActivity()
                }
            },
            com.android.volley.Response.ErrorListener { _ ->
                dismissProgressDialog()
                isClicked = true
                requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
            }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): MutableMap<String, String>? {
                val params = HashMap<String, String>()
                params["messageboard_thread[title]"] = etThreadTitle.text.toString()
                params["messageboard_thread[description]"] = webViewData.toString()
                // The type is the literal "discussion", where the JSON path reads it from a string
                // resource.
                params["messageboard_thread[thread_type]"] = "discussion"
                // The topic travels as a form field here, while createThreadApi passes it to
                // RestContext as a separate argument.
                params["topic_slug"] = slugValue!!
                return params
             }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String>? {
                val headers = HashMap<String, String>()
                headers["Authorization"] =
                    ObvoMexOAuthManager.getAccessToken().getAccessToken()
                headers["X-Afty-Community"] = AppDelegate.getInstance().getCurrentCommunityId()
                headers["device_id"] = AppDelegate.getUserManager().getUDID()
                return headers
            }

            // Unlike the edit request, the image part is always added, so imgFile must be set
            // before this request is queued.
            override fun getByteData(): Map<String, DataPart>? {
                val params: MutableMap<String, DataPart> = HashMap()
                params["messageboard_thread[thread_image_attributes][image]"] =
                    DataPart(
                        imgFile?.name,
                        readBytesFromFile(imgFile!!),
                        "image/jpeg"
                    )
                return params
            }
        }
        multipartRequest.retryPolicy =
            DefaultRetryPolicy(0, -1, 1f)
        VolleySingleton.getInstance(baseActivity).addToRequestQueue(multipartRequest)
    }
    /**
     * Returns a new bitmap turned by the EXIF orientation of the image at uri, or by 90 degrees
     * for a landscape image with no tag.
     */
    private fun rotateBitmap(bitmap: Bitmap, uri: Uri): Bitmap {
        // Orientation is read from the file at uri, or from the bitmap re-encoded to JPEG when the
        // file cannot be opened.
        val byteArray = bitmapToByteArray(bitmap)
        // The fallback is used when activity or contentResolver is null; a re-encoded JPEG carries
        // no orientation tag, so it always reaches the else branch.
        val inputStream = activity?.contentResolver?.openInputStream(uri) ?: ByteArrayInputStream(byteArray)
        val exif = inputStream.use { ExifInterface(it) }
        // From API 29 the default is NORMAL, and before that UNDEFINED; neither is a rotation
        // constant, so a missing tag takes the else branch either way.
        val orientation =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            ) else exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )
        // postRotate turns the image about the origin, and createBitmap moves the result back into
        // view, so a 90-degree turn swaps width and height.
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            else -> {
                // Auto-rotate if image is landscape and carries no orientation tag
                if (exif.getAttribute(ExifInterface.TAG_ORIENTATION) == null && bitmap.width > bitmap.height) {
                    matrix.postRotate(90f)
                }
            }
        }
        // A 4000x3000 bitmap with no orientation tag is turned 90 degrees and comes out 3000x4000.
        // filter=true smooths the resample.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
    /**
     * Encodes at JPEG quality 100, so a re-encoded image loses as little as possible; rotateBitmap
     * uses it as the fallback EXIF source.
     */
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // compress writes in the given format and quality, and its boolean result is not checked.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }
    /**
     * An inner class, so it can reach the fragment's progress bar, arguments and preview views.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * Runs when the editor page finishes loading and, in edit mode, fills the editor with the
         * old description and loads the cover image.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The one-second delay gives the editor's script time to start before the progress bar
            // is hidden.
            progressBar.postDelayed(object : Runnable {
                override fun run() {
                    progressBar.visibility = View.GONE
                }
            }, 1000)

            // Image selection becomes possible only once the editor is ready, since submit needs
            // webViewData from the page.
            btnSelectImage.visibility = View.VISIBLE
            // isThreadEdit was set in initViews, before loadUrl started, so it is ready when this
            // runs.
            if (isThreadEdit) {
                val threadDescription = arguments?.getString(getString(R.string.thread_desc))
                val threadCoverPage = arguments?.getString(getString(R.string.thread_image))


                // Backslashes are doubled first so the backslashes added for quotes and line
                // breaks are not doubled again; a\b'c becomes a\\b\'c.
                if (threadDescription != null) {
                    // Escape for a single-quoted JavaScript string literal
                    val escapedDesc = threadDescription
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r")

                    // Posting to the view runs the load on the main thread after the current
                    // callback has returned.
                    ckWEbView?.post(object : Runnable {
                        override fun run() {
                            // setDataInEditor must be defined by the editor page; a javascript:
                            // URL runs it in the current page without navigating away.
                            ckWEbView?.loadUrl("javascript:setDataInEditor('$escapedDesc');")
                        }
                    })
                }
                // The cover image passes through ResizeTransform, so originalBitmap holds it and a
                // submit with the preview still visible uploads it again.
                if (!threadCoverPage.isNullOrEmpty()) {
                   Picasso.with(context).load(threadCoverPage).transform(
                        ResizeTransform(1024,this@DiscussionFragment))
                        .placeholder(R.drawable.ic_img_placeholder).into(previewImg, object : Callback {
                            override fun onSuccess() {
                                dismissProgressDialog()

                            }

                            override fun onError() {
                                Toast.makeText(
                                    activity,
                                    context?.getString(R.string.something_went_wrong),
                                    Toast.LENGTH_SHORT
                                ).show()
                                dismissProgressDialog()
                            }
                        })
                    // The preview is shown before Picasso finishes loading, so submit takes the
                    // image branch even while the placeholder is displayed.
                    previewImg?.visibility = View.VISIBLE
                    previewImgClose?.visibility = View.VISIBLE
                }
            }
        }
    }
}
