/*
 * Builds the poll-thread form for creating or editing a message-board poll. The form has a title
 * field, a WebView-hosted rich text editor whose content returns through a JavaScript bridge, a
 * list of response rows, voting and result-visibility settings, a closing-day counter and an
 * optional image. Edit mode is chosen by fragment arguments, which also prefill every control once
 * the views exist. On submit, a visible image preview sends a multipart Volley request built from
 * a JPEG written to app storage; otherwise a JSON request goes through RestContext. The isClicked
 * flag blocks repeat submissions until a response or a validation failure resets it, and gallery,
 * camera and editor file-chooser results all return through onActivityResult.
 */
package com.obvomex.ObvoMex.ui.fragment

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.request.EditListRequest
import com.obvomex.ObvoMex.api.model.request.MessageboardThread
import com.obvomex.ObvoMex.api.model.request.MessageboardThreadd
import com.obvomex.ObvoMex.api.model.request.PollOptionAttribute
import com.obvomex.ObvoMex.api.model.request.PollOptionAttributes
import com.obvomex.ObvoMex.api.model.request.ThreadListRequest
import com.obvomex.ObvoMex.api.model.request.volley.multipart.VolleySingleton
import com.obvomex.ObvoMex.api.model.response.ThreadListResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.PollOptionData
import com.obvomex.ObvoMex.ui.adapter.PollResponseCreationAdapter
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
import java.nio.charset.Charset

/**
 * Implements the adapter's list-change listener so edits to the response rows flow back into
 * pollResponseList. It also implements the bitmap callback through which a resized picked image is
 * kept for upload.
 */
