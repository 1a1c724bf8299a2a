/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_business_account_step_three that
 * BusinessAccountStepThreeActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_business_account_step_three

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

/**
 * Unlike the plugin, which keeps found views in a per-activity cache, these getters search the
 * window again on every access. Through !! they fail at once with NullPointerException if the id
 * is absent, where the plugin would give null.
 */
val Activity.clVideoLogo: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.clVideoLogo)!!

val Activity.etVideoUrl: EditText
    get() = findViewById<EditText>(R.id.etVideoUrl)!!

val Activity.ivBusinessLogo: ImageView
    get() = findViewById<ImageView>(R.id.ivBusinessLogo)!!

val Activity.ivCancelLogo: ImageView
    get() = findViewById<ImageView>(R.id.ivCancelLogo)!!

val Activity.ivCancelVideoLogo: ImageView
    get() = findViewById<ImageView>(R.id.ivCancelVideoLogo)!!

val Activity.ivCoverIcon: ImageView
    get() = findViewById<ImageView>(R.id.ivCoverIcon)!!

val Activity.ivLogoIcon: ImageView
    get() = findViewById<ImageView>(R.id.ivLogoIcon)!!

val Activity.ivVideoLogo: ImageView
    get() = findViewById<ImageView>(R.id.ivVideoLogo)!!

val Activity.ivVideoLogoIcon: ImageView
    get() = findViewById<ImageView>(R.id.ivVideoLogoIcon)!!

val Activity.llCoverLogoImage: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llCoverLogoImage)!!

val Activity.llLogoImage: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llLogoImage)!!

val Activity.llVideoLogoImage: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llVideoLogoImage)!!

val Activity.rlCoverImages: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rlCoverImages)!!

val Activity.rvAmenities: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvAmenities)!!

val Activity.tvAddMore: TextView
    get() = findViewById<TextView>(R.id.tvAddMore)!!

val Activity.tvAddVideo: TextView
    get() = findViewById<TextView>(R.id.tvAddVideo)!!

val Activity.tvNext: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvNext)!!

val Activity.tvOnsiteAmenity: TextView
    get() = findViewById<TextView>(R.id.tvOnsiteAmenity)!!

val Activity.tvVideoURL: TextView
    get() = findViewById<TextView>(R.id.tvVideoURL)!!
