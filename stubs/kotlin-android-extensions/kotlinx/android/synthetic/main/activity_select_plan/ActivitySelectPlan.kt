/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_select_plan that
 * SelectPlanActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_select_plan

import android.app.Activity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

val Activity.rvPlans: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvPlans)!!

val Activity.swPlan: SwitchCompat
    get() = findViewById<SwitchCompat>(R.id.swPlan)!!

val Activity.tvSelectPlan: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvSelectPlan)!!
