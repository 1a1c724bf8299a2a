/*
 * Runs the donation flow as a series of fragments swapped into one container, all sharing a
 * DonationViewModel scoped to this activity. onCreate turns the item passed as JSON in the intent
 * extra into a NewsFeedItem in the view model and shows the detail fragment first. Later steps
 * come through movetoNextScreen, and each one is pushed on the back stack so the toolbar arrow and
 * system back pop them in order. A non-null userInfo set on the view model opens the order
 * summary. Google Pay results arrive in onActivityResult, where a readable payment leads to the
 * confirm screen.
 */
package com.obvomex.ObvoMex.donation

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.gson.Gson
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
import com.obvomex.ObvoMex.donation.fragment.DonationConfirmFragment
import com.obvomex.ObvoMex.donation.fragment.DonationDetailFragment
import com.obvomex.ObvoMex.donation.fragment.DonationOrderSummaryFragment
import com.obvomex.ObvoMex.donation.fragment.DonationPaymentCard
import com.obvomex.ObvoMex.donation.fragment.DonationPersonalFragment
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import org.json.JSONException
import org.json.JSONObject

class DonationDetailsActivity : AppCompatActivity() {

    companion object{
        /**
         * Key of the intent extra that carries the item as a JSON string; callers must use this
         * constant rather than repeat its text.
         */
        const val DONATION_DETAIL: String = "referral_feed_item"
        /**
         * onActivityResult only acts on results that carry this request code.
         */
        private val loadPaymentDataRequestCode = 991
    }

    lateinit var viewModel: DonationViewModel
    lateinit var container: FrameLayout
    lateinit var toolbar: Toolbar
    lateinit var back_iv: ImageView
    lateinit var tv_header_text: RobotoRegularTextView
    /**
     * Set only through showBackButton; when false, system back closes the activity instead of
     * popping fragments.
     */
    var back_iv_enable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.donation_detail_activity)

        container = findViewById(R.id.container)
        viewModel = ViewModelProvider(this).get(DonationViewModel::class.java)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        tv_header_text = findViewById(R.id.tv_header_text)
        toolbar.setBackgroundColor(Color.parseColor(AppUtils.getHeaderBarColor(this)))

        // On recreation the fragment manager restores the current fragment and back stack itself,
        // so replacing again would throw the user back to the first step. This first fragment is
        // not on the back stack, so once every step is popped, back finishes the activity.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, DonationDetailFragment(viewModel))
                    .commitNow()
        }

        // Runs on every creation, recreation included, so the item is parsed from the intent again
        // each time.
        val strNewsFeedItem = intent.getStringExtra(DONATION_DETAIL)

        Log.d("Donation"," detail : "+strNewsFeedItem)
        val newsfeeditem = Gson().fromJson(strNewsFeedItem, NewsFeedItem::class.java)
        viewModel.newsFeedItem.value = newsfeeditem


        back_iv = findViewById(R.id.back_iv)
        // Same pop-or-finish rule as onBackPressed, but it does not read back_iv_enable;
        // showBackButton(false) hides this view instead.
        back_iv.setOnClickListener {
            if(supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
            else{
                finish()
            }
        }

        // LiveData also delivers the value it already holds when the observer becomes active. After
        // recreation that stored value is skipped once; any later non-null userInfo opens the summary screen.
        var skipStoredUserInfo = savedInstanceState != null && viewModel.userInfo.value != null
        viewModel.userInfo.observe(this, Observer {
            if (skipStoredUserInfo) {
                skipStoredUserInfo = false
                return@Observer
            }
            if (it != null){
                movetoNextScreen("donation_summary")
            }
        })

    }

    /**
     * Example: detail, then summary, then personal shown gives two back stack entries, so back
     * returns to summary. With back_iv_enable false the activity closes whatever the stack holds.
     */
    override fun onBackPressed() {
        if (back_iv_enable) {
            if(supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
            else {
                super.onBackPressed()
            }
        }
        else{
            finish()
        }
    }

    /**
     * Keeps the arrow's visibility and the system-back rule in step, and tints the arrow each time
     * it is shown again.
     */
    fun showBackButton(boolean: Boolean){
        back_iv_enable = boolean
        if (boolean){
            back_iv.visibility = View.VISIBLE
            AppUtils.changeHeaderImageViewTintColor(this, back_iv)
        }
        else{
            back_iv.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("Donation","result code Activity: "+requestCode)
        // value passed in AutoResolveHelper
        when (requestCode) {
            loadPaymentDataRequestCode -> {
                when (resultCode) {

                    // If the intent is null or holds no PaymentData, nothing happens and the
                    // current screen stays.
                    AppCompatActivity.RESULT_OK ->
                        data?.let { intent ->
                            PaymentData.getFromIntent(intent)?.let(::handlePaymentSuccess)
                            Log.d("GooglePay", "Success")

                        }

                    AppCompatActivity.RESULT_CANCELED -> {
                        // The user cancelled the payment attempt
                    }

                    // Errors are only logged through handleError; the user sees no message and
                    // stays on the same step.
                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                            Log.d("GooglePay", "Fail : ${it.statusCode}")
                        }
                    }
                }
                // Re-enables the Google Pay payment button.
                viewModel.enableGooglePay.value = true
            }
        }
    }



    /**
     * Reads paymentMethodData.info.billingAddress.name from the payment JSON, shows it in a toast,
     * then opens the confirm screen. A missing key throws JSONException, which is caught below, so
     * the flow stays where it was.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        Log.d("GooglePay","handlePaymentSuccess")




        // When toJson gives null, the method returns with no toast and no screen change.
        val paymentInformation = paymentData.toJson() ?: return
        try {
            val paymentMethodData = JSONObject(paymentInformation).getJSONObject("paymentMethodData")

            val billingName = paymentMethodData.getJSONObject("info")
                    .getJSONObject("billingAddress").getString("name")
            Log.d("BillingName", billingName)
            Toast.makeText(this, getString(R.string.payments_show_name, billingName), Toast.LENGTH_LONG).show()

            // The token is read so a malformed response still fails here, but it is not logged.
            paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token")
            movetoNextScreen("donation_confirm")
        } catch (e: JSONException) {
            Log.e("handlePaymentSuccess", "Error: $e")
        }

    }

    private fun handleError(statusCode: Int) {
        Log.w("loadPaymentData failed", "Error code: $statusCode")
    }

    fun setHeaderText(txt: String){
        tv_header_text.text = txt
        AppUtils.setTextColorOnToggle(this, tv_header_text)
    }

    /**
     * Action strings that match no branch are ignored. Each known action replaces the container
     * and adds a back stack entry, so back returns to the fragment that was showing before.
     */
    fun movetoNextScreen(action: String){
        when (action) {
            "donation_summary" -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, DonationOrderSummaryFragment(viewModel))
                        .addToBackStack(null)
                        .commit()

            }
            "donation_personal_detail" ->{
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, DonationPersonalFragment(viewModel))
                        .addToBackStack(null)
                        .commit()
            }
            "DonationPaymentCard" ->{
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, DonationPaymentCard(viewModel))
                        .addToBackStack(null)
                        .commit()
            }
            "donation_confirm" ->{
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, DonationConfirmFragment(viewModel))
                        .addToBackStack(null)
                        .commit()
            }
        }

    }
}
