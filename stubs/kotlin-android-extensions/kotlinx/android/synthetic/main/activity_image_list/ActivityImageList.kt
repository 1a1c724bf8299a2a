/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_image_list that
 * ImageListActivity uses, looked up in the activity.
 */
package kotlinx.android.synthetic.main.activity_image_list

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R

val Activity.iv_back: ImageView
    get() = findViewById<ImageView>(R.id.iv_back)!!

val Activity.iv_done: ImageView
    get() = findViewById<ImageView>(R.id.iv_done)!!

val Activity.recycler_view: RecyclerView
    get() = findViewById<RecyclerView>(R.id.recycler_view)!!
