/*
 * Shows the end screen of a business listing flow. The "type" extra and the session's isFromCTA
 * flag pick the image, heading, body text and button label. init() must run before onClick(),
 * because the click handler reads the label that init() sets. "Back to home" restarts HomeActivity
 * in a cleared task. "Edit My Listing" sends the listing back to step one as JSON.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.ui.home.HomeActivity
import kotlinx.android.synthetic.main.activity_business_register_confirm.*

class BusinessRegisterConfirmActivity : RetailLocatorBaseActivity() {

    // Read from the "type" extra. If it is null or an unknown value, init() leaves every view as
    // the layout defines it.
    var type: String? = null
    // Stays null when no "BusinessAccount" extra was passed. It is then serialized as null for the
    // edit screen.
    var businessAccount: BusinessAccountSubmit? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_register_confirm)
        init()
        onClick()
    }

    private fun onClick() {
        // Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
        // valid colour string.
        tvAction.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        // The action depends on the label that init() put on the button
        tvAction.setOnClickListener {
            // The labels are compared exactly and with case. A label that matches neither string
            // makes the click do nothing.
            if (tvAction.text.equals("Back to home")) {
                val intent = Intent(this, HomeActivity::class.java)
                // These three flags together clear the existing task, so Home is left as the only
                // screen and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("EXIT", true)
                startActivity(intent)
                finish()
            } else if (tvAction.text.equals("Edit My Listing")) {
                val intent = Intent(this, BusinessAccountStepOneActivity::class.java)
                // Passes the same JSON shape that init() parsed, so step one gets the listing that
                // arrived here.
                intent.putExtra("BusinessAccount", Gson().toJson(businessAccount))
                startActivity(intent)
                finish()
            }
        }
    }

    private fun init() {
        setToolbar(true)
        type = intent.getStringExtra("type")
        if (intent.hasExtra("BusinessAccount"))
            this.businessAccount = Gson().fromJson(intent.getStringExtra("BusinessAccount"), BusinessAccountSubmit::class.java)

        // For example, type "Approved" with isFromCTA true shows the correct icon, "Welcome Back"
        // and "Edit My Listing". The other three matched combinations end on "Back to home".
        if (type.equals("PaymentDone")) {
            if (AppSession.getInstance().isFromCTA) {
                ivThumb.setImageResource(R.drawable.ic_rl_thumb)
                tvThankyou.text = "Thank You!"
                tvThankYouText.text = getString(R.string.text_thank_you_payment_from_cta)
                tvAction.text = "Back to home"
            } else {
                ivThumb.setImageResource(R.drawable.ic_rl_thumb)
                tvThankyou.text = "YOUR CHANGES HAVE BEEN SAVED"
                tvThankYouText.text = getString(R.string.text_thank_you_payment_from_edit)
                tvAction.text = "Back to home"
            }

        } else if (type.equals("Approved")) {
            if (AppSession.getInstance().isFromCTA) {
                ivThumb.setImageResource(R.drawable.ic_rl_correct)
                tvThankyou.text = "Welcome Back"
                tvThankYouText.text = getString(R.string.text_thank_you_approved_from_cta)
                tvAction.text = "Edit My Listing"
            } else {
                ivThumb.setImageResource(R.drawable.ic_rl_thumb)
                tvThankyou.text = "YOUR CHANGES HAVE BEEN SAVED"
                tvThankYouText.text = getString(R.string.text_thank_you_approved_from_edit)
                tvAction.text = "Back to home"
            }

        }
    }

}
