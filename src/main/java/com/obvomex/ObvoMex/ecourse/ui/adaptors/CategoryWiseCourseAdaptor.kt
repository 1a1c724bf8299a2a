/*
 * Lists courses as full-width cards, each with a title, an optional start date, a rounded
 * thumbnail and an enrolled badge. The list starts empty and is replaced as a whole through
 * setCourseCategories, which triggers a full rebind. All drawing happens in the holder's
 * bindItems, using colours read from PrefManager at bind time. A tap anywhere on the card calls
 * the listener, with onMyCourseClick for enrolled courses and onCourseClick for others.
 */
package com.obvomex.ObvoMex.ecourse.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ecourse.util.setCustomTextColor
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

class CategoryWiseCourseAdaptor(
    val context: Context,
    var courseClickListener: ItemClickListener
) : RecyclerView.Adapter<CategoryWiseCourseAdaptor.MainViewHolder>() {
    /**
     * Empty until setCourseCategories is first called, so the list shows no rows before then.
     */
    var resultCourses: List<Available_Courses.Result.Course> = emptyList()

    fun setCourseCategories(resultCourses: List<Available_Courses.Result.Course>) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // this is called again. notifyDataSetChanged then rebinds every visible row.
        this.resultCourses = resultCourses.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_course_with_progress, parent, false)
        // The holder keeps the context and the listener so that bindItems can load images and
        // dispatch clicks without going back to the adapter.
        return MainViewHolder(v, context, courseClickListener)
    }

    override fun onBindViewHolder(holder: MainViewHolder, i: Int) {
        val item = resultCourses[i]
        holder.bindItems(item)
    }

    override fun getItemCount(): Int {
        return resultCourses.size
    }

    class MainViewHolder(itemView: View, val context: Context, val courseClickListener: ItemClickListener) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Views are found on every bind rather than cached, and each as cast throws if the layout
         * lacks the view.
         */
        fun bindItems(course: Available_Courses.Result.Course) {
            val clCourse = itemView.findViewById(R.id.clCourse) as ConstraintLayout
            clCourse.setBackColor(Color.parseColor(PrefManager.backgroundColor))
            val tvCourseName = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvCourseName) as RobotoMediumTextView
            val tvCourseStartDate = itemView.findViewById(R.id.tvCourseStartDate) as RobotoMediumTextView
            val ivCourseThumbnail = itemView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivCourseThumbnail) as AppCompatImageView
            val ivCourseEnrolled = itemView.findViewById(R.id.ivCourseEnrolled) as AppCompatImageView
            val ivCourseEnrolledTick = itemView.findViewById(R.id.ivEnrolledTick) as AppCompatImageView

            tvCourseName.text = course.title
            tvCourseName.setTextColor(Color.parseColor(PrefManager.textColor))

            // The label is the literal prefix plus the raw start_date value, unformatted; the view
            // is hidden rather than left stale when the date is null.
            if (course.start_date != null) {
                tvCourseStartDate.visibility = View.VISIBLE
                tvCourseStartDate.text = "Course starts on " + course.start_date
            } else {
                tvCourseStartDate.visibility = View.GONE
            }
            // The subtext colour is applied even when the label is hidden, so a later bind that
            // shows it already has the colour.
            tvCourseStartDate.setCustomTextColor(Color.parseColor(PrefManager.subTextColor))

            ivCourseThumbnail.background = this.context.getCorneredBack()
            ivCourseThumbnail.clipToOutline = true
            Glide.with(this.context).load(course.images.thumbnail.original_url).into(ivCourseThumbnail)

            // Enrolment is read from a non-null user_course_id; the badge and its tick are shown
            // or hidden together.
            if (course.user_course_id != null) {
                ivCourseEnrolled.visibility = View.VISIBLE
                ivCourseEnrolledTick.visibility = View.VISIBLE
                ivCourseEnrolled.setTintColor(Color.parseColor(PrefManager.primaryColor))
            } else {
                ivCourseEnrolled.visibility = View.GONE
                ivCourseEnrolledTick.visibility = View.GONE
            }

            // The whole card is the tap target, and preventDoubleClick is called on the view
            // before the listener.
            clCourse.setOnClickListener { view ->
                view.preventDoubleClick()
                if (course.user_course_id != null) {
                    this.courseClickListener.onMyCourseClick(course.id, course.user_course_id, course.started)
                } else {
                    this.courseClickListener.onCourseClick(course.id)
                }
            }
        }
    }
}
