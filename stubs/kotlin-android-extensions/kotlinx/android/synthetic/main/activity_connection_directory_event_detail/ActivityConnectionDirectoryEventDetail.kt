/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_connection_directory_event_detail that
 * ConnectionDirectoryEventDetailActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_connection_directory_event_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.CustomViewPager
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

/**
 * These properties skip the plugin's per-activity view cache and search the window on each use.
 * The !! turns an id the current layout lacks into an immediate NullPointerException, where the
 * plugin's property would hand back null.
 */
val Activity.clMain: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.clMain)!!

val Activity.imageSliderViewpager: CustomViewPager
    get() = findViewById<CustomViewPager>(R.id.imageSliderViewpager)!!

val Activity.ivBusinessCover: ImageView
    get() = findViewById<ImageView>(R.id.ivBusinessCover)!!

val Activity.ivDate: ImageView
    get() = findViewById<ImageView>(R.id.ivDate)!!

val Activity.ivEdit: ImageView
    get() = findViewById<ImageView>(R.id.ivEdit)!!

val Activity.ivEventLocation: ImageView
    get() = findViewById<ImageView>(R.id.ivEventLocation)!!

val Activity.ivLocation: ImageView
    get() = findViewById<ImageView>(R.id.ivLocation)!!

val Activity.ivMobileNo: ImageView
    get() = findViewById<ImageView>(R.id.ivMobileNo)!!

val Activity.ivTime: ImageView
    get() = findViewById<ImageView>(R.id.ivTime)!!

val Activity.ivWebAdd: ImageView
    get() = findViewById<ImageView>(R.id.ivWebAdd)!!

val Activity.llMap: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llMap)!!

val Activity.tvAboutUs: TextView
    get() = findViewById<TextView>(R.id.tvAboutUs)!!

val Activity.tvBusinessAddress: TextView
    get() = findViewById<TextView>(R.id.tvBusinessAddress)!!

val Activity.tvConnectUs: TextView
    get() = findViewById<TextView>(R.id.tvConnectUs)!!

val Activity.tvCoverImage: TextView
    get() = findViewById<TextView>(R.id.tvCoverImage)!!

val Activity.tvEventInfoText: RobotoRegularTextView
    get() = findViewById<RobotoRegularTextView>(R.id.tvEventInfoText)!!

val Activity.tvEventLocationMiles: TextView
    get() = findViewById<TextView>(R.id.tvEventLocationMiles)!!

val Activity.tvEventName: TextView
    get() = findViewById<TextView>(R.id.tvEventName)!!

val Activity.tvEventNameList: TextView
    get() = findViewById<TextView>(R.id.tvEventNameList)!!

val Activity.tvEventPrice: TextView
    get() = findViewById<TextView>(R.id.tvEventPrice)!!

val Activity.tvJoinEvent: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvJoinEvent)!!

val Activity.tvLocation: TextView
    get() = findViewById<TextView>(R.id.tvLocation)!!

val Activity.tvLocationText: TextView
    get() = findViewById<TextView>(R.id.tvLocationText)!!

val Activity.tvMobileNo: TextView
    get() = findViewById<TextView>(R.id.tvMobileNo)!!

val Activity.tvStartDate: TextView
    get() = findViewById<TextView>(R.id.tvStartDate)!!

val Activity.tvStartTime: TextView
    get() = findViewById<TextView>(R.id.tvStartTime)!!

val Activity.tvWebAdd: TextView
    get() = findViewById<TextView>(R.id.tvWebAdd)!!
