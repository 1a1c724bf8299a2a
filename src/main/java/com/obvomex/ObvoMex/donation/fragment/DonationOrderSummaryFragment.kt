/*
 * Shows the order summary for one donation and lets the user move to personal details, pay by
 * card, or pay with Google Pay. onCreateView reads the feed item and amount from the view model,
 * loads the item's picture, computes the reward coins and fills the amount labels. It then picks
 * which buttons to show from userInfo and the client's Google Pay settings. A Google Pay request
 * is sent through AutoResolveHelper, and its result comes back in onActivityResult. That method
 * also handles request code 22 from the personal-information screen. The view model is state
 * shared with the host activity, and it must hold newsFeedItem before the view is created.
 */
package com.obvomex.ObvoMex.donation.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.donation.DonationDetailsActivity
import com.obvomex.ObvoMex.donation.DonationViewModel
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity
import com.obvomex.ObvoMex.ui.widget.RobotoLightTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.ui.widget.base.BaseButtonTF
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The DonationViewModel is shared through the constructor, or taken from the host activity when
 * the system recreates the screen. This fragment reads newsFeedItem,
 * donationamount and userInfo from it and writes the summary flag.
 */
class DonationOrderSummaryFragment(private val sharedViewModel: DonationViewModel? = null) : Fragment() {
    /**
     * The fragment resolves this on first use, which happens in onCreateView, so requireActivity
     * is valid by then. When a view model is passed to the constructor, that instance is used and
     * the provider is never asked.
     */
    val viewModel: DonationViewModel by lazy { sharedViewModel ?: ViewModelProvider(requireActivity()).get(DonationViewModel::class.java) }
    /**
     * onActivityResult matches the Google Pay result against this code, so it must stay the same
     * as the value passed to resolveTask.
     */
    private val loadPaymentDataRequestCode = 991
    lateinit var btn_save: BaseButtonTF
    lateinit var ivDonationImg: ImageView
    lateinit var tv_title: RobotoMediumTextView
    lateinit var ll_shopping_reward: LinearLayout
    lateinit var iv_reward: ImageView
    lateinit var tv_reward: RobotoRegularTextView
    lateinit var imgprogress: ProgressBar
    lateinit var donation_total: RobotoMediumTextView
    lateinit var totaltitle: RobotoMediumTextView
    lateinit var donation_amnt: RobotoLightTextView
    lateinit var donationamnt_title: RobotoLightTextView
    lateinit var donation_amnt_summary: RobotoLightTextView
    lateinit var paymentbuttons: LinearLayoutCompat
    lateinit var donatewithcard: RelativeLayout
    lateinit var googlePayButton : LinearLayoutCompat


