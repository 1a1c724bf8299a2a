/*
 * Shows a list of courses as rows whose layout depends on a list type string. setCourseCategories
 * swaps in both the list and the type, then rebinds every row. onBindViewHolder compares the type
 * with the MyCoursesType names to choose between a lesson progress bar and a date line, loads the
 * thumbnail with Glide and sends row taps to the listener. Colors are hex strings from PrefManager
 * parsed with Color.parseColor, which throws if a string is not a valid color.
 */
package com.obvomex.ObvoMex.ecourse.ui.adaptors

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.model.Available_Courses
import com.obvomex.ObvoMex.ecourse.ui.listener.ItemClickListener
import com.obvomex.ObvoMex.ecourse.util.MyCoursesType
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ecourse.util.setCustomTextColor
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

class TypeWiseCourseAdaptor(val context: Context, courseClickListener: ItemClickListener) :
    RecyclerView.Adapter<TypeWiseCourseAdaptor.MainViewHolder>() {

    var courseClickListener: ItemClickListener = courseClickListener
    var resultCourseList: List<Available_Courses.Result.Course> = emptyList()
    var type: String? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setCourseCategories(
        courses: List<Available_Courses.Result.Course>,
        type: String
    ) {
        // toMutableList copies the incoming list, so later changes to the caller's list do not
        // reach the adapter until this is called again.
        this.resultCourseList = courses.toMutableList()
        this.type = type
        // A full rebind is needed because the type changes the layout of every row, not only the
        // changed items.
        notifyDataSetChanged()
    }

    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clCourse: ConstraintLayout? = null
        var tvCourseName: RobotoMediumTextView? = null
        var tvCourseStartDate: RobotoMediumTextView? = null
        var llCourseWithProgress: LinearLayout? = null
        var ivCourseThumbnail: AppCompatImageView? = null
        var pbCompleteProgress: ProgressBar? = null
        var tvCompleteProgress: RobotoMediumTextView? = null

        /**
         * Views are looked up once per holder. The card background color is applied here rather
         * than in onBindViewHolder, so a changed PrefManager.backgroundColor reaches only holders
         * created after the change.
         */
        init {
            clCourse = itemView.findViewById<View>(R.id.clCourse) as ConstraintLayout
            clCourse!!.setBackColor(Color.parseColor(PrefManager.backgroundColor))

            tvCourseName = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvCourseName) as RobotoMediumTextView
            tvCourseStartDate = itemView.findViewById<View>(R.id.tvCourseStartDate) as RobotoMediumTextView
            llCourseWithProgress = itemView.findViewById<View>(R.id.llCourseWithProgress) as LinearLayout
            ivCourseThumbnail = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.ivCourseThumbnail) as AppCompatImageView
            pbCompleteProgress = itemView.findViewById<View>(R.id.pbCompleteProgress) as ProgressBar
            tvCompleteProgress = itemView.findViewById<View>(R.id.tvCompleteProgress) as RobotoMediumTextView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_with_progress, parent, false)
        return MainViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val course = resultCourseList[position]
        holder.tvCourseName?.text = course.title
        holder.tvCourseName?.setCustomTextColor(Color.parseColor(PrefManager.textColor))

        // If type is null or matches none of the three names, no visibility is set. A recycled
        // holder then keeps whatever its previous bind left.
        when (type) {
            MyCoursesType.current.toString() -> {
                holder.tvCourseStartDate?.visibility = View.GONE
                // With zero total lessons the progress row is made INVISIBLE, not GONE, so it
                // still takes up its space in the layout. For example, 3 completed of 10 total
                // shows "3/10 Lessons Complete".
                if (course.total_lesson > 0) {
                    holder.llCourseWithProgress?.visibility = View.VISIBLE
                    holder.tvCompleteProgress?.text =
                        "${course.completed_lesson}/${course.total_lesson.toString()} Lessons Complete"
                    holder.tvCompleteProgress?.setCustomTextColor(Color.parseColor(PrefManager.subTextColor))
                    // The progress drawable is replaced on every bind, before the progress value
                    // is set.
                    holder.pbCompleteProgress?.progressDrawable =
                        Utilities.createDrawable()
                    holder.pbCompleteProgress?.progress = course.completed_per.toInt()
                } else {
                    holder.llCourseWithProgress?.visibility = View.INVISIBLE
                }
            }

            MyCoursesType.upcoming.toString() -> {
                // Both visibilities are set in each branch because holders are recycled across
                // rows.
                holder.tvCourseStartDate?.visibility = View.VISIBLE
                holder.llCourseWithProgress?.visibility = View.GONE
                holder.tvCourseStartDate?.text =
                    "Course starts on ${course.start_date}"
                holder.tvCourseStartDate?.setCustomTextColor(Color.parseColor(PrefManager.subTextColor))
            }

            MyCoursesType.completed.toString() -> {
                holder.tvCourseStartDate?.visibility = View.VISIBLE
                holder.llCourseWithProgress?.visibility = View.GONE

                try {
                    holder.tvCourseStartDate?.text =
                        "Completed on ${course.completed_date}"
                } catch (e: Exception) {
                    holder.tvCourseStartDate?.text = "Completed on null"
                }
                holder.tvCourseStartDate?.setCustomTextColor(Color.parseColor(PrefManager.subTextColor))
            }
        }

        // clipToOutline clips the thumbnail to the outline of the cornered background, so the
        // loaded image takes its rounded shape.
        holder.ivCourseThumbnail?.background = context.getCorneredBack()
        holder.ivCourseThumbnail?.clipToOutline = true
        // The load target is force-unwrapped, so the layout must contain ivCourseThumbnail.
        Glide.with(context)
            .load(course.images.thumbnail.original_url)
            .into(holder.ivCourseThumbnail!!)
        // The listener is set again on every bind, so a recycled row reports the course it
        // currently shows. It passes that course's id, user_course_id and started flag.
        holder.clCourse?.setOnClickListener {
            it.preventDoubleClick()
            courseClickListener.onMyCourseClick(
                course.id,
                course.user_course_id,
                course.started
            )
        }
    }

    /**
     * Stays zero until setCourseCategories is first called, because the list starts empty.
     */
    override fun getItemCount(): Int {
        return resultCourseList.size
    }
}
