/*
 * Shows one digital product's price and lets the user apply or remove a discount code before going
 * on to card payment. onCreate inflates the layout, and init binds the views, reads the
 * AccessControlBean from the intent, fills in the price and title, then wires the clicks. A
 * successful apply strikes through the original price and writes the code, the old cost and the
 * new cost into the bean's digitalPurchase, and removal puts them back. Continue hands the bean,
 * discounted or not, to the payment screen.
 */
package com.obvomex.ObvoMex.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.DiscountCodeResponse
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.utils.OnResultListener
import com.obvomex.ObvoMex.utils.PackageUpgradeDownHandler

class DigitalDiscountActivity : BaseActivity() {
    //declaring variables
    var accessControlBeanObj: AccessControlBean? = null
    private lateinit var applyBtn : TextView
    private lateinit var applyDiscountLayout : LinearLayout
    private lateinit var removeDiscountLayout : LinearLayout
    private lateinit var etCoupon : EditText
    private lateinit var toolbarDigi : Toolbar
    /**
     * Cost before the discount, saved on a successful apply and written back to cost on removal.
     */
    var mrp : Float? = null
    private lateinit var tvOriginalPrice : TextView
    private lateinit var tvDiscountedPrice : TextView
    private lateinit var tvRemoveCode : TextView
    private lateinit var productTitle : TextView
    private lateinit var btnContinue : Button
    var updatedCost : Float? = null
    /**
     * Starting cost as a two-decimal string, kept so removal can restore the original price text.
     */
    var productCost : String? = null


    companion object {
        /**
         * Written to mrp_cost when a code is removed.
         */
        val DEFAULT_MRP = 0f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_digital_discount)


        init()
    }

    private fun getIntentData() {
        // If the extra is missing the bean stays null, and every later ?. chain on it does
        // nothing.
        accessControlBeanObj = intent.getParcelableExtra(getString(R.string.accesscontrolbeanobj))
    }

    private fun init() {
        toolbarDigi = findViewById(R.id.toolbar_digi)
        toolbarDigi.setBackgroundColor(resources.getColor(R.color.black_color))
        applyBtn = findViewById(R.id.btn_apply)
        applyDiscountLayout = findViewById<LinearLayout>(R.id.ll_apply_code)
        removeDiscountLayout = findViewById<LinearLayout>(R.id.ll_remove_code)
        etCoupon = findViewById(R.id.et_coupon)
        tvRemoveCode = findViewById(R.id.tv_remove_code)
        tvOriginalPrice = findViewById(R.id.tv_original_price)
        tvDiscountedPrice = findViewById(R.id.tv_discounted_price)
        productTitle = findViewById(R.id.product_title)
        btnContinue = findViewById(R.id.btn_continue)
        // Must come before setData and the listeners, which read the bean.
        getIntentData()
        setData()
        onClickListeners()
    }

    private fun onClickListeners() {
        applyBtn.setOnClickListener { applyCouponCode() }
        tvRemoveCode.setOnClickListener { removeCodeClick() }
        toolbarDigi.findViewById<ImageButton>(R.id.backButton).also {
            it.setOnClickListener {
                onBackPressed()
            }
        }

        btnContinue.setOnClickListener {
            PackageUpgradeDownHandler.openCreditCardActivity(this, accessControlBeanObj)
        }
    }



    private fun removeCodeClick() {
        val couponCode = etCoupon.text
        // The remove link sits in removeDiscountLayout, which is shown only after a successful
        // apply, and the field keeps the applied code until it is cleared here.
        if(couponCode!=null && couponCode.isNotEmpty()){
            removeDiscountLayout.visibility = View.GONE
            applyDiscountLayout.visibility = View.VISIBLE
            // Masks out only the strike-through bit and keeps any other paint flags.
            tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            tvOriginalPrice.text = getString(R.string.dollar_sign).plus(productCost)
            etCoupon.text.clear()
            tvDiscountedPrice.text  = ""
            tvDiscountedPrice.visibility = View.GONE
            // Puts back the pre-discount cost saved in mrp, then clears the code and resets
            // mrp_cost, undoing what the apply callback wrote.
            accessControlBeanObj?.digitalPurchase?.cost = mrp as Float
            accessControlBeanObj?.digitalPurchase?.discount_code = ""
            accessControlBeanObj?.digitalPurchase?.mrp_cost = DEFAULT_MRP

        }

    }

    private fun setData() {
        removeDiscountLayout.visibility = View.GONE
        // For example, a cost of 12.5 becomes "12.50", and a null cost formats as "null".
        productCost = String.format("%.2f", accessControlBeanObj?.digitalPurchase?.cost)
        tvOriginalPrice.text = getString(R.string.dollar_sign).plus(productCost)
        // A blank or missing title falls back to the generic one-time-purchase label.
        if(accessControlBeanObj?.title != null && !TextUtils.isEmpty(accessControlBeanObj?.title)){
            productTitle.text = accessControlBeanObj?.title
        } else {
            productTitle.text = getString(R.string.one_time_purchase)
        }
    }

    private fun applyCouponCode() {
        // The code is trimmed, so input of only spaces counts as empty and shows the toast.
        val couponCode = etCoupon.text?.trim().toString()
        val productId = accessControlBeanObj?.digitalPurchase?.web_product_id
        if (couponCode.isNotEmpty()) {
            showProgressDialog(R.string.dialog_progress_title)
            RestContext.applyDigitalDiscountCode(couponCode, productId!!, object : OnResultListener<Response> {
                @SuppressLint("SetTextI18n")
                override fun onResult(result: Response?) {
                    dismissProgressDialog()
                    var response = result as DiscountCodeResponse?
                    if(response?.isSuccess!!){
                        tvDiscountedPrice.visibility = View.VISIBLE
                        removeDiscountLayout.visibility = View.VISIBLE
                        applyDiscountLayout.visibility = View.GONE
                        tvOriginalPrice.paintFlags = tvOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                        // Uses Float.toString, so an effective price of 7.5 shows as "$7.5" and
                        // not with two decimals.
                        tvDiscountedPrice.text  = getString(R.string.dollar_sign)+response?.effectivePrice.toString()
                        updatedCost = response?.effectivePrice
                        // The old cost is read before cost is overwritten below. For example, with
                        // a cost of 20 and an effective price of 15, mrp_cost becomes 20 and cost
                        // becomes 15. The apply layout is hidden after this, so a second apply
                        // needs a removal first.
                        mrp = accessControlBeanObj?.digitalPurchase?.cost
                        accessControlBeanObj?.digitalPurchase?.discount_code = couponCode
                        accessControlBeanObj?.digitalPurchase?.mrp_cost = mrp as Float
                        accessControlBeanObj?.digitalPurchase?.cost = updatedCost as Float

                    } else {
                        // On failure the layouts, prices and bean stay unchanged.
                        showResponseError(result)
                    }
                }

            })
        } else {
            Utilities.showToast(this, resources.getString(R.string.please_enter_coupon_code))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 5 from the started screen is passed up to this screen's caller; any result
        // closes this screen.
        if (resultCode == 5) {
            comeToFeedMerchandiseActivity( )
        }
        finish()
    }

    private fun comeToFeedMerchandiseActivity( ) {
        // Only the code 5 carries meaning; the Intent is empty.
        setResult(5, Intent())

    }
}
