/*
 * Loads plan packages through SelectPlanViewModel, shows them in a list filtered by a
 * monthly/annual switch, and passes the chosen plan as JSON to BusinessAccountStepOneActivity.
 * onCreate must call init before onClick and before the observers are set, because init creates
 * the view model and adapter that both use. The view model holds the shared state: the plan lists,
 * the filtered tempList shown by the adapter, and selectedPlanPosition. The adapter callback
 * writes selectedPlanPosition and the next button reads it. When a business account arrives in the
 * intent, its plan type and plan are preselected and the account is forwarded with the plan.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.PlanAdaptor
import com.obvomex.ObvoMex.retaillocator.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.retaillocator.viewmodels.SelectPlanViewModel
import kotlinx.android.synthetic.main.activity_select_plan.*

class SelectPlanActivity : RetailLocatorBaseActivity(), ItemClickListener {

    private lateinit var selectPlanVM: SelectPlanViewModel
    lateinit var adapterPlan: PlanAdaptor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_plan)
        init()
        onClick()

        // The fetch starts before the observer is attached; LiveData still hands the observer the
        // latest posted value once it subscribes.
        selectPlanVM.getPlanList()
        selectPlanVM.resultPlanList.observe(this, Observer {
            // When editing an existing account, the switch and the filter follow its planType,
            // where 1 means annual. Otherwise monthly plans are shown with nothing preselected.
            if (selectPlanVM.businessAccount?.business_account != null) {
                swPlan.isChecked = selectPlanVM.businessAccount?.business_account?.planType == 1
                setPlansOnAdapter(
                    selectPlanVM.businessAccount?.business_account?.planType == 1,
                    selectPlanVM.tempResultPlanList, true
                )
            } else {
                setPlansOnAdapter(false, it, false)
            }
        })
        selectPlanVM.errorMessage.observe(this, Observer {
            showToast(this, it)
        })
        selectPlanVM.loading.observe(this, Observer {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog1()
            }
        })
    }

    /**
     * Set Plans On Adapter
     *
     * Keeps the annual or monthly plans and, when [isTrue] is set, preselects
     * the plan of the business account being edited.
     */
    private fun setPlansOnAdapter(
        isChecked: Boolean,
        plans: List<PackageListPojo.PackagePlans>,
        isTrue: Boolean
    ) {
        // tempList is reused across calls, so clearing it drops the previous filter's plans before
        // the new set is added.
        selectPlanVM.tempList.clear()
        if (isChecked) {
            for (i in plans.indices) {
                // The `!!` throws if a plan arrives without this flag; each kept plan is marked
                // with the billing period it was kept for.
                if (plans[i].annuallyEnabled!!) {
                    plans[i].isPlanTypeAnnually = true
                    selectPlanVM.tempList.add(plans[i])
                }
            }
        } else {
            for (i in plans.indices) {
                if (plans[i].monthlyEnabled!!) {
                    plans[i].isPlanTypeAnnually = false
                    selectPlanVM.tempList.add(plans[i])
                }
            }
        }

        // Preselection only happens for the initial load of an edited account; a switch toggle
        // passes false.
        if (isTrue) {
            if (selectPlanVM.businessAccount?.business_account?.planId != null) {
                val value: Int = selectPlanVM.businessAccount?.business_account?.planId!!
                var position = -1
                // The linear search runs on the filtered list. For example, planId 7 sitting at
                // index 2 of tempList gives position 2, while a plan missing from the current
                // filter leaves -1.
                for (i in 0 until selectPlanVM.tempList.size) {
                    if (selectPlanVM.tempList.get(i).Id == value) {
                        position = i
                        break
                    }
                }
                selectPlanVM.selectedPlanPosition = position
            } else {
                selectPlanVM.selectedPlanPosition = -1
            }
        } else {
            // Positions index the old tempList, so any refilter without preselection clears the
            // selection.
            selectPlanVM.selectedPlanPosition = -1
        }

        adapterPlan.setPlans(selectPlanVM.tempList, selectPlanVM.selectedPlanPosition)
    }

    /**
     * Next
     *
     */
    private fun onClick() {
        swPlan.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                setPlansOnAdapter(isChecked, selectPlanVM.tempResultPlanList, false)
            }
        }

        tvSelectPlan.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        tvSelectPlan.setOnClickListener(View.OnClickListener {
            // -1 is the "nothing chosen" marker set by setPlansOnAdapter.
            if (selectPlanVM.selectedPlanPosition == -1) {
                showToast(this, "Please select plan")
            } else {
                val nextIntent = Intent(this, BusinessAccountStepOneActivity::class.java)
                nextIntent.putExtra(
                    PLAN_ITEM,
                    Gson().toJson(selectPlanVM.tempList[selectPlanVM.selectedPlanPosition])
                )
                // The account is forwarded only when this screen was opened to edit one.
                if (selectPlanVM.businessAccount != null) {
                    nextIntent.putExtra(
                        "BusinessAccount",
                        Gson().toJson(selectPlanVM.businessAccount)
                    )
                }
                startActivity(nextIntent)
            }
        })
    }

    /**
     * Get Intent Business Account Data Here
     *
     */
    private fun init() {

        setToolbar(false)
        setScreenTitle("Select Plan")

        swPlan.thumbDrawable.setColorFilter(Color.parseColor(
            AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor),
            PorterDuff.Mode.SRC_IN)
        selectPlanVM = ViewModelProvider(this).get(SelectPlanViewModel::class.java)
        adapterPlan = PlanAdaptor(this, this)
        rvPlans.adapter = adapterPlan
        // Reads the same "BusinessAccount" key that the next button writes when forwarding.
        if (intent.hasExtra("BusinessAccount")) {
            selectPlanVM.businessAccount = Gson().fromJson(
                intent.getStringExtra("BusinessAccount"),
                BusinessAccountSubmit::class.java
            )
        }
    }

    companion object {

        const val PLAN_ITEM = "PlanItem"
    }

    // Adapter callback; position is an index into selectPlanVM.tempList.
    override fun selectedPosition(position: Int) {
        selectPlanVM.selectedPlanPosition = position
    }

    override fun selectedPosition(position: Int, root: Int) {

    }

    override fun selectedPlanViewBenefits(plan: PackageListPojo.PackagePlans) {
        val intent = Intent(this, PlanBenefitsActivity::class.java)
        // Uses the same key as PLAN_ITEM, written as a literal.
        intent.putExtra("PlanItem", Gson().toJson(plan))
        startActivity(intent)
    }
}
