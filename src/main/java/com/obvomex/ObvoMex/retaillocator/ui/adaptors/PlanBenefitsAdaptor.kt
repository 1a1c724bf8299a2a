/*
 * Shows plan benefits as expandable rows, each with a title and an HTML description that opens
 * with a slide animation when tapped. setPlanBenefit replaces the list and redraws.
 * onBindViewHolder opens a row only when it is both the last tapped position and flagged isSelect.
 * The click listener updates both values, then redraws every row.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

class PlanBenefitsAdaptor(val context: Context) :
    RecyclerView.Adapter<PlanBenefitsAdaptor.MainViewHolder>() {

    var planBenefits: List<PackageListPojo.PackagePlans.PlanBenefits> = emptyList()

    fun setPlanBenefit(planBenefits: List<PackageListPojo.PackagePlans.PlanBenefits>) {
        // Stores a copy of the given list, so later edits to the caller's list do not reach the
        // adapter.
        this.planBenefits = planBenefits.toMutableList()
        notifyDataSetChanged()
    }

    // Position of the last tapped benefit; -1 while none has been tapped.
    private var currentPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_rl_plan_benefits, parent, false)
        return MainViewHolder(view)

    }

    override fun onBindViewHolder(holder: MainViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val plan = planBenefits[position]

        holder.tvbenefittitle?.text = plan.title
        // The description must be non-null; the !! throws otherwise.
        holder.tvbenefitdetails?.text = Utilities.fromHtml(plan.description!!)

        // Only the last tapped row can be open, so at most one row is expanded: tapping row 2 and
        // then row 5 sets currentPosition to 5, so rebinding row 2 hides it.
        if (currentPosition == position && plan.isSelect) {
            val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.slide_bottom)
            holder.tvbenefitdetails?.visibility = View.VISIBLE
            holder.tvbenefitdetails?.startAnimation(animation)
        } else {
            // Clearing the flag on hidden rows means a later tap flips false to true and opens the
            // row.
            plan.isSelect = false
            holder.tvbenefitdetails?.visibility = View.GONE
        }

        holder.clMain?.setOnClickListener {
            // A second tap on the open row flips the flag to false, so the redraw collapses it.
            plan.isSelect = !plan.isSelect
            currentPosition = position
            notifyDataSetChanged()
        }


    }

    override fun getItemCount(): Int {

        return planBenefits.size
    }

    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvbenefittitle: RobotoMediumTextView? = null
        var clMain: ConstraintLayout? = null
        var tvbenefitdetails: RobotoRegularTextView? = null

        init {
            tvbenefittitle = itemView.findViewById<View>(R.id.tvbenefittitle) as RobotoMediumTextView
            clMain = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.clMain) as ConstraintLayout
            tvbenefitdetails = itemView.findViewById<View>(R.id.tvbenefitdetails) as RobotoRegularTextView
        }
    }

}
