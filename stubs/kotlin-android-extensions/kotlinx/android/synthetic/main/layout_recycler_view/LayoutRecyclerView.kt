/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of layout_recycler_view that
 * FeedGroupFilterFragment uses, looked up in the fragment's view. The settings button (a
 * FloatingActionButton in the layout) is typed as the ImageView it is, as the Kotlin build's class
 * path does not resolve the button's CoordinatorLayout supertypes.
 */
package kotlinx.android.synthetic.main.layout_recycler_view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R

val Fragment.recycler_view: RecyclerView
    get() = requireView().findViewById<RecyclerView>(R.id.recycler_view)!!

val Fragment.fab_settings: ImageView
    get() = requireView().findViewById<ImageView>(R.id.fab_settings)!!

val Fragment.fl_progressBar: View
    get() = requireView().findViewById<View>(R.id.fl_progressBar)!!

val Fragment.tv_message: TextView
    get() = requireView().findViewById<TextView>(R.id.tv_message)!!
