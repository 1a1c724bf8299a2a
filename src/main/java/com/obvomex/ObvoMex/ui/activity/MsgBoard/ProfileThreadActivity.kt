/*
 * Shows one user's message-board threads in a paged list and opens a thread when it is tapped,
 * sending locked premium threads through an unlock flow instead. onCreate sets up the toolbar,
 * then init reads the "username" extra and asks for page 1 through callThreadListApi. Page 1
 * builds the adapter in setAdapter, and later pages are appended by addDataToAdapter. The
 * adapter's load-more callback and the request callback share currentPage, totalPages and
 * totalCount. A child activity returning result code 5 reloads everything from page 1.
 */
package com.obvomex.ObvoMex.ui.activity.MsgBoard

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse
import com.obvomex.ObvoMex.api.model.response.ThreadResponse
import com.obvomex.ObvoMex.api.model.response.TopicSettings
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient
import com.obvomex.ObvoMex.billing.BillingStateListener
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.ui.WrapContentLinearLayoutManager
import com.obvomex.ObvoMex.ui.activity.BaseActivity
import com.obvomex.ObvoMex.ui.activity.DialogActivity
import com.obvomex.ObvoMex.ui.adapter.ProfileThreadListingAdapter
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.ContentAccessUtil
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.SharedPref
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.utils.TammAnalyticsManager