    /**
     * Expects viewModel.newsFeedItem to be set, because every read uses !! and throws if it is
     * null. donationamount is treated as a number string that may contain thousands commas.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.donation_ordersummary_fragment, container, false)
        donationamnt_title = view.findViewById(R.id.donationamnt_title)
        ll_shopping_reward = view.findViewById(R.id.ll_shopping_reward)
        tv_reward = view.findViewById(R.id.tv_reward)
        iv_reward = view.findViewById(R.id.iv_reward)
        donation_total = view.findViewById(R.id.donation_total)
        donation_total.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity))
        totaltitle = view.findViewById(R.id.totaltitle)
        totaltitle.setTextColor(AppUtils.getObvomexPrimaryColorCms(activity))
        donation_amnt = view.findViewById(R.id.donation_amnt)
        donation_amnt_summary = view.findViewById(R.id.donation_amnt_summary)
        btn_save = view.findViewById(R.id.btn_save) as BaseButtonTF
        btn_save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity))
        btn_save.setText("Continue")
        paymentbuttons = view.findViewById(R.id.paymentbuttons)
        googlePayButton = view.findViewById(R.id.googlePayButton)
        donatewithcard = view.findViewById(R.id.donatewithcard)

        // The cast needs the card button's background to be a GradientDrawable; any other drawable
        // type throws ClassCastException here.
        val shapeDrawable = donatewithcard.background as GradientDrawable
        shapeDrawable.setColor(AppUtils.getObvomexPrimaryColorCms(activity));

        imgprogress = view.findViewById(R.id.imgprogress);
        ivDonationImg = view.findViewById(R.id.ivDonationImg)
        tv_title =
            view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tv_title) as RobotoMediumTextView

        // Each of the four known types starts an image load. Any other type starts no load, so the
        // spinner stays visible and ivDonationImg stays empty.
        when (viewModel.newsFeedItem.value!!.type) {
            "VideoDonation" -> {
                Glide.with(activity)
                    .load(viewModel.newsFeedItem.value!!.content.images.thumbnail.originalUrl)
                    .listener(object : RequestListener<String, GlideDrawable> {
                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide put the loaded image into ivDonationImg
                            // itself. The spinner is hidden once the load ends.
                            imgprogress.visibility = View.GONE
                            return false
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The spinner is also hidden when the load fails, so it never keeps
                            // spinning. Returning false leaves the failure to Glide's default
                            // handling.
                            imgprogress.visibility = View.GONE
                            return false
                        }

                    }).into(ivDonationImg)
            }
            "PhotoDonation" -> {
                // Same load and spinner handling as the video case, using the item's thumbnail
                // URL.
                Glide.with(activity)
                    .load(viewModel.newsFeedItem.value!!.content.images.thumbnail.originalUrl)
                    .listener(object : RequestListener<String, GlideDrawable> {
                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            imgprogress.visibility = View.GONE
                            return false
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            imgprogress.visibility = View.GONE
                            return false
                        }

                    }).into(ivDonationImg)
            }
            "ArticleDonation" -> {
                // Same load and spinner handling as the video case, using the item's thumbnail
                // URL.
                Glide.with(activity).load(viewModel.newsFeedItem.value!!.content.images.thumbnail.originalUrl)
                    .listener(object : RequestListener<String, GlideDrawable> {
                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            imgprogress.visibility = View.GONE
                            return false
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            imgprogress.visibility = View.GONE
                            return false
                        }

                    }).into(ivDonationImg)
            }
            "GifDonation" -> {
                // GIF items load content.gif rather than the thumbnail. asGif() is why this
                // listener works with GifDrawable instead of GlideDrawable.
                Glide.with(activity)
                    .load(viewModel.newsFeedItem.value!!.content.gif).asGif()
                    .listener(object : RequestListener<String, GifDrawable> {
                        override fun onResourceReady(
                            resource: GifDrawable?,
                            model: String?,
                            target: Target<GifDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            imgprogress.visibility = View.GONE
                            return false
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GifDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            imgprogress.visibility = View.GONE
                            return false
                        }

                    }).into(ivDonationImg)
            }
        }

        // TextUtils.isEmpty is true for both null and "", so the reward row stays hidden unless an
        // amount has been entered.
        if(!TextUtils.isEmpty(viewModel.donationamount.value)) {
            ll_shopping_reward.visibility = View.VISIBLE

            AppUtils.changeImageViewTintColor(context, iv_reward)

            // The client's reward image is loaded into iv_reward, and the bundled shopping-reward
            // icon is shown while it loads and if it fails.
            Glide.with(activity).load(
                AppSession.getInstance().obvoMexClient.coin_earned.shoppingCoinRewardImage
            ).crossFade()
                .placeholder(com.obvomex.ObvoMex.R.drawable.ic_shopping_reward)
                .error(com.obvomex.ObvoMex.R.drawable.ic_shopping_reward).into(iv_reward)

            // The amount has its commas removed before parsing. For example, a rate of 2 and
            // "1,250.75" give 2 × 1250.75 = 2501.5 points. An amount that is not numeric throws
            // NumberFormatException.
            var points = viewModel.newsFeedItem.value!!.content.rewardsPointInfo.reward_coin_on_donation * viewModel.donationamount.value!!.replace(
                ",",
                ""
            ).toDouble()

            // The default word is the lower-cased coins label. It is replaced by the client's
            // coins_name when that name is not blank.
            var coinText = getString(R.string.label_coins).toLowerCase()

            if (AppSession.getInstance().obvoMexClient != null
            ) {
                if(!StringUtils.isBlank(AppSession.getInstance().obvoMexClient.coins_name)){
                    coinText = AppSession.getInstance().obvoMexClient.coins_name
                }
            }

            // The format string receives three values: the formatted points, the coin word, and
            // the commafied amount with a "$" prefix.
            tv_reward.text =
                String.format(
                    getString(R.string.txt_reward_on_donation), AppUtils.formatPriceWithOutCurrency(
                        points.toString().toFloat()
                    ), coinText,
                    "$" + AppUtils.decimalFormatCommafy(viewModel.donationamount.value!!)

                )
        }
        // Continue asks the host activity to move to the personal-detail step.
        btn_save.setOnClickListener {

            (activity as DonationDetailsActivity).movetoNextScreen("donation_personal_detail")
        }


        // With no user info, only Continue is shown. Once user info exists, the payment options
        // are shown in its place.
        if (viewModel.userInfo.value == null) {
            btn_save.visibility = View.VISIBLE
            paymentbuttons.visibility = View.GONE
        } else {
            btn_save.visibility = View.GONE
            paymentbuttons.visibility = View.VISIBLE
        }
        // The Google Pay button is shown only when the client enables it and the merchant id is
        // neither null nor empty. The canUseGooglePay observer can only make the button visible
        // again and never hides it.
        if (AppSession.getInstance().obvoMexClient.isEnable_google_pay == true && AppSession.getInstance().obvoMexClient.google_pay_merchant_id!=null && AppSession.getInstance().obvoMexClient.google_pay_merchant_id!="") {
            viewModel.canUseGooglePay.observe(viewLifecycleOwner) {
                setGooglePayAvailable(it)
            }
            googlePayButton.visibility = View.VISIBLE
            Log.d("GooglePlayEnable"," true")
        } else {
            Log.d("GooglePlayEnable"," False")
            googlePayButton.visibility = View.GONE
        }
        tv_title.setText(viewModel!!.newsFeedItem.value!!.content.title)
        // One commafied amount, prefixed with "$", fills all four amount labels so they always
        // match.
        val amnt =
            AppUtils.decimalFormatCommafy(viewModel.donationamount.value.toString()).toString()
        donationamnt_title.setText("$" + amnt)
        donation_amnt.setText("$" + amnt)
        donation_amnt_summary.setText("$" + amnt)
        donation_total.setText("$" + amnt)

        // This flag is set each time the view is created, not only the first time.
        viewModel.fromSummary = true
        // Only a true value changes anything; false leaves the button's clickable state as it was.
        viewModel.enableGooglePay.observe(viewLifecycleOwner, Observer {
            Log.d("GooglePay", " Button Enable")
            if (it) {
                googlePayButton.isClickable = true
            }
        })
        googlePayButton.setOnClickListener(View.OnClickListener {
            Log.d("GooglePay", " clicked")
            // The amount is sent in cents. For example, "1,250.75" becomes 1250.75 and then 125075,
            // which the Google Pay request shows as 1250.75.
            requestPayment(Math.round(viewModel.donationamount.value!!.replace(",", "").toDouble() * 100))
        })

        // The card option asks the host activity to move to the card-payment step.
        donatewithcard.setOnClickListener(View.OnClickListener {
            (activity as DonationDetailsActivity).movetoNextScreen("DonationPaymentCard")
        })

        return view;
    }

    /**
     * Both branches set the same header text. The casts assume the host is DonationDetailsActivity
     * and throw otherwise.
     */
    override fun onResume() {
        super.onResume()

        if (viewModel.userInfo.value == null) {
            (activity as DonationDetailsActivity).setHeaderText("Details")
        } else {
            (activity as DonationDetailsActivity).setHeaderText("Details")
        }
        (activity as DonationDetailsActivity).showBackButton(true)

    }

