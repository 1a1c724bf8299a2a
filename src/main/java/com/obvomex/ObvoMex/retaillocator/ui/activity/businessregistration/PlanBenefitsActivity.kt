/*
 * Shows one package plan that arrives as JSON in the "PlanItem" extra. It displays the plan's
 * title, its price for the chosen billing period, an HTML short description and a RecyclerView of
 * plan benefits. isPlanTypeAnnually, shortDesc and planBenefits must be present, or the !!
 * operators throw NullPointerException.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.os.Bundle

import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.Utils
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.PlanBenefitsAdaptor
import kotlinx.android.synthetic.main.activity_plan_benefits.*

class PlanBenefitsActivity : RetailLocatorBaseActivity() {

    lateinit var adapterPlanBenefits: PlanBenefitsAdaptor
    lateinit var plan: PackageListPojo.PackagePlans
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_benefits)
        init()

    }

    private fun init() {
        setToolbar(false)
        // Parses the plan once. Every later line reads this field.
        plan = Gson().fromJson(intent.getStringExtra("PlanItem"), PackageListPojo.PackagePlans::class.java)
        setScreenTitle(plan.title)
        tvbillplan?.text = plan.title
        // A true value shows annuallyAmount labelled "Annually". False shows monthlyAmount
        // labelled "Monthly".
        if (plan.isPlanTypeAnnually!!) {
            tvbillamount?.text = "${plan.annuallyAmount}"
            tvbillplantype?.text = "Annually"
        } else {
            tvbillamount?.text = "${plan.monthlyAmount}"
            tvbillplantype?.text = "Monthly"
        }

        tvbillplandetails?.text = Utilities.fromHtml(plan.shortDesc!!)

        // Collapse long descriptions to two lines with a "Show More" toggle
        tvbillplandetails.post {
            // lineCount is only known after layout, so this check runs in a posted block.
            // Descriptions of two lines or fewer stay fully shown.
            if (tvbillplandetails.lineCount > 2) {
                Utils(this).makeTextViewResizable(tvbillplandetails,
                        2, "Show More", true, AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)

            }
        }

        adapterPlanBenefits = PlanBenefitsAdaptor(this)
        rvPlanBenefits.adapter = adapterPlanBenefits
        // The adapter gets the benefits only after it is attached to the list.
        adapterPlanBenefits.setPlanBenefit(plan.planBenefits!!)
    }

}
