/*
 * Shows enrolled courses as thumbnail cards in a RecyclerView. setMyCourses replaces the list,
 * works out one thumbnail width from the physical screen width and redraws every row.
 * onBindViewHolder then applies that width and fills each card with its title, enrolled badge and
 * rounded image, and wires up tap handling. A tap passes the course id, user course id and started
 * flag to the ItemClickListener given at construction.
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
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.getPhysicalScreenRectPx
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MyCourseAdaptor(val context: Context, var itemClickListener: ItemClickListener): RecyclerView.Adapter<MyCourseAdaptor.MainViewHolder>() {
    var resultCourses: List<Available_Courses.Result.Course> = emptyList()
    var courseThumbnailWidth = 0

    fun setMyCourses(courseList: List<Available_Courses.Result.Course>) {
        resultCourses = courseList.toMutableList()
        // The width is an integer share of the full physical width. On a 1080 px screen, three or
        // more courses give 45360/100 = 453 px and one or two give 475 px.
        val size = context.getPhysicalScreenRectPx().width()
        // Thumbnails get a slightly smaller share of the screen width when there are more than two courses
        courseThumbnailWidth = if (resultCourses.size > 2)
            (size * 42)/100
        else
            (size * 44)/100
        // A full refresh is needed because both the items and the shared thumbnail width may have
        // changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        return MainViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_course_thumbnail,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        // The width change is launched on the main dispatcher, so it runs after this bind returns
        // rather than inline, and any Throwable it raises is ignored.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                holder.ivCourseThumbnail?.layoutParams?.width = courseThumbnailWidth
                holder.ivCourseThumbnail?.requestLayout()
            } catch (e: Throwable) {}
        }
        val course = resultCourses[position]
        // Holders are reused, so the title's visibility is set on both paths.
        if (!course.hide_title) {
            holder.tvCourseName?.visibility = View.VISIBLE
            holder.ivBackTrans?.visibility = View.VISIBLE
            holder.tvCourseName?.text = course.title
            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed.
            holder.tvCourseName?.setTextColor(Color.parseColor(PrefManager.courseTitleColor))
        }else {
            holder.tvCourseName?.visibility = View.GONE
            holder.ivBackTrans?.visibility = View.GONE
        }
        // The badge and tick are shown on every card, and the badge is tinted with the primary
        // colour.
        holder.ivEnrolled?.visibility = View.VISIBLE
        holder.ivEnrolledTick?.visibility = View.VISIBLE
        holder.ivEnrolled?.setTintColor(Color.parseColor(PrefManager.primaryColor))
        holder.ivCourseThumbnail?.background = context.getCorneredBack()
        holder.ivCourseThumbnail?.clipToOutline = true
        holder.ivCourseThumbnail?.let { Glide.with(context).load(course.images.thumbnail.original_url).into(it) }
        // The lambda captures this position's course, so a recycled holder reports whichever
        // course was bound to it last.
        holder.ivCourseThumbnail?.setOnClickListener {
            it.preventDoubleClick()
            itemClickListener.onMyCourseClick(course.id, course.user_course_id, course.started)
        }
    }

    override fun getItemCount(): Int {
        return resultCourses.size
    }

    /**
     * Each view is looked up once when the holder is created, so binding does no view searches.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivCourseThumbnail: AppCompatImageView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.ivCourseThumbnail) as AppCompatImageView
        var ivBackTrans: AppCompatImageView? = itemView.findViewById<View>(R.id.ivBackTrans) as AppCompatImageView
        var tvCourseName: RobotoMediumTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvCourseName) as RobotoMediumTextView
        var ivEnrolled: AppCompatImageView? = itemView.findViewById<View>(R.id.ivEnrolledBack) as AppCompatImageView
        var ivEnrolledTick: AppCompatImageView? = itemView.findViewById<View>(R.id.ivEnrolledTick) as AppCompatImageView
    }
}