class PollFragment : BaseFragment(), PollResponseCreationAdapter.OnResponseListChangeListener,
    BitmapTransformationCallback {

    private lateinit var btnCreateThread: CardView
    internal lateinit var etThreadTitle: EditText
    private lateinit var btnSelectImage: TextView
    /**
     * Latest editor content pushed from the page through the AndroidFunction bridge. It is null
     * until the first push and an empty string when the page sends nothing, so validation treats
     * both as missing.
     */
    var webViewData: String? = null
    var ckWEbView: WebView? = null
    private var previewImg: ImageView? = null
    private var previewImgClose: ImageView? = null
    /**
     * Request codes: 100 is the media-store pick on older devices, 101 the document picker, and
     * 200 the camera capture. Each one selects its own branch in onActivityResult.
     */
    private val REQUEST_SELECT_IMAGE = 100
    private val REQUEST_CODE_GALLERY = 101
    private val REQUEST_CAPTURE_IMAGE = 200
    internal val PERMISSION_REQUEST_CODE = 300
    private var selectedImageUri: Uri? = null
    private var selectedImageBitmap: Bitmap? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var singleChoice: RadioButton
    private lateinit var unlimited: RadioButton
    private lateinit var customResponses: RadioButton
    private lateinit var rlMainLayout: RelativeLayout
    /**
     * Titles of the response rows, shared by reference with PollResponseCreationAdapter;
     * onResponseListChanged swaps in the adapter's lists. When editing, the first
     * pollOptionIdList.size entries match the server ids in pollOptionIdList index for index.
     */
    internal var pollResponseList = ArrayList<String>()
    private var pollOptionIdList = ArrayList<Int>()
    private lateinit var addResponse: TextView
    private lateinit var minusResponse: TextView
    private lateinit var tvCustomResponse: TextView
    private lateinit var tvAddClosePollDays: TextView
    private lateinit var tvMinusClosePollDays: TextView
    internal lateinit var tvClosePollDays: TextView
    private lateinit var tvCloseDays: TextView
    var slugValue: String? = null
    private lateinit var threadDetail: ThreadListResponse
    private lateinit var tvCreateThread: TextView
    private lateinit var checkBox2: CheckBox
    internal lateinit var checkBox: CheckBox
    internal lateinit var checkBox1: CheckBox
    internal lateinit var checkBox3: CheckBox
    /**
     * Decoded and rotated camera image; it is used for upload only when originalBitmap is null.
     */
    private var originalCamBitmap: Bitmap? = null
    /**
     * Radio button recorded by the last click made while isClicked was true.
     */
    private var lastChecked: RadioButton? = null
    /**
     * Most recently checked of checkBox1, checkBox2 and checkBox3. The check listener re-checks it
     * when the user tries to uncheck it, so one of the three stays on.
     */
    private var lastCheckBoxChecked: CheckBox? = null

    internal lateinit var progressBar: ProgressBar
    /**
     * Callback of the editor's pending file chooser. It is answered in onActivityResult, or with
     * null when a newer chooser replaces it.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    var imageUri: Uri? = null
    /**
     * Assigned only by onBitmapTransformed and cleared by a camera capture; the submit handler
     * prefers it over originalCamBitmap.
     */
    var originalBitmap: Bitmap? = null
    var isThreadEdit: Boolean = false
    /**
     * The JPEG file that bitmapToFile last wrote; it is refreshed just before either multipart
     * request is created.
     */
    var imgFile: File? = null
    /**
     * Becomes false when the create button is tapped. It returns to true when the request finishes
     * or validation rejects the form, and the radio-button handler reads it as well.
     */
    var isClicked=true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_poll, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. initViews binds the lateinit views the later steps use.
        // handlingEditThread runs before listeners, so its programmatic checkbox changes never
        // reach the exclusivity listener, and listeners can seed lastCheckBoxChecked from the
        // prefilled state.
        initViews(view)
        ckWebViewSetup()
        handlingEditThread()
        listeners()
    }

    private fun initViews(view: View) {
        ckWEbView = view.findViewById(R.id.ck_web_view)
        progressBar = view.findViewById(R.id.progressBar)
        btnCreateThread = view.findViewById(R.id.btn_create_thread)
        etThreadTitle = view.findViewById(R.id.et_thread_title)
        btnSelectImage = view.findViewById(R.id.btnSelectImage)
        recyclerView = view.findViewById(R.id.rv_poll_response)
        singleChoice = view.findViewById(R.id.single_choice)
        rlMainLayout = view.findViewById(R.id.rl_main_layout)
        unlimited = view.findViewById(R.id.unlimited)
        checkBox = view.findViewById(R.id.allow_voters_change_vote)
        checkBox1 = view.findViewById(R.id.display_res_after_user_votes)
        checkBox2 = view.findViewById(R.id.display_result_after_poll_closes)

        checkBox3 = view.findViewById(R.id.allow_res_viewed_without_voting)
        customResponses = view.findViewById(R.id.custom_responses)
        addResponse = view.findViewById(R.id.addresponses)
        minusResponse = view.findViewById(R.id.minusresponses)
        tvCustomResponse = view.findViewById(R.id.tv_custom_responses)
        tvAddClosePollDays = view.findViewById(R.id.closepolladdBtn)
        tvMinusClosePollDays = view.findViewById(R.id.closepollminusBtn)
        tvClosePollDays = view.findViewById(R.id.tv_close_poll_days)
        tvCloseDays = view.findViewById(R.id.tv_close_poll_day)
        // The image button and the whole form stay hidden, with the spinner showing, until
        // MyWebViewClient.onPageFinished reveals them after the editor page loads.
        btnSelectImage.visibility = View.GONE
        previewImg = view.findViewById(R.id.previewImg)
        previewImg?.visibility = View.GONE
        rlMainLayout.visibility = View.GONE
        previewImgClose = view.findViewById(R.id.iv_img_remove)
        previewImgClose?.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // Read once here; createThreadApi later asserts it is non-null.
        slugValue = SharedPref.getInstance(activity).slugValue
        tvCreateThread = view.findViewById(R.id.create_thread)

        val args = arguments
        if (args != null) {
            isThreadEdit = args.getBoolean(getString(R.string.is_edit), false)
        }
        btnSelectImage.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
        btnCreateThread.setCardBackgroundColor(AppUtils.getObvomexPrimaryColorCms(context))
        // Each toggle gets a tint list: the app theme colour when checked and a fixed colour when
        // unchecked.
        manageButtonsState(checkBox)
        manageButtonsState(checkBox1)
        manageButtonsState(checkBox2)
        manageButtonsState(checkBox3)
        manageButtonsState(singleChoice)
        manageButtonsState(unlimited)
        manageButtonsState(customResponses)


        // Vertical scrolling is switched off so the response rows don't scroll on their own inside
        // the form.
        recyclerView.layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        // In edit mode the rows come from the passed PollOptionData list, with titles and ids kept
        // at matching indexes; a missing list leaves both empty. A new poll starts with a single
        // blank row.
        if (isThreadEdit) {
            val pollList = arguments?.getSerializable(getString(R.string.poll_options_list)) as? ArrayList<PollOptionData>
            pollList?.let {
                pollResponseList.addAll(it.map { pollsOption -> pollsOption.title })
                pollOptionIdList.addAll(it.map { pollsOption -> pollsOption.id })
            }
        } else {
            pollResponseList.add("")
        }


        // The adapter receives the same list objects the fragment holds and reports changes back
        // through responseListChangeListener.
        val pollResponseAdapter =
            PollResponseCreationAdapter(pollResponseList, pollOptionIdList, recyclerView)
        pollResponseAdapter.responseListChangeListener = this
        recyclerView.adapter = pollResponseAdapter
        // Sets the initial enabled state and colours of both counters; handlingEditThread repeats
        // this after prefilling.
        updatePlusMinusButtons()
        updatePlusMinusPollCloseDays()
    }

    private fun manageButtonsState(button: CompoundButton) {
        // Without a theme colour the button keeps its default tint. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        val appTheme: String? = AppSession.getInstance().obvoMexClient?.getAppThemeColor()
        if (appTheme != null) {
            val primaryColor = Color.parseColor(appTheme)

            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            val colors = intArrayOf(
                primaryColor,
                Color.parseColor("#D9D9D9")
            )
            CompoundButtonCompat.setButtonTintList(button, ColorStateList(states, colors))
        }
    }

    /**
     * Wires the editor WebView. The page reports its content through the AndroidFunction object,
     * file inputs open the system content picker, and MyWebViewClient finishes setup once the page
     * at Constants.CK_EDITOR_URL has loaded.
     */
    private fun ckWebViewSetup() {
        ckWEbView?.webViewClient = MyWebViewClient()
        val webSettings = ckWEbView?.settings
        // Enable JavaScript
        webSettings?.javaScriptEnabled = true
        webSettings?.allowFileAccess = true
        webSettings?.allowContentAccess = true

        ckWEbView?.addJavascriptInterface(object {
            // The page's JavaScript calls this on a WebView background thread, not the main
            // thread; it does nothing but assign webViewData.
            @JavascriptInterface
            fun receiveDataFromWebView(data: String?) {
                if (!data.isNullOrEmpty()) {
                    // Handle the data received from the WebView here
                    webViewData = data
                } else {
                    webViewData = ""
                }
            }
        }, "AndroidFunction")

        ckWEbView?.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                uploadFilePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?,
            ): Boolean {
                // A chooser still waiting is answered with null before the new callback is stored,
                // so every callback WebView hands out gets a reply.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = uploadFilePathCallback

                // The result is picked up at the top of onActivityResult while uploadMessage is set.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_SELECT_FILE)
                // Returning true tells WebView that the app shows the chooser and will answer the
                // callback itself.
                return true
            }
        }

        ckWEbView?.loadUrl(Constants.CK_EDITOR_URL)
    }

    /**
     * Attaches all click and check handlers. It relies on initViews having run and, in edit mode,
     * on handlingEditThread having set the checkboxes.
     */
    private fun listeners() {
        // Shared handler that keeps singleChoice, unlimited and customResponses mutually
        // exclusive. While isClicked is true, the clicked button is recorded and the other two are
        // cleared.
        val poll = View.OnClickListener { view ->
            val checked = view as RadioButton
            if (isClicked) {
                lastChecked = checked

                if (checked !== singleChoice) singleChoice.isChecked = false
                if (checked !== unlimited) unlimited.isChecked = false
                if (checked !== customResponses) customResponses.isChecked = false
            } else {
                // While a submission is pending, the others are not cleared; the clicked button is
                // forced checked only if it is the one recorded last.
                if (lastChecked === checked) checked.isChecked = true
            }
            // Each of the three choices changes whether the custom count can be adjusted, so the
            // counters are recomputed.
            when (checked.id) {
                R.id.custom_responses,
                R.id.single_choice,
                R.id.unlimited,
                    -> updatePlusMinusButtons()
            }
        }

        singleChoice.setOnClickListener(poll)
        unlimited.setOnClickListener(poll)
        customResponses.setOnClickListener(poll)

        // checkBox1, checkBox2 and checkBox3 behave as one required choice; checkBox is
        // independent of them.
        val check = CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
            val button = compoundButton as CheckBox

            if (isChecked) {
                // Recorded before the others are cleared. Unchecking them fires this listener
                // again with isChecked false, and because none of them is lastCheckBoxChecked they
                // stay off instead of being re-checked.
                lastCheckBoxChecked = button
                if ((button !== checkBox1)) checkBox1.isChecked = false
                if ((button !== checkBox2)) checkBox2.isChecked = false
                if ((button !== checkBox3)) checkBox3.isChecked = false
            } else {
                // A direct attempt to uncheck the current choice is undone, so one of the three
                // always remains checked.
                if (lastCheckBoxChecked === button) button.isChecked = true
            }
        }

        checkBox1.setOnCheckedChangeListener(check)
        checkBox2.setOnCheckedChangeListener(check)
        checkBox3.setOnCheckedChangeListener(check)
        // Starts as whichever box is already checked, which in edit mode handlingEditThread may
        // have set; checkBox1 otherwise.
        lastCheckBoxChecked = if (checkBox3.isChecked) checkBox3 else if (checkBox2.isChecked) checkBox2 else checkBox1

        // Raises the custom limit by one, capped at 6 and at the number of rows. Example: with 4
        // rows and a count of 3 the count becomes 4; with 4 rows and a count of 4 nothing changes.
        addResponse.setOnClickListener {
            if (addResponse.isEnabled && customResponses.isChecked) {
                val maxResponses = tvCustomResponse.text.toString().toInt()
                if (maxResponses < 6 && pollResponseList.size > maxResponses) {
                    tvCustomResponse.text = (maxResponses + 1).toString()
                    updatePlusMinusButtons()
                }
            }
        }

        // Lowers the custom limit by one, never below 2.
        minusResponse.setOnClickListener {
            if (minusResponse.isEnabled && customResponses.isChecked) {
                val minResponses = tvCustomResponse.text.toString().toInt()
                if (minResponses > 2) {
                    tvCustomResponse.text = (minResponses - 1).toString()
                    updatePlusMinusButtons()
                }
            }
        }

        // Closing days have no upper bound; the minus handler stops at 1. The text is parsed with
        // toInt, which throws NumberFormatException if it is not a plain integer.
        tvAddClosePollDays.setOnClickListener {
            val days = tvClosePollDays.text.toString().toInt()
            tvClosePollDays.text = (days + 1).toString()
            updatePlusMinusPollCloseDays()
        }

        tvMinusClosePollDays.setOnClickListener {
            val days = tvClosePollDays.text.toString().toInt()
            if (days > 1) {
                tvClosePollDays.text = (days - 1).toString()
            }
            updatePlusMinusPollCloseDays()
        }

        // The request type depends on whether the preview is visible, not on whether a bitmap
        // exists. A visible preview takes the multipart path; otherwise the JSON path is used.
        btnCreateThread.setOnClickListener {
            if(isClicked) {
                isClicked=false
                if (previewImg?.visibility == View.VISIBLE) {
                    if (checkCreateThread()) {
                        // The image path opens the progress dialog here; editThreadApi and
                        // createThreadApi open their own.
                        showProgressDialog(R.string.dialog_progress_title)

                        // originalBitmap, set through the resize transform, wins and the camera
                        // bitmap is the fallback. bitmapToFile runs first, so imgFile is refreshed
                        // before the request object is created.
                        if (originalBitmap != null) {
                            bitmapToFile(originalBitmap!!)
                            if (isThreadEdit) {
                                editThreadWithImageApi()
                            } else {
                                sendRawDataToServer()
                            }
                        } else {
                            // When neither bitmap exists nothing is written, and imgFile keeps its
                            // previous value.
                            originalCamBitmap?.let {
                                bitmapToFile(it)
                            }
                            if (isThreadEdit) {
                                editThreadWithImageApi()
                            } else {
                                sendRawDataToServer()
                            }
                        }
                    }
                } else {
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

        // Closing the preview only hides it and leaves the bitmaps in place. Because the submit
        // handler checks preview visibility, the next submit takes the JSON path.
        previewImgClose?.setOnClickListener {
            previewImgClose?.visibility = View.GONE
            previewImg?.visibility = View.GONE
            btnSelectImage.visibility = View.VISIBLE
        }
        btnSelectImage.setOnClickListener(PhotoOptionsClickListener(this))
    }


    /**
     * Prefills the controls from the edit arguments. The maximum-response value is decoded as the
     * inverse of checkMaximumResponse: 0 is unlimited, 1 is single choice, and any other value is
     * custom with that number shown. Example: 4 checks customResponses and displays 4.
     */
    private fun handlingEditThread() {
        val args = arguments
        if (args != null) {
            val isEdit = args.getBoolean(getString(R.string.is_edit), false)
            if (isEdit) {
                val threadTitlee = args.getString(getString(R.string.thread_titlee))
                etThreadTitle.setText(threadTitlee)
                tvCreateThread.text = getString(R.string.update_thread)
                val mResponse: Int =
                    args.getInt(getString(R.string.maximum_response_allowed))
                val allowVotersChangeVote: Boolean =
                    args.getBoolean(getString(R.string.vote_editable))
                val allowVotersViewResultsWithoutVoting: Boolean =
                    args.getBoolean(getString(R.string.display_results_without_voting))
                val allowVotersViewResultsAfterVote: Boolean =
                    args.getBoolean(getString(R.string.display_results_after_user_votes))
                val allowVotersViewResultsAfterPollClose: Boolean =
                    args.getBoolean(getString(R.string.display_results_after_poll_closes))
                val cPollDays: Int =
                    args.getInt(getString(R.string.closing_date_time))
                // singleChoice is cleared before the mapped option is checked.
                singleChoice.isChecked=false
                when (mResponse) {
                    0 -> unlimited.isChecked=true
                    1 -> singleChoice.isChecked=true
                    else -> {
                        customResponses.isChecked=true
                        tvCustomResponse.text = mResponse.toString()
                    }
                }
                checkBox.isChecked = allowVotersChangeVote
                // Result visibility is resolved in priority order: without voting, then after the
                // user votes, then after the poll closes. If none of these flags is true, the
                // three boxes keep their current state.
                if (allowVotersViewResultsWithoutVoting) {
                    checkBox3.isChecked=true
                    checkBox1.isChecked=false
                    checkBox2.isChecked=false
                    } else if (allowVotersViewResultsAfterVote) {
                        checkBox1.isChecked=true
                        checkBox3.isChecked=false
                        checkBox2.isChecked=false
                    } else if (allowVotersViewResultsAfterPollClose) {
                        checkBox2.isChecked=true
                        checkBox3.isChecked=false
                        checkBox1.isChecked=false
                    }

                // getInt yields 0 when the argument is missing; the minus handler only lowers
                // values above 1.
                tvClosePollDays.text = cPollDays.toString()
                updatePlusMinusButtons()
                updatePlusMinusPollCloseDays()
            }
        }
    }

    /**
     * Clamps the custom count down to the number of rows when it exceeds them and is above 2.
     * Example: a count of 5 with 3 rows becomes 3, while a count of 2 with 1 row stays 2. Plus is
     * enabled only with custom selected, a count below 6 and more rows than the count (3 rows and
     * a count of 2 enables it). Minus is enabled only with custom selected and a count above 2.
     */
    private fun updatePlusMinusButtons() {
        var customResponseCount = tvCustomResponse.text.toString().toInt()

        if (customResponseCount > pollResponseList.size && customResponseCount > 2) {
            tvCustomResponse.text = pollResponseList.size.toString()
            customResponseCount = pollResponseList.size
        }

        val isCustomResponsesChecked = customResponses.isChecked
        val canAddResponse =
            pollResponseList.size > customResponseCount && isCustomResponsesChecked && customResponseCount < 6

        addResponse.isEnabled = canAddResponse
        minusResponse.isEnabled = customResponseCount > 2 && isCustomResponsesChecked

        updatePlusMinusButtonsState()
    }

    /**
     * Colours both counters from their enabled flags, looking the views up again through
     * requireView. It can therefore run only while the fragment's view exists.
     */
    private fun updatePlusMinusButtonsState() {
        val activeTextColor = ContextCompat.getColor(requireContext(), R.color.poll_creation_black)
        val disabledTextColor = ContextCompat.getColor(requireContext(), R.color.poll_tv_disable_color)

        requireView().findViewById<TextView>(R.id.addresponses).setTextColor(
            if (requireView().findViewById<TextView>(R.id.addresponses).isEnabled) activeTextColor else disabledTextColor
        )

        requireView().findViewById<TextView>(R.id.minusresponses).setTextColor(
            if (requireView().findViewById<TextView>(R.id.minusresponses).isEnabled) activeTextColor else disabledTextColor
        )
    }

    /**
     * The plus control is always coloured as active. Minus and the unit label follow the day
     * count: 1 shows "day" with minus greyed, and 2 or more shows "days".
     */
    private fun updatePlusMinusPollCloseDays() {
        val activeTextColor = ContextCompat.getColor(requireContext(), R.color.poll_creation_black)
        val disabledTextColor = ContextCompat.getColor(requireContext(), R.color.poll_tv_disable_color)

        tvAddClosePollDays.setTextColor(activeTextColor)

        if (tvClosePollDays.text.toString().toInt() > 1) {
            tvMinusClosePollDays.setTextColor(activeTextColor)
            tvCloseDays.text = "days"
        } else {
            tvMinusClosePollDays.setTextColor(disabledTextColor)
            tvCloseDays.text = "day"
        }
    }


    /**
     * Compresses the bitmap at JPEG quality 80 into filesDir/image.jpg, the same file captureImage
     * hands to the camera, so an upload overwrites the capture. An IOException is only printed,
     * and imgFile is assigned even then.
     */
    private fun bitmapToFile(bitmap: Bitmap) {
        val context = applicationContext
        val directory = context.filesDir

        val imageFile = File(directory, "image.jpg")

        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)

        val byteArray = byteArrayOutputStream.toByteArray()

        try {
            val outputStream = FileOutputStream(imageFile)
            outputStream.write(byteArray)
            outputStream.flush()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        imgFile = imageFile
    }

    /**
     * Sends the edited thread with its image as a PUT to threads/<slug>, taking the slug from the
     * arguments. Status 200 or 201 counts as success: the host activity gets result code 12 and is
     * finished. Any other status, or a network error, shows a generic message. Every branch
     * dismisses the dialog and resets isClicked.
     */
    private fun editThreadWithImageApi() {
       val slug=arguments?.getString(getString(R.string.thread_slug))
        val url = "${Constants.API_HOST_URL}/messageboard/threads/$slug"

        val request = EditThreadWithImageRequest(this,url, Request.Method.PUT, url,
            Response.Listener { response ->
                dismissProgressDialog()
                if (response.statusCode == 201 || response.statusCode==200) {
                    isClicked=true
                    requireActivity().showToast(getString(R.string.thread_update_msg), Toast.LENGTH_SHORT)
                    getActivity()?.setResult(12)
                    finishActivity()
                } else {
                    isClicked=true
                    requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                }
            },
            Response.ErrorListener { error ->
                dismissProgressDialog()
                isClicked=true
                requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
            })
        // Uses an initial timeout of 0, -1 retries and the default backoff. Volley's
        // DefaultRetryPolicy allows a retry only while the attempt count is at most the maximum,
        // so the request is sent once.
        request.retryPolicy =
            DefaultRetryPolicy(
                0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        VolleySingleton.getInstance(baseActivity).addToRequestQueue(request)
    }

    /**
     * Creates a new poll thread with an image as a multipart POST. On 200 or 201 the body is
     * decoded as UTF-8 JSON into threadDetail, and its message, or a default string, is shown
     * before the activity finishes.
     */
    private fun sendRawDataToServer() {
        val url = "${Constants.API_HOST_URL}/messageboard/threads"

        val request = SendRawDataRequest(this,url, Request.Method.POST, url,
            Response.Listener { response ->
                dismissProgressDialog()
                if (response.statusCode == 201 || response.statusCode==200) {
                    isClicked=true
                    val resultResponse = String(response.data, Charset.forName("UTF-8"))
                    val gson = Gson()
                     threadDetail = gson.fromJson(
                        resultResponse,
                        ThreadListResponse::class.java
                    ) as ThreadListResponse
                    requireActivity().showToast(threadDetail.message?:getString(R.string.thread_creation_msg), Toast.LENGTH_SHORT)
                    finishActivity()
                }
                else {
                    isClicked=true
                    requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                }
            },
            Response.ErrorListener { error ->
                dismissProgressDialog()
                isClicked=true
                requireActivity().showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
            })
        request.retryPolicy =
            DefaultRetryPolicy(
                0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        VolleySingleton.getInstance(baseActivity).addToRequestQueue(request)
    }


     /**
      * Android 11 and later use the document picker under REQUEST_CODE_GALLERY; earlier versions
      * use the media-store picker under REQUEST_SELECT_IMAGE. Only the REQUEST_CODE_GALLERY branch
      * of onActivityResult resizes through ResizeTransform with this fragment as callback.
      */
     internal fun selectImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val pickPhoto = Intent(Intent.ACTION_OPEN_DOCUMENT)
            pickPhoto.addCategory(Intent.CATEGORY_OPENABLE)
            pickPhoto.type = "image/*"
            startActivityForResult(pickPhoto, REQUEST_CODE_GALLERY)
        } else {
            val cameraIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            startActivityForResult(cameraIntent, REQUEST_SELECT_IMAGE)
        }
    }


     /**
      * Starts from an empty filesDir/image.jpg and passes a FileProvider content URI for it as
      * EXTRA_OUTPUT, so the camera app writes the full-size photo there. The REQUEST_CAPTURE_IMAGE
      * branch reads that same file back when the result carries no URI. getUriForFile throws
      * IllegalArgumentException if the authority has no matching declared provider.
      */
     internal fun captureImage() {
         val context = applicationContext
         val directory = context.filesDir

         val imageFile = File(directory, "image.jpg")
         if (imageFile.exists()) {
             imageFile.delete()
         }
        if(imageFile.createNewFile()) {
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "com.obvomex.ObvoMex.Nflpa.fileprovider",
                imageFile
            )

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, REQUEST_CAPTURE_IMAGE)
        }else
            activity?.showToast("file not created", Toast.LENGTH_SHORT)
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A pending editor file chooser takes this result, including a cancel.
        if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
            uploadMessage?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            uploadMessage = null
            return
        }
        // Only successful results are handled below; a cancelled pick or capture does nothing.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            // Older-device pick: the image is shown through Picasso resized to 2560 by 1440,
            // without the resize transform, so originalBitmap is not updated in this branch.
            if (requestCode == REQUEST_SELECT_IMAGE) {
                if (data != null) {
                    val imageUri = data.data
                    if (imageUri != null) {
                        try {
                            // Gets the MIME type from the content resolver. An unknown type
                            // becomes empty and falls through to the unsupported-format message,
                            // since only JPEG and PNG are accepted.
                            val gotMedia: String =
                                activity?.contentResolver?.getType(imageUri) ?: ""
                            when {
                                (gotMedia.startsWith("image/jpeg") || gotMedia.startsWith("image/png")) -> {
                                    btnSelectImage.visibility = View.GONE
                                    previewImg?.visibility = View.VISIBLE
                                    previewImgClose?.visibility = View.VISIBLE
                                    selectedImageUri = imageUri

                                    Picasso.with(context)
                                        .load(imageUri)
                                        .resize(2560, 1440)
                                        .placeholder(R.drawable.ic_img_placeholder)
                                        .into(previewImg, object : Callback {
                                            override fun onSuccess() {
                                            }

                                            override fun onError() {
                                                activity?.showToast("image Size too large!")
                                            }
                                        })
                                }
                                else -> {
                                    activity?.showToast("Supported Formats: jpeg, jpg, png")
                                }
                            }

                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                    }
                }
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                // The dialog opened here is closed by the Picasso callback or by the
                // unsupported-format branch.
                showProgressDialog(R.string.dialog_progress_title)
                if (data != null) {
                    val imageUri  = data.data
                    if (imageUri  != null) {
                        try {
                            val gotMedia: String =
                                activity?.contentResolver?.getType(imageUri ) ?: ""
                            when {
                                (gotMedia.startsWith("image/jpeg") || gotMedia.startsWith("image/png")) -> {
                                    btnSelectImage.visibility = View.GONE
                                    previewImg?.visibility = View.VISIBLE
                                    previewImgClose?.visibility = View.VISIBLE
                                    selectedImageUri = imageUri
                                    // The screen width in pixels becomes the target width passed
                                    // to ResizeTransform.
                                    val displayMetrics = DisplayMetrics()
                                    activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                                    val screenWidth = displayMetrics.widthPixels

                                    // Memory caching is off for both reading and storing, so each
                                    // load goes through the transform again. This fragment is
                                    // passed to the transform as the BitmapTransformationCallback
                                    // whose onBitmapTransformed stores originalBitmap.
                                    Picasso.with(context)
                                        .load(imageUri)
                                        .transform(DiscussionFragment.ResizeTransform(screenWidth, this))
                                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                        .placeholder(R.drawable.ic_img_placeholder)
                                        .into(previewImg, object : Callback {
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
                                }
                                else -> {
                                    dismissProgressDialog()
                                    activity?.showToast("Supported Formats: jpeg, jpg, png")
                                }
                            }
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                 // Prefers a URI returned in the intent; otherwise it reads the file that
                 // captureImage prepared. If that file is gone, the method returns early.
                 showProgressDialog(R.string.dialog_progress_title)
                try {
                    var imageUri: Uri?
                    var imageStream: InputStream? = null

                    if (data != null && data.data != null) {
                        imageUri = data.data
                        imageUri?.let {
                            imageStream = activity?.contentResolver?.openInputStream(it)
                        }
                    } else {
                        val context = applicationContext
                        val directory = context.filesDir

                        val imageFile = File(directory, "image.jpg")

                        if (imageFile.exists()) {
                            imageUri = Uri.fromFile(imageFile)
                            imageStream = activity?.contentResolver?.openInputStream(imageUri)
                        } else {
                            return
                        }
                    }
                    // A camera capture replaces any previously picked gallery URI and bitmap.
                    selectedImageUri=null
                    originalBitmap = null
                    // use closes the stream after decoding. Decoding returns null for unreadable
                    // data, and the !! on the next line turns that into an exception caught below;
                    // rotateBitmap then corrects the orientation.
                    selectedImageBitmap = imageStream?.use { BitmapFactory.decodeStream(it) }
                    selectedImageBitmap= imageUri?.let { rotateBitmap(selectedImageBitmap!!, it)}
                    originalCamBitmap=selectedImageBitmap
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

    /**
     * Orientation is read from the file behind imageUri, or from a JPEG re-encoded from the
     * bitmap when that file cannot be opened.
     */
    @Throws(IOException::class)
    private fun rotateBitmap(bitmap: Bitmap, imageUri: Uri): Bitmap {
        val inputStream: InputStream = activity?.contentResolver?.openInputStream(imageUri)
            ?: ByteArrayInputStream(bitmapToByteArray(bitmap))
        val exifInterface = inputStream.use { ExifInterface(it) }
        // When the tag is missing, the default is NORMAL on Android 10 and later and UNDEFINED
        // before; neither value matches a rotation case below.
        val orientation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exifInterface.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } else exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )
        val matrix = android.graphics.Matrix()
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90f)
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180f)
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270f)
        } else if (exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION) == null && bitmap.width > bitmap.height) {
            matrix.postRotate(90f)
        }
        // createBitmap applies the rotation matrix, with filtering on to smooth the resampled
        // pixels.
        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    /**
     * Produces full-quality JPEG bytes; rotateBitmap uses them only when the content resolver
     * gives no stream for the image URI.
     */
    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return stream.toByteArray()
    }

     /**
      * Checks run in order and show the first failure: title and description both empty, then
      * title, then description, then fewer than two response rows. Row text is not inspected, so
      * two blank rows pass. Every failure resets isClicked so the button works again.
      */
     fun checkCreateThread(): Boolean {
        return when {
            (etThreadTitle.text.isNullOrEmpty() && webViewData.isNullOrEmpty()) -> {
                isClicked=true
                activity?.showToast(getString(R.string.enter_poll_question_description))
                false
            }
            (etThreadTitle.text.isNullOrEmpty()) -> {
                isClicked=true
                activity?.showToast(getString(R.string.enter_poll_question_title))
                false
            }
            (webViewData.isNullOrEmpty()) -> {
                isClicked=true
                activity?.showToast(getString(R.string.please_enter_thread_description))
                false
            }
            (pollResponseList.isEmpty() || pollResponseList.size < 2) -> {
                isClicked=true
                activity?.showToast(getString(R.string.please_enter_two_poll_response))
                false
            }
            else -> true
        }
    }

     /**
      * Encodes the answer limit for the server: 0 for unlimited, the shown count for custom, or 1
      * for single choice. handlingEditThread decodes the same scheme.
      */
     internal fun checkMaximumResponse(): Int {
        return if (unlimited.isChecked) 0
        else if (customResponses.isChecked) tvCustomResponse.text.toString().toInt()
        else 1
    }

    /**
     * Fields are filled only when ThreadListRequest has created its messageboardThread; otherwise
     * the request is returned unfilled. Each response row becomes one PollOptionAttributes, in row
     * order.
     */
    private fun createThreadReq(): ThreadListRequest {
        val threadData = ThreadListRequest()

        val messageboardThread: MessageboardThread? = threadData.messageboardThread
        if (messageboardThread != null) {
            messageboardThread.title = etThreadTitle.text.toString()
            messageboardThread.description = webViewData
            messageboardThread.threadType = getString(R.string.poll_thread_type)

            messageboardThread.maximumResponseAllowed = checkMaximumResponse()
            messageboardThread.closingDays = tvClosePollDays.text.toString().toInt()

            // checkBox2 has no field of its own. Because the three boxes are exclusive, it is sent
            // as displayVotes and displayResultsWithoutVoting both false.
            val displayVotes = checkBox1.isChecked
            messageboardThread.displayVotes = displayVotes

            val allowResBViewedWithoutVoting = checkBox3.isChecked
            messageboardThread.displayResultsWithoutVoting = allowResBViewedWithoutVoting

            val allowTvosChangeVote = checkBox.isChecked

            messageboardThread.voteEditable = allowTvosChangeVote
            val attributes = pollResponseList.map { response -> PollOptionAttributes(response) }

            messageboardThread.pollOptionsAttributes = attributes
        }
        return threadData
    }

     /**
      * Builds the JSON edit body with removeThreadImage always set to 1, since this path runs when
      * no image preview is shown. Options go out in three groups: kept options with their ids, new
      * rows with id 0, and original options whose id is gone, sent with an empty title.
      */
     internal fun createEditReq(): EditListRequest {
        val threadData = EditListRequest()

        val messageboardThread: MessageboardThreadd? = threadData.messageboardThread
        if (messageboardThread != null) {
            messageboardThread.title = etThreadTitle.text.toString()
            messageboardThread.description = webViewData
            messageboardThread.removeThreadImage = 1
            messageboardThread.maximumResponseAllowed = checkMaximumResponse()
            messageboardThread.closingDays = tvClosePollDays.text.toString().toInt()

            val displayVotes = checkBox1.isChecked
            messageboardThread.displayVotes = displayVotes

            val allowResBViewedWithoutVoting = checkBox3.isChecked
            messageboardThread.displayResultsWithoutVoting = allowResBViewedWithoutVoting

            val allowTvosChangeVote = checkBox.isChecked

            messageboardThread.voteEditable = allowTvosChangeVote
            val editedPollOptionsAttributes = ArrayList<PollOptionAttribute>()

            // Requires pollResponseList to be at least as long as pollOptionIdList, with its first
            // entries belonging to those ids. Example: for original ids 5, 6 and 7 with 6 removed,
            // rows A, C, D with ids 5, 7 give (A,5) and (C,7) here, (D,0) in the next loop and
            // ("",6) after that.
            for (index in pollOptionIdList.indices) {
                val response = pollResponseList[index]
                val pollOptionId = pollOptionIdList[index]
                val pollOptionAttribute = PollOptionAttribute(response, pollOptionId)
                editedPollOptionsAttributes.add(pollOptionAttribute)
            }

            for (index in pollOptionIdList.size until pollResponseList.size) {
                val newResponse = pollResponseList[index]
                val newPollOptionAttribute = PollOptionAttribute(newResponse, id = 0)
                editedPollOptionsAttributes.add(newPollOptionAttribute)
            }

            // The original option list from the arguments is what reveals which options were
            // removed.
            val pollOptionsList =
                arguments?.getSerializable(getString(R.string.poll_options_list)) as? ArrayList<PollOptionData>
            if (pollOptionsList != null) {
                val pollOptionIdListSet = pollOptionIdList.toSet()  // Convert list to set for efficient contains check
                for (pollOption in pollOptionsList) {
                    if (!pollOptionIdListSet.contains(pollOption.id)) {
                        val newPollOptionAttribute = PollOptionAttribute("", pollOption.id)
                        editedPollOptionsAttributes.add(newPollOptionAttribute)
                    }
                }
            }
            messageboardThread.pollOptionsAttributes = editedPollOptionsAttributes
        }
        return threadData
    }

    /**
     * Sends the JSON edit through RestContext using the slug from the arguments, which must be
     * present. Only 200 finishes with result code 12, and 422 asks for valid details. An
     * unsuccessful result goes to baseActivity.showResponseError. isClicked is reset on every
     * path.
     */
    fun editThreadApi() {
  val threadSlugg = arguments?.getString(getString(R.string.thread_slug))
        showProgressDialog(R.string.dialog_progress_title)
        val editThreadReq = createEditReq()
        RestContext.editThreadApi(editThreadReq,threadSlugg!!, object : OnResultListener<com.obvomex.ObvoMex.api.model.response.Response> {
            override fun onResult(result: com.obvomex.ObvoMex.api.model.response.Response) {
                dismissProgressDialog()
                if (result.isSuccess) {
                    if (result.httpStatusCode == 200) {
                        isClicked=true
                        activity?.showToast(getString(R.string.thread_update_msg), Toast.LENGTH_SHORT)
                        getActivity()?.setResult(12)
                        finishActivity()
                    } else if (result.httpStatusCode == 422) {
                        isClicked=true
                        activity?.showToast(getString(R.string.enter_valid_details), Toast.LENGTH_SHORT)
                    } else {
                        isClicked=true
                        activity?.showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                    }
                } else {
                    isClicked=true
                    baseActivity.showResponseError(result)
                }
            }
        })

    }

    /**
     * Creates the poll through RestContext under slugValue. On 200 the result is cast to
     * ThreadListResponse so its message can be shown, falling back to the default text.
     */
    fun createThreadApi() {
        showProgressDialog(R.string.dialog_progress_title)
        val createThreadReq = createThreadReq()
        RestContext.CreateThreadApi(createThreadReq,
            slugValue!!, object : OnResultListener<com.obvomex.ObvoMex.api.model.response.Response> {
                override fun onResult(result: com.obvomex.ObvoMex.api.model.response.Response) {
                    dismissProgressDialog()
                    if (result.isSuccess) {
                        if (result.httpStatusCode == 200) {
                            threadDetail= result as ThreadListResponse
                            isClicked=true
                            activity?.showToast(threadDetail.message?:getString(R.string.thread_creation_msg), Toast.LENGTH_SHORT)
                            finishActivity()
                        } else if (result.httpStatusCode == 422) {
                            isClicked=true
                            activity?.showToast(getString(R.string.enter_valid_details), Toast.LENGTH_SHORT)
                        } else {
                            isClicked=true
                            activity?.showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                        }
                    } else {
                        isClicked=true
                        baseActivity.showResponseError(result)
                    }
                }
            })
    }

    /**
     * Reads the whole file into memory one byte at a time. An empty file gives an empty array, and
     * a missing file throws FileNotFoundException when it is opened.
     */
    @Throws(IOException::class)
    internal fun readBytesFromFile(file: File): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()

        FileInputStream(file).use { inputStream ->
            var bytesRead = inputStream.read()
            while (bytesRead != -1) {
                byteArrayOutputStream.write(bytesRead)
                bytesRead = inputStream.read()
            }
        }

        return byteArrayOutputStream.toByteArray()
    }

    /**
     * The adapter passes its current lists, and the fragment adopts those references so validation
     * and request building see the latest rows. The counters are then recomputed, which may clamp
     * the custom count.
     */
    override fun onResponseListChanged(
        updatedList: ArrayList<String>,
        updatedIds: ArrayList<Int>,
    ) {
        pollResponseList = updatedList
        pollOptionIdList = updatedIds
        updatePlusMinusButtons()
    }

    companion object {
        /**
         * Equal to REQUEST_SELECT_IMAGE, so a result is treated as the WebView file chooser's
         * while uploadMessage is pending.
         */
        private const val REQUEST_SELECT_FILE = 100
        /**
         * Named values for 200 and 422, the same status codes the API callbacks compare against.
         */
        private const val SUCCESS = 200
        private const val INVALID = 422
    }

    /**
     * Reveals the form once the editor page has loaded and, in edit mode, fills the editor and the
     * image preview.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The spinner is handed to HideProgressRunnable one second after the page finishes
            // loading.
            progressBar.postDelayed(HideProgressRunnable(this@PollFragment),1000)
            btnSelectImage.visibility = View.VISIBLE
            rlMainLayout.visibility = View.VISIBLE
            if (isThreadEdit) {
                val description = arguments?.getString(getString(R.string.thread_desc))
                val image = arguments?.getString(getString(R.string.thread_image))
                if (description != null) {
                    // The description is escaped before SetDataInEditorRunnable receives it, and
                    // is posted to run on the WebView's thread.
                    val descriptionEscaped = escapeForJsString(description)
                    ckWEbView?.post(SetDataInEditorRunnable(descriptionEscaped, this@PollFragment))
                }

                // The existing image loads with a target width of 1024 through the same
                // ResizeTransform, with this fragment as callback. The preview and close button
                // are shown at once, before loading completes.
                if (!image.isNullOrEmpty()) {
                    Picasso.with(context)
                        .load(image)
                        .transform(DiscussionFragment.ResizeTransform(1024, this@PollFragment))
                        .placeholder(R.drawable.ic_img_placeholder)
                        .into(previewImg, ImageLoadCallback(this@PollFragment))
                    previewImg?.visibility = View.VISIBLE
                    previewImgClose?.visibility = View.VISIBLE
                }
            }
        }

        private fun escapeForJsString(value: String): String {
            val sb = StringBuilder(value.length)
            for (c in value) {
                when {
                    c == '\\' -> sb.append("\\\\")
                    c == '\'' -> sb.append("\\'")
                    c == '"' -> sb.append("\\\"")
                    c == '\n' -> sb.append("\\n")
                    c == '\r' -> sb.append("\\r")
                    c == '<' -> sb.append("\\u003C")
                    c == '>' -> sb.append("\\u003E")
                    c == '\u2028' -> sb.append("\\u2028")
                    c == '\u2029' -> sb.append("\\u2029")
                    c < ' ' -> sb.append(String.format("\\u%04X", c.code))
                    else -> sb.append(c)
                }
            }
            return sb.toString()
        }
    }

    /**
     * Receives the resized picked image; the submit handler prefers this bitmap over the camera
     * one.
     */
    override fun onBitmapTransformed(bitmap: Bitmap) {
        originalBitmap = bitmap
    }

}
