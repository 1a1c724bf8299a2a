/*
 * Shows one donation item taken from the view model's newsFeedItem, and collects a donation amount
 * plus an optional "contribute to" choice before handing off to the summary screen. onCreateView
 * binds the views and loads the header image according to the item type. It then fills the
 * drop-down from the item's metadata, sets up a three-column grid of fixed amounts and a
 * custom-amount field, and finally observes donationamount and donationlistselectedindex. The
 * amount and the selected grid index live in the view model, so they survive the trip to the
 * summary screen and back, and the coin-reward line is recomputed whenever the amount changes.
 * Every read unwraps newsFeedItem with !!, so the item must already be set when the view is
 * created.
 */
package com.obvomex.ObvoMex.donation.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.DropDownItem
import com.obvomex.ObvoMex.donation.DonationAmountRecycleAdapter
import com.obvomex.ObvoMex.donation.DonationDetailsActivity
import com.obvomex.ObvoMex.donation.DonationViewModel
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.ui.widget.base.BaseButtonTF
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.StringUtils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Acts as the click listener for the amount adapter and for the drop-down widget, but of those
 * callbacks only onclick has a body.
 */
class DonationDetailFragment(private val sharedViewModel: DonationViewModel? = null) :
    Fragment(),
    View.OnClickListener,
    DonationAmountRecycleAdapter.onItemClickListner,
    MultipleSelectedDropDownListLable.DropDownTopBtnCallBack,
    MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

    // Recreated by the system with no arguments, the screen takes the activity's shared view model.
    val viewModel: DonationViewModel by lazy { sharedViewModel ?: ViewModelProvider(requireActivity()).get(DonationViewModel::class.java) }
    /**
     * Every lateinit view field is assigned in onCreateView, so reading one before the view exists
     * throws UninitializedPropertyAccessException.
     */
    lateinit var btnContributeTo: MultipleSelectedDropDownListLable
    lateinit var rv_donation_amts: RecyclerView
    /**
     * Assigned only when predefined values are enabled and a fixed_amounts list exists.
     */
    lateinit var donationamountadapter: DonationAmountRecycleAdapter
    lateinit var ivDonationImg: ImageView
    lateinit var tv_title: RobotoMediumTextView
    lateinit var tv_reward: RobotoRegularTextView
    lateinit var btn_save: BaseButtonTF
    lateinit var imgprogress: ProgressBar
    lateinit var iv_reward: ImageView
    lateinit var tv_description: RobotoRegularTextView
    lateinit var tvContributeTo: RobotoMediumTextView
    lateinit var et_donation_custom_amt: BaseCustomEditText
    lateinit var ll_shopping_reward: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view = inflater.inflate(R.layout.donation_detail_fragment, container, false)
        tvContributeTo = view.findViewById(R.id.tvContributeTo)
        btnContributeTo = view.findViewById(R.id.btnContributeTo)
        btnContributeTo.setOnClickListener(this)
        btnContributeTo.setSingleObjectSelectionListener(this)
        ivDonationImg = view.findViewById(R.id.ivDonationImg)
        rv_donation_amts = view.findViewById(R.id.rv_donation_amts)
        tv_title = view.findViewById(R.id.tv_title)
        ll_shopping_reward = view.findViewById(R.id.ll_shopping_reward)
        tv_reward = view.findViewById(R.id.tv_reward)
        iv_reward = view.findViewById(R.id.iv_reward)
        btn_save = view.findViewById(R.id.btn_save)
        btn_save?.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity))
        imgprogress = view.findViewById(R.id.imgprogress)
        tv_description = view.findViewById(R.id.tv_description)
        et_donation_custom_amt = view.findViewById(R.id.et_donation_custom_amt)
        // SRC_ATOP keeps the shape of the field's underline drawable and paints it in the primary
        // color.
        et_donation_custom_amt.background.setColorFilter(
            AppUtils.getObvomexPrimaryColorCms(context),
            PorterDuff.Mode.SRC_ATOP
        )


        // The item type picks the image source: "GifDonation" loads content.gif, and the other
        // three listed types load the thumbnail's originalUrl. Any other type matches no branch,
        // so no image is requested and the progress bar is not hidden.
        when (viewModel.newsFeedItem.value!!.type) {
            "GifDonation" -> {
                // asGif makes Glide decode the source as an animated GIF, which is why this
                // listener is typed to GifDrawable instead of GlideDrawable.
                Glide.with(activity).load(viewModel.newsFeedItem.value!!.content.gif).asGif()
                    .listener(object : RequestListener<String, GifDrawable> {
                        override fun onResourceReady(
                            resource: GifDrawable?,
                            model: String?,
                            target: Target<GifDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false tells Glide the listener did not consume the event,
                            // so Glide still sets the resource on ivDonationImg. Hiding the
                            // spinner is the only extra work.
                            imgprogress.visibility = View.GONE
                            return false;
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GifDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves failure handling to Glide's normal path.
                            return false;
                        }

                    }).into(ivDonationImg)
            }
            "VideoDonation" -> {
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
                            return false;
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false;
                        }

                    }).into(ivDonationImg)
            }
            "ArticleDonation" -> {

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
                            return false;
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false;
                        }

                    }).into(ivDonationImg)
            }
            "PhotoDonation" -> {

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
                            return false;
                        }

                        override fun onException(
                            e: Exception?,
                            model: String?,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false;
                        }

                    }).into(ivDonationImg)


            }
        }

        // The amount grid shows three cells per row and scrolls vertically.
        var gridLayoutManager = GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
        rv_donation_amts.layoutManager = gridLayoutManager;


        // Only the first "multiple" metadata entry with a value fills the drop-down
        val stripeMetadata = viewModel.newsFeedItem.value!!.stripe_metadatas
        if (!stripeMetadata.isEmpty()) {
            for (i in 0 until stripeMetadata.size) {
                if (stripeMetadata[i].multiple
                    && !TextUtils.isEmpty(stripeMetadata[i].value)) {

                    btnContributeTo.visibility = View.VISIBLE
                    tvContributeTo.visibility = View.VISIBLE
                    val mMembers: MutableList<DropDownItem> = ArrayList()
                    // The comma-separated value becomes one option per entry. For example, "Food,
                    // Water" gives "Food" and "Water" after trimming, and each option uses the
                    // same text for both of its fields and starts unselected.
                    val arSmileys = stripeMetadata[i].value.split(",").toTypedArray()
                    // This inner loop's i shadows the outer index only inside the loop, so the
                    // labelPullDownText read below still uses the metadata entry found by the
                    // outer loop.
                    for (i in arSmileys.indices) {
                        mMembers.add(
                            DropDownItem(
                                arSmileys[i].trim(),
                                arSmileys[i].trim(),
                                false
                            )
                        )
                    }
                    btnContributeTo.setDropDownSelectedTextListener(this);
                    btnContributeTo.setAllTags(mMembers, false)
                    // The entry's value is known to be non-empty here, so the split yields at
                    // least one element, and its first option becomes the default text.
                    btnContributeTo.text = arSmileys[0].trim()
                    tvContributeTo.text =
                        stripeMetadata[i].labelPullDownText

                    break
                }
            }
        }

        tv_title.text = viewModel.newsFeedItem.value!!.content.title
        tv_description.text = viewModel.newsFeedItem.value!!.content.caption

        if (viewModel.newsFeedItem.value!!.content.isEnable_predefined_values && viewModel.newsFeedItem.value!!.content.fixed_amounts != null) {

            // The first fixed amount is preselected only when no amount is stored yet, so an
            // amount chosen earlier is kept. For example, fixed_amounts[0] = 25 is posted as
            // "25.00". Locale.US forces a dot decimal separator whatever the device locale is.
            if ((viewModel.newsFeedItem.value!!.content.fixed_amounts.size > 0) && TextUtils.isEmpty(
                    viewModel.donationamount.value
                )
            ) {
                // postValue hands the value to the main thread later, so observers registered
                // below still receive it.
                viewModel.donationlistselectedindex.postValue(0)
                var df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                var priceOfPriceOffer = df.format(viewModel.newsFeedItem.value!!.content.fixed_amounts[0])
                    .toString()
                viewModel.donationamount.postValue(
                    priceOfPriceOffer
                )
            }
            donationamountadapter =
                DonationAmountRecycleAdapter(viewModel.newsFeedItem.value!!.content.fixed_amounts, viewModel, activity as AppCompatActivity,this)

            rv_donation_amts.adapter = donationamountadapter

        }

        // The custom-amount field is shown only when the item allows custom values.
        if (viewModel.newsFeedItem.value!!.content.isEnable_custom_value) {
            et_donation_custom_amt.visibility = View.VISIBLE
        } else {

            et_donation_custom_amt.visibility = View.GONE

        }
        AppUtils.changeImageViewTintColor(context, iv_reward)
        // The reward icon comes from the session client's coin_earned image, and the bundled
        // drawable is used while it loads and if it fails.
        Glide.with(activity).load(AppSession.getInstance().obvoMexClient.coin_earned.shoppingCoinRewardImage)
            .crossFade().placeholder(R.drawable.ic_shopping_reward)
            .error(R.drawable.ic_shopping_reward).into(iv_reward)

        et_donation_custom_amt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {

                // When the view model's fromSummary flag is set, one text change is not written
                // back to the amount. The flag is cleared after every change, so only a single
                // event is skipped.
                if (!viewModel.fromSummary) {
                    // Parseable text is normalised to two decimals, for example "12.5" becomes
                    // "12.50", and the grid index is set to -1 so no fixed amount stays selected.
                    // Empty or non-numeric text posts "", which hides the reward row.
                    if (editable != null && editable.toString().toDoubleOrNull() != null) {
                        var df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))
                        var priceOfPriceOffer = df.format(editable.toString().toDouble()).toString()
                        viewModel.donationamount.postValue(
                            priceOfPriceOffer
                        )
                        if (viewModel.newsFeedItem.value!!.content.isEnable_predefined_values && viewModel.newsFeedItem.value!!.content.fixed_amounts != null) {
                            viewModel.donationlistselectedindex.postValue(-1)
                        }
                    } else {
                        viewModel.donationamount.postValue("")
                    }
                }
                viewModel.fromSummary = false
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // Posting the stored non-empty amount again queues one more dispatch, which the observer
        // registered next then receives.
        if (!TextUtils.isEmpty(viewModel.donationamount.value)) {
            viewModel.donationamount.postValue(viewModel.donationamount.value)
        }

        // An empty amount hides the reward row. A non-empty amount shows it only when the reward
        // is not hidden and the per-unit coin rate is positive; otherwise the row's visibility is
        // left as it was.
        viewModel.donationamount.observe(viewLifecycleOwner, Observer<String> {

            if (!TextUtils.isEmpty(it)) {
                if (!viewModel.newsFeedItem.value!!.content.rewardsPointInfo.hide_reward_coin_on_donation && viewModel.newsFeedItem.value!!.content.rewardsPointInfo.reward_coin_on_donation > 0) {
                    ll_shopping_reward.visibility = View.VISIBLE
                    // Coins are the rate times the amount, with commas stripped first. For
                    // example, a rate of 2 and "1,250.00" give 2 × 1250.0 = 2500.0.
                    var coins =
                        (viewModel.newsFeedItem.value!!.content.rewardsPointInfo.reward_coin_on_donation * it.replace(
                            ",",
                            ""
                        ).toDouble()).toDouble()
                    // The lower-cased string resource is the fallback, and it is replaced by the
                    // client's coins_name when the session client exists and that name is not
                    // blank.
                    var coinsName = getString(R.string.label_coins).toLowerCase()
                    if (AppSession.getInstance().obvoMexClient != null && !StringUtils.isBlank(
                            AppSession.getInstance().obvoMexClient.coins_name
                        )
                    ) {
                        coinsName = AppSession.getInstance().obvoMexClient.coins_name
                    }
                    var reward_text = getString(R.string.txt_reward_on_donation)
                    // The template receives the coin count without currency, the coin name, and
                    // the amount re-commafied and prefixed with "$".
                    reward_text = String.format(
                        reward_text,
                        AppUtils.formatPriceWithOutCurrency((coins.toString().toFloat())),
                        coinsName,
                        "$" + AppUtils.decimalFormatCommafy(it.replace(",", ""))
                    )

                    tv_reward.text = reward_text
                }

            } else {
                ll_shopping_reward.visibility = View.GONE
            }
        })
        // Any change of the selected index redraws every amount cell, so the highlight follows the
        // current choice, including -1 after a custom entry.
        viewModel.donationlistselectedindex.observe(viewLifecycleOwner, Observer<Int> {
            donationamountadapter.notifyDataSetChanged()
        })
        // Moving on requires a non-empty amount. When stripe_metadatas is not null, the
        // drop-down's current text is stored as donationMetadata before the host activity switches
        // to "donation_summary"; otherwise a toast asks for an amount.
        btn_save?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (viewModel.donationamount.value != null && !TextUtils.isEmpty(viewModel.donationamount.value)) {
                    if (viewModel.newsFeedItem.value!!.stripe_metadatas != null) {
                        viewModel.donationMetadata.postValue(btnContributeTo.text.toString())
                    }
                    (activity as DonationDetailsActivity).movetoNextScreen("donation_summary")

                } else {
                    AppUtils.showToast(activity, "Please Select/Enter Contribution Amount")
                }
            }

        })
        return view
    }


    /**
     * The header text and back button are reset on every resume, so they come back when this
     * screen returns from the summary. The cast assumes the host is DonationDetailsActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as DonationDetailsActivity).setHeaderText("Details")
        (activity as DonationDetailsActivity).showBackButton(true)
    }


    /**
     * Called by the amount adapter. Clearing the custom field fires the TextWatcher above, which
     * posts an empty amount unless fromSummary is set. The emptiness check avoids that extra event
     * when the field is already blank.
     */
    override fun onclick() {
        if (!TextUtils.isEmpty(et_donation_custom_amt.text)) {
            et_donation_custom_amt.text?.clear()
        }
    }

    /**
     * Clicks on btnContributeTo reach this empty handler, so the drop-down widget's own behaviour
     * is all that happens.
     */
    override fun onClick(view: View?) {

    }

    override fun isDropDownTopBtnClicked(isReload: Boolean) {
    }

    /**
     * A selection made in the drop-down is not read here, and the save handler reads
     * btnContributeTo's text instead.
     */
    override fun onDropDownObjectSelected(item: DropDownItem?) {
    }

}
