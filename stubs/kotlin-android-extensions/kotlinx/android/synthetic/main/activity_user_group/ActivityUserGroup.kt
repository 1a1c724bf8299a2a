/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_user_group that
 * UserGroupActivity uses, looked up in the activity.
 */
package kotlinx.android.synthetic.main.activity_user_group

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R

val Activity.loaderview: View
    get() = findViewById<View>(R.id.loaderview)!!

val Activity.iv_back: ImageView
    get() = findViewById<ImageView>(R.id.iv_back)!!

val Activity.user_group_toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.user_group_toolbar)!!

val Activity.tv_title: TextView
    get() = findViewById<TextView>(R.id.tv_title)!!

val Activity.rv_user_groups: RecyclerView
    get() = findViewById<RecyclerView>(R.id.rv_user_groups)!!

val Activity.tv_message: TextView
    get() = findViewById<TextView>(R.id.tv_message)!!
