/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_connection_directory_see_all_list that
 * ConnectionDirectorySeeAllListActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_connection_directory_see_all_list

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R

val Activity.clMain: ConstraintLayout
    get() = findViewById<ConstraintLayout>(R.id.clMain)!!

val Activity.rvAmenities: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvAmenities)!!

val Activity.rvEvents: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvEvents)!!

val Activity.rvReview: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rvReview)!!
