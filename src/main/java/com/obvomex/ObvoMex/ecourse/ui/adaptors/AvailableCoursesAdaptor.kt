/*
 * Shows a fixed list of courses as horizontal thumbnail tiles, sizing every tile from the screen
 * width and the number of courses. The width is computed once at construction. Each bind then
 * resizes the tile, sets the optional title overlay, loads the thumbnail with Glide and shows or
 * hides the enrolled badge. A tap goes to the ItemClickListener, with enrolled courses and other
 * courses routed to different callbacks.
 */
package com.obvomex.ObvoMex.ecourse.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.getPhysicalScreenRectPx
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AvailableCoursesAdaptor(
    val context: Context,
    val courses: List<Available_Courses.Result.Course>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<AvailableCoursesAdaptor.MainViewHolder>() {
    /**
     * Filled in init with a copy of courses; binding and item count read only this list.
     */
    var resultCourses: List<Available_Courses.Result.Course> = emptyList()
    var courseThumbnailWidth: Int = 0

    init {
        resultCourses = courses.toMutableList()
        // The width is a share of the physical screen width, cut down by integer division: on a
        // 1080 px screen, more than two courses give 1080*42/100 = 453 px, and two or fewer give
        // 1080*44/100 = 475 px.
        courseThumbnailWidth =
            if (resultCourses.size > 2) {
                context.getPhysicalScreenRectPx().width() * 42 / 100
            } else {
                context.getPhysicalScreenRectPx().width() * 44 / 100
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvailableCoursesAdaptor.MainViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_course_thumbnail, parent, false)
        return MainViewHolder(v)
    }

    override fun onBindViewHolder(holder: AvailableCoursesAdaptor.MainViewHolder, i: Int) {
        // Resize the thumbnail to the computed share of the screen width on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            // The launched block runs on the main dispatcher apart from the rest of this bind, and
            // anything thrown while resizing is caught and ignored.
            try {
                holder.ivCourseThumbnail?.layoutParams?.width = courseThumbnailWidth
                holder.ivCourseThumbnail?.requestLayout()
            } catch (ex: Throwable) {
            }
        }

        val course = resultCourses[i]
        // Holders are recycled, so both branches set visibility explicitly; the title and its
        // ivBackTrans overlay are always shown or hidden together.
        if (!course.hide_title) {
            holder.tvCourseName?.visibility = View.VISIBLE
            holder.ivBackTrans?.visibility = View.VISIBLE
            holder.tvCourseName?.text = course.title
            // Color.parseColor throws IllegalArgumentException if the stored colour string is not
            // a format it accepts, such as "#RRGGBB".
            holder.tvCourseName?.setTextColor(Color.parseColor(PrefManager.courseTitleColor))
        } else {
            holder.tvCourseName?.visibility = View.GONE
            holder.ivBackTrans?.visibility = View.GONE
        }
        // The cornered background with clipToOutline clips the loaded image to the rounded
        // outline.
        holder.ivCourseThumbnail?.background = context.getCorneredBack()
        holder.ivCourseThumbnail?.clipToOutline = true
        Glide.with(context).load(course.images.thumbnail.original_url).into(holder.ivCourseThumbnail!!)

        // A non-null user_course_id marks the course as enrolled; the badge and its tick toggle
        // together, and the badge is tinted with the primary colour.
        if (course.user_course_id != null) {
            holder.ivEnrolled?.visibility = View.VISIBLE
            holder.ivEnrolledTick?.visibility = View.VISIBLE
            holder.ivEnrolled?.setTintColor(Color.parseColor(PrefManager.primaryColor))
        } else {
            holder.ivEnrolled?.visibility = View.GONE
            holder.ivEnrolledTick?.visibility = View.GONE
        }

        // Each bind sets a new listener, replacing the one from the holder's previous position, so
        // the lambda always sees this position's course.
        holder.ivCourseThumbnail?.setOnClickListener { view ->
            view.preventDoubleClick()
            if (course.user_course_id != null) {
                itemClickListener.onMyCourseClick(course.id, course.user_course_id, course.started)
            } else {
                itemClickListener.onCourseClick(course.id)
            }
        }
    }

    override fun getItemCount(): Int {
        return resultCourses.size
    }

    /**
     * Views are looked up once when the holder is created; the as casts throw if a view is
     * missing, so the nullable fields hold views once construction succeeds.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCourseThumbnail: AppCompatImageView? =
            itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivCourseThumbnail) as AppCompatImageView
        var ivBackTrans: AppCompatImageView? = itemView.findViewById(R.id.ivBackTrans) as AppCompatImageView
        var ivEnrolled: AppCompatImageView? = itemView.findViewById(R.id.ivEnrolledBack) as AppCompatImageView
        var ivEnrolledTick: AppCompatImageView? = itemView.findViewById(R.id.ivEnrolledTick) as AppCompatImageView
        var tvCourseName: RobotoMediumTextView? =
            itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvCourseName) as RobotoMediumTextView
    }
}
