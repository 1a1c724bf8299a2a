/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_plan_benefits that
 * PlanBenefitsActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_plan_benefits

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

val Activity.rvPlanBenefits: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvPlanBenefits)!!

val Activity.tvbillamount: TextView
    get() = findViewById<TextView>(R.id.tvbillamount)!!

val Activity.tvbillplan: TextView
    get() = findViewById<TextView>(R.id.tvbillplan)!!

val Activity.tvbillplandetails: RobotoRegularTextView
    get() = findViewById<RobotoRegularTextView>(R.id.tvbillplandetails)!!

val Activity.tvbillplantype: TextView
    get() = findViewById<TextView>(R.id.tvbillplantype)!!
