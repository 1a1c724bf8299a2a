/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_connection_directory_spec_category_list that
 * ConnectionDirectorySpecCategoryListActivity and SetBusinessListData use, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_connection_directory_spec_category_list

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.CustomViewPager
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

/**
 * Each property here calls findViewById again on every read, with no view cache such as the Kotlin
 * Android Extensions keep for an activity. Its !! throws at once when the id is not in the layout
 * that is set, where the plugin's property gives null.
 */
val Activity.clMain: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.clMain)!!

val Activity.imageSliderViewpager: CustomViewPager
    get() = findViewById<CustomViewPager>(R.id.imageSliderViewpager)!!

val Activity.ivBackButton: ImageView
    get() = findViewById<ImageView>(R.id.ivBackButton)!!

val Activity.ivEditBusiness: ImageView
    get() = findViewById<ImageView>(R.id.ivEditBusiness)!!

val Activity.ivLocation: ImageView
    get() = findViewById<ImageView>(R.id.ivLocation)!!

val Activity.ivRlFilter: ImageView
    get() = findViewById<ImageView>(R.id.ivRlFilter)!!

val Activity.nsMain: NestedScrollView
    get() = findViewById<NestedScrollView>(R.id.nsMain)!!

val Activity.rlSpecCategoryBusiness: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rlSpecCategoryBusiness)!!

val Activity.rlSpecCategoryEvents: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rlSpecCategoryEvents)!!

val Activity.search_view: SearchView
    get() = findViewById<SearchView>(R.id.search_view)!!

val Activity.tvBusiness: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvBusiness)!!

val Activity.tvDownArrow: ImageView
    get() = findViewById<ImageView>(R.id.tvDownArrow)!!

val Activity.tvEmptyText: TextView
    get() = findViewById<TextView>(R.id.tvEmptyText)!!

val Activity.tvEvent: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvEvent)!!

val Activity.tvLocationType: TextView
    get() = findViewById<TextView>(R.id.tvLocationType)!!

val Activity.tvSubCategory: TextView
    get() = findViewById<TextView>(R.id.tvSubCategory)!!

val Activity.tvUserAddress: TextView
    get() = findViewById<TextView>(R.id.tvUserAddress)!!

val Activity.viewPagerCountDots: LinearLayout
    get() = findViewById<LinearLayout>(R.id.viewPagerCountDots)!!