    /**
     * Opens the personal-information screen marked as a donation call. Request code 22 sends its
     * result to the matching branch in onActivityResult.
     */
    private fun callPersonalInformationActivity() {

        var intent = Intent(activity as Context, PersonalInformationActivity::class.java)
        val bundle = Bundle()
        bundle.putString("callfromdonation", "callfromdonation")
        intent.putExtras(bundle)
        startActivityForResult(intent, 22)
    }

    /**
     * price is in cents. The view model builds the load-payment-data task, and activity!! throws
     * if the fragment is not attached.
     */
    private fun requestPayment(price: Long) {
        val paymentDataRequestJson = viewModel.getLoadPaymentDataTask(price)

        val task = paymentDataRequestJson

        // The result comes back in onActivityResult with loadPaymentDataRequestCode.
        AutoResolveHelper.resolveTask(task, activity!!, loadPaymentDataRequestCode)
    }

    /**
     * Only turns the button on; a false value leaves its visibility unchanged.
     */
    private fun setGooglePayAvailable(available: Boolean) {
        if (available) {
            googlePayButton.visibility = View.VISIBLE
        }
    }

    /**
     * Routes results by request code. Codes other than the two handled here are ignored after the
     * super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.d("Donation", "result code : " + requestCode)
        when (requestCode) {
            // Value passed in AutoResolveHelper
            loadPaymentDataRequestCode -> {
                // RESULT_OK with null data does nothing. Other result codes, such as a cancel,
                // match neither branch but still fall through to re-enable the button below.
                when (resultCode) {
                    Activity.RESULT_OK ->
                        data?.let { intent ->
                            PaymentData.getFromIntent(intent)?.let(this::handlePaymentSuccess)
                            Log.d("GooglePay", "Success")
                        }

                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                            Log.d("GooglePay", "Fail : " + it.statusCode)

                        }
                    }
                }

                // Re-enables the Google Pay payment button.
                googlePayButton.isClickable = true
            }

            // When data is present it must carry an "info" extra, because !! throws otherwise.
            // Whether or not data is present, the screen switches to the payment buttons and the
            // "Payment" header.
            22 -> {
                if (data != null) {
                    val callfromdonationdetail = data.getStringExtra("info")!!
                    Log.d("Donation",callfromdonationdetail)
                }

                Toast.makeText(context, " Result Recieved", Toast.LENGTH_SHORT).show()

                btn_save.visibility = View.GONE
                paymentbuttons.visibility = View.VISIBLE

                (activity as DonationDetailsActivity).setHeaderText("Payment")
            }
        }
    }

    /**
     * Reads paymentMethodData.info.billingAddress.name and tokenizationData.token from the payment
     * JSON. A null JSON string ends the method at once. A missing key throws JSONException, which
     * is caught and logged, so the toast appears only if the name was read.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        Log.d("GooglePay", "handlePaymentSuccess")
        val paymentInformation = paymentData.toJson() ?: return

        try {
            val paymentMethodData =
                JSONObject(paymentInformation).getJSONObject("paymentMethodData")
            val billingName = paymentMethodData.getJSONObject("info")
                .getJSONObject("billingAddress").getString("name")
            Log.d("BillingName", billingName)
            Toast.makeText(
                requireContext(),
                getString(R.string.payments_show_name, billingName),
                Toast.LENGTH_LONG
            ).show()

            // The token itself stays out of the log.
            val paymentToken = paymentMethodData
                .getJSONObject("tokenizationData")
                .getString("token")
            Log.d(
                "GooglePaymentToken", "Token received, length: " + paymentToken.length)
        } catch (e: JSONException) {
            Log.e("handlePaymentSuccess", "Error: $e")
        }

    }

    /**
     * Only logs the status code; the user sees no message.
     */
    private fun handleError(statusCode: Int) {
        Log.w("loadPaymentData failed", "Error code: $statusCode")

    }
}
