/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_business_account_step_four that
 * BusinessAccountStepFourActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_business_account_step_four

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

val Activity.rvEvent: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvEvent)!!

val Activity.rvPromo: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvPromo)!!

val Activity.tvAddMoreEvent: TextView
    get() = findViewById<TextView>(R.id.tvAddMoreEvent)!!

val Activity.tvAddMorePromo: TextView
    get() = findViewById<TextView>(R.id.tvAddMorePromo)!!

val Activity.tvCheckout: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvCheckout)!!
