/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_business_register_confirm that
 * BusinessRegisterConfirmActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_business_register_confirm

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

val Activity.ivThumb: ImageView
    get() = findViewById<ImageView>(R.id.ivThumb)!!

val Activity.tvAction: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvAction)!!

val Activity.tvThankYouText: TextView
    get() = findViewById<TextView>(R.id.tvThankYouText)!!

val Activity.tvThankyou: TextView
    get() = findViewById<TextView>(R.id.tvThankyou)!!
