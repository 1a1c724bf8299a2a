/*
 * Renders subscription plans as selectable cards, each showing a title, a two-decimal price with a
 * yearly or monthly suffix, and a short description. The adapter owns the selection: setPlans
 * installs a list and a selected index, and a card tap stores the new index, reports it to
 * ItemClickListener and redraws all rows, so only the chosen card gets the theme-colored stroke
 * and selected badge. The benefits text forwards its plan to the listener. The theme color is read
 * from AppSession and parsed on every bind.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

class PlanAdaptor(
    val context: Context, var itemClickListener: ItemClickListener
) : RecyclerView.Adapter<PlanAdaptor.MainViewHolder>() {
    var planList: List<PackageListPojo.PackagePlans> = emptyList()
    /**
     * -1, the initial value, matches no position, so no card is highlighted.
     */
    var selectedPosition = -1

    /**
     * Each cast fails if the row layout lacks the id or the view has another type.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvPlan: MaterialCardView? = null
        var tvPlanName: RobotoMediumTextView? = null
        var ivSelectedImage: AppCompatImageView? = null
        var tvPlanAmount: RobotoBoldTextView? = null
        var tvPlanType: RobotoBoldTextView? = null
        var tvViewBenefits: RobotoBoldTextView? = null
        var tvPlanDetails: RobotoMediumTextView? = null

        init {
            cvPlan = itemView.findViewById<View>(R.id.cvPlan) as MaterialCardView
            tvPlanName = itemView.findViewById<View>(R.id.tvPlanName) as RobotoMediumTextView
            ivSelectedImage = itemView.findViewById<View>(R.id.ivSelectedImage) as AppCompatImageView
            tvPlanAmount = itemView.findViewById<View>(R.id.tvPlanAmount) as RobotoBoldTextView
            tvPlanType = itemView.findViewById<View>(R.id.tvPlanType) as RobotoBoldTextView
            tvViewBenefits = itemView.findViewById<View>(R.id.tvViewBenefits) as RobotoBoldTextView
            tvPlanDetails = itemView.findViewById<View>(R.id.tvPlanDetails) as RobotoMediumTextView
        }
    }

    /**
     * Stores a copy, so later changes to the caller's list are not shown until setPlans is called
     * again.
     */
    fun setPlans(planList: List<PackageListPojo.PackagePlans>, selectedPosition: Int) {
        this.planList = planList.toMutableList()
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return MainViewHolder(
            inflater.inflate(
                R.layout.item_rl_plans, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val packagePlans: PackageListPojo.PackagePlans = planList[position]
        holder.tvPlanName?.text = packagePlans.title
        // isPlanTypeAnnually must be non-null or the !! throws. A packageType exactly equal to
        // "Free" shows "0" whatever the stored amounts are.
        if (packagePlans.isPlanTypeAnnually!!) {
            if (TextUtils.equals(packagePlans.packageType, "Free")) {
                holder.tvPlanAmount?.text = "0"
                holder.tvPlanType?.text = "/Year"
            } else {
                // Paid annual plans show annuallyAmount with two decimals, e.g. 99.5 becomes
                // "99.50", formatted in the device's default locale.
                holder.tvPlanType?.text = "/Billed Annually"
                holder.tvPlanAmount?.text = String.format("%.2f", packagePlans.annuallyAmount)
            }
        } else {
            if (TextUtils.equals(packagePlans.packageType, "Free")) holder.tvPlanAmount?.text =
                "0"
            else holder.tvPlanAmount?.text = String.format("%.2f", packagePlans.monthlyAmount)

            // Monthly plans get "/Month" whether free or paid, unlike the annual branch, where a
            // free plan shows "/Year".
            holder.tvPlanType?.text = "/Month"
        }

        // shortDesc must be non-null or the !! throws.
        holder.tvPlanDetails?.text = Utilities.fromHtml(packagePlans.shortDesc!!)
       holder.tvViewBenefits?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        // The cast below needs ic_selected_rl_plan to load as a GradientDrawable, or it throws
        // ClassCastException. Its stroke width comes from Utilities.convertDpToPx(6).
        if (selectedPosition == position) {
            holder.cvPlan?.strokeColor = Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
            holder.ivSelectedImage?.background =
                ActivityCompat.getDrawable(context, R.drawable.ic_selected_rl_plan)
            (holder.ivSelectedImage?.background as GradientDrawable).setStroke(
                Utilities.convertDpToPx(6),
                Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
            )
        } else {
            // A white stroke and the unselected badge undo any highlight left on a recycled
            // holder.
            holder.cvPlan?.strokeColor = ContextCompat.getColor(context, R.color.white)
            holder.ivSelectedImage?.setBackgroundResource(R.drawable.ic_unselected_rl_plan)
        }
        holder.tvViewBenefits?.setOnClickListener {
            itemClickListener.selectedPlanViewBenefits(planList[position])
        }
        // The full rebind is what clears the previous card's highlight, because only
        // selectedPosition records which card was chosen.
        holder.cvPlan?.setOnClickListener {
            selectedPosition = position
            itemClickListener.selectedPosition(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return planList.size
    }
}