class ProfileThreadActivity : BaseActivity(),BillingStateListener{
    private lateinit var rvProfileThreads: RecyclerView
    private lateinit var profileThreadListingAdapter: ProfileThreadListingAdapter
    /**
     * Page number last requested. The load-more callback raises it before each request, a failed
     * later page lowers it again, and result code 5 resets it to 1.
     */
    private var currentPage = 1
    private lateinit var tvEmptyLabel: TextView
    /**
     * Refreshed from every successful response. totalPages bounds load-more, and totalCount is
     * passed to the adapter when page 1 builds it.
     */
    private var totalPages = 0
    private var totalCount = 0
    /**
     * Filled from the intent extra. If the extra is absent it stays empty and no request is made.
     */
    var username :String=""
    private lateinit var ivBack: ImageView
    var shareCountResponse: ShareCountResponse? = null
    var topicSettings: TopicSettings? = null
    private var isFetchingSkuDetailAgain: Boolean = false
    private val billingManagerRequestToken = hashCode()
    private val arrayListProductIdNotHavingSku = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_thread)
        // setContentView must run first, because both the toolbar setup and init look up views in
        // this layout.
        setUpToolBar()
        init()
    }

    private fun init() {
        rvProfileThreads = findViewById(R.id.rv_threads_profile)
        rvProfileThreads.layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        tvEmptyLabel  = findViewById(R.id.tv_empty_label)
        ivBack = findViewById(R.id.iv_back)
        ivBack!!.setOnClickListener {
            finish()
        }
        if(intent!=null && intent.hasExtra("username"))  {
            // The extra must hold a non-null String, otherwise the !! throws.
            username = intent.getStringExtra("username")!!
            callThreadListApi(currentPage,username)
        }
    }

    private fun setUpToolBar() {
        setSupportActionBar(findViewById(R.id.user_thread_toolbar))
        var actionbar: ActionBar? = supportActionBar
        if (actionbar != null) {
            // Color.parseColor throws IllegalArgumentException if the configured header colour is
            // not a colour string it recognises.
            var color = AppSession.getInstance()!!.obvoMexClient.main_feed_header_theme_color
            actionbar?.setBackgroundDrawable(ColorDrawable(Color.parseColor(color)))
        }
        AppUtils.changeHeaderImageViewTintColor(this, findViewById(R.id.iv_back))
        AppUtils.changeHeaderTextColorFromApi(this, findViewById(R.id.tv_title))
        findViewById<RobotoMediumTextView>(R.id.tv_title).text = getString(R.string.threads)
    }


    /**
     * Only page 1 shows the blocking progress dialog. Later pages rely on the adapter's loading
     * state, which can only be set once the adapter exists, that is after a non-empty page 1.
     */
    fun callThreadListApi(page:Int,username:String){
        if(page==1) {
            showProgressDialog(R.string.dialog_progress_title)
        }
        if(::profileThreadListingAdapter.isInitialized)
        profileThreadListingAdapter.setLoading()
        RestContext.ProfileThreadListApi(username,page, object : OnResultListener<Response> {
            override fun onResult(response: Response?) {
                // The result may arrive off the main thread, so all view and adapter work is moved
                // onto it.
                runOnUiThread {
                    if (page == 1) {
                        dismissProgressDialog()
                    }
                    // Assumes the callback always delivers a ThreadResponse; a null or any other
                    // type makes this cast throw.
                    val response = (response as ThreadResponse)
                    if(response.isSuccess){
                        if (response.otherThreads.isNotEmpty())
                        TammAnalyticsManager.callOtherThreadImpression(response.otherThreads)
                        // Totals are taken from each successful page, so the load-more limit
                        // follows the server's latest count.
                        totalPages = response!!.totalPages!!
                        totalCount = response!!.totalCount!!
                        // Page 1, whether first load or reload, replaces the adapter outright,
                        // while later pages are appended to the existing one.
                        if (page == 1) {
                            if (response.otherThreads.isNotEmpty()) {
                                rvProfileThreads.visibility = View.VISIBLE
                                tvEmptyLabel.visibility = View.GONE
                                setAdapter(response.otherThreads)
                            } else {
                                // The label is shown and the list is hidden.
                                rvProfileThreads.visibility = View.GONE
                                tvEmptyLabel.visibility = View.VISIBLE
                            }
                        } else {
                            addDataToAdapter(response.otherThreads)
                        }
                    }else{
                        // Example: if page 3 fails, currentPage goes back to 2, so the next
                        // load-more asks for page 3 again. A failed page 1 only shows the error,
                        // because its dialog was already dismissed above.
                        if (page > 1) {
                            currentPage = page - 1
                            profileThreadListingAdapter.setLoaded()
                        }
                        showResponseError(response)
                    }
                }
            }
        })
    }




    /**
     * Builds a fresh adapter around the given list with two callbacks, load-more and item click.
     * addDataToAdapter later extends this same list in place.
     */
    internal fun setAdapter(threadlist: ArrayList<OtherThreads>) {
        profileThreadListingAdapter = ProfileThreadListingAdapter(
            threadlist,
            this,
            totalCount,
            {
                // Fires when the list asks for more. Only moves on while pages remain: with
                // totalPages 3, pages 2 and 3 are requested, then it stops. currentPage is
                // advanced before the request and stepped back if that request fails.
                if (currentPage < totalPages) {
                    currentPage += 1
                    callThreadListApi(currentPage,username)
                }
            },
            { pos, t ->
                var  slug   = t[pos].slug
                var threads : OtherThreads = t[pos]
                var topic = threads.topic
                topicSettings = topic?.topicSettings
                if(slug!=null){
                    val mainObvoMexUser = AppSession.getInstance().getMainUser()
                    val isPostedByUser: Boolean = mainObvoMexUser.username == threads.user?.username
                    // Gating needs all three conditions. Example: premium true and unlocked null
                    // gives false, because null == false is false, so the thread opens directly.
                    // Missing topicSettings also opens directly, and the poster always bypasses
                    // the gate.
                    val shouldOpenFromSaved = (topicSettings?.premium == true &&
                            topicSettings?.unlocked == false && !isPostedByUser)
                    if(shouldOpenFromSaved){
                        var card = topicSettings?.card
                        // A premium locked thread with no card does nothing on tap.
                        if(card!= null){
                            // A true result grants access, so the thread opens.
                            if(userHasAccess(card)){
                                val intent = Intent(this, TempCommentActivity::class.java)
                                intent.putExtra(getString(R.string.thread_slug), slug)
                                startActivity(intent)
                            }
                        }
                    }else{
                        val intent = Intent(this, TempCommentActivity::class.java)
                        intent.putExtra(getString(R.string.thread_slug), slug)
                        startActivity(intent)
                    }
                }
            })
        rvProfileThreads.adapter = profileThreadListingAdapter
    }


    /**
     * Example: with 20 rows shown and 10 new, the rows are appended and items 20 to 29 are
     * announced, so only the new rows are bound. setLoaded clears the loading state that
     * callThreadListApi set.
     */
    internal fun addDataToAdapter(newData: ArrayList<OtherThreads>) {
        runOnUiThread {
            val curSize: Int = profileThreadListingAdapter.otherThreads.size
            profileThreadListingAdapter.otherThreads.addAll(newData)
            profileThreadListingAdapter.setLoaded()
            profileThreadListingAdapter.notifyItemRangeInserted(curSize, newData.size)
        }
    }

    /**
     * A guest with an age or gender restricted card gets the guest check's result directly.
     * Otherwise the saved feed item is cleared and the card's unlockType picks a flow. Every
     * listed type starts its flow only if the guest check passes, then returns false, so the tap
     * does not open the thread. Any unlisted type returns true.
     */
    private fun userHasAccess(item: NewsFeedItem): Boolean {
        val mainObvoMexUser = AppSession.getInstance().mainUser
        if(mainObvoMexUser.isGuest && item.isRestrictedByAgeOrGender) {
            return checkGuestUserWithWarning()
        }
        SharedPref.getInstance(this).removeSavedNewsFeedItem()
        when(item.unlockType){
            1 -> {
                if(checkGuestUserWithWarning()){
                    ContentAccessUtil.unlockCoinCard(this, AccessControlBean.from(item))
                }
            }
            // Types 2 and 8 show the VIP dialog without extras, unlike types 4, 7 and 10 below.
            2,8 ->{
                if(checkGuestUserWithWarning()) {
                    val dialogActivityBuilder: DialogActivity.Builder =
                        DialogActivity.Builder(this)
                    dialogActivityBuilder
                        .vipPopUpType(AppSession.getInstance().mainUser.isObvoMexVip)
                        .dimBackground(true)
                        .enableCloseButton(true)
                        .show()
                }
            }
            3 -> {
                var coinName : String = "ObvoMex Credit"
                if(AppSession.getInstance().obvoMexClient!= null){
                    if(!StringUtils.isBlank(AppSession.getInstance().obvoMexClient.coins_name))
                        coinName = AppSession.getInstance().obvoMexClient.coins_name
                }
                if(checkGuestUserWithWarning()) {
                    ContentAccessUtil.unlockUserLevelCard(this, AccessControlBean.from(item))
                }
            }
            6 ->{
                if(checkGuestUserWithWarning()) {
                    val sku = item.sku
                    Log.e("sku",sku.toString())
                    // With no SKU only the flag is set and no purchase popup opens.
                    if (sku == null) {
                        fetchSkuDetailAgain()
                    } else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(item))
                    }
                }
            }
            9 -> {
                if(checkGuestUserWithWarning()) {
                    // Type 9 only tells the user when the fixed-price subscription starts. It does
                    // not unlock anything.
                    val obvoMexClient : ObvoMexClient = AppSession.getInstance().obvoMexClient
                    val subscription_controls : SubscriptionControlBean = obvoMexClient.subscription_controls
                    var msgSub = AlertDialog.Builder(this)
                        .setMessage("Your VIP Subscription will begin on ${subscription_controls.fixed_price_start_date}")
                        .setNeutralButton(R.string.button_ok) { dialog, which ->
                            dialog?.dismiss()
                        }
                        .create()
                    msgSub.show()
                    // getButton returns the button only after show() has created the dialog's
                    // views, so the tint has to be applied here.
                    var textView = msgSub.getButton(AlertDialog.BUTTON_NEUTRAL)
                    textView?.setTextColor(AppUtils.getObvomexPrimaryColorCms(this))
                }
            }
            4,7,10 -> {
                if(checkGuestUserWithWarning()) {
                    val bundle = Bundle()
                    // The dialog receives the card's access data under the key
                    // "access_control_bean".
                    bundle.putParcelable("access_control_bean", AccessControlBean.from(item))
                    val dialogActivityBuilder: DialogActivity.Builder =
                        DialogActivity.Builder(this)
                    dialogActivityBuilder
                        .vipPopUpType(AppSession.getInstance().mainUser.isObvoMexVip)
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show()
                }
            }
            11 -> {
                if(checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(this, AccessControlBean.from(item))
                }
            }
            else -> {return true}
        }
        return false
    }

    /**
     * Only raises the flag that a SKU was missing.
     */
    private fun fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true
    }

    /**
     * Reports a share of the thread by its slug and keeps the response. A toast appears when the
     * response is missing, of another type, or not successful.
     */
    fun incShareCount(threadSlug: String) {
        RestContext.ShareCountApi(threadSlug, object : OnResultListener<Response?> {
            override fun onResult(response: Response?) {

                    shareCountResponse = response as? ShareCountResponse
                    if (shareCountResponse == null || !shareCountResponse!!.isSuccess()) {
                        showToast(
                            this@ProfileThreadActivity,
                            "Something went wrong",
                            Toast.LENGTH_SHORT
                        )
                    }

            }
        })
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result code 5 resets paging and requests page 1, which rebuilds the adapter through
        // setAdapter.
        if (resultCode == 5) {
            currentPage = 1
            callThreadListApi(1,username)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
