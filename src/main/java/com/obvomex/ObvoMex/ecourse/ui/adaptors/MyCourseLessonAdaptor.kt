/*
 * Shows a course's lessons as themed cards in a RecyclerView, with an optional extra placeholder
 * row at the end. Lessons and the extra-row flag arrive together through setCourseCategories,
 * which redraws the whole list. getItemCount adds one slot when the flag is set, and
 * onBindViewHolder turns that last slot into the placeholder; every other position binds the
 * lesson at the same index. Colours are parsed from PrefManager strings on each bind, and taps are
 * passed to the ItemClickListener as the row position.
 */
package com.obvomex.ObvoMex.ecourse.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

class MyCourseLessonAdaptor(
    val context: Context,
    var itemClickListener: ItemClickListener
) : RecyclerView.Adapter<MyCourseLessonAdaptor.MainViewHolder>() {

    /**
     * Replaced as a whole by setCourseCategories; for lesson rows, list index equals adapter
     * position.
     */
    var courseLesson: List<Available_Courses.Result.Course.Lessons> = emptyList()
    /**
     * When true, one row beyond the lessons is shown as the placeholder.
     */
    var isExtraView: Boolean = false

    fun setCourseCategories(
        courseLesson: List<Available_Courses.Result.Course.Lessons>,
        isExtraView: Boolean
    ) {
        // toMutableList makes a new list, so later changes to the caller's list do not reach the
        // adapter.
        this.courseLesson = courseLesson.toMutableList()
        this.isExtraView = isExtraView
        // Redraws everything because both the row count and which row is the placeholder may have
        // changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_course_lesson, parent, false)
        return MainViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {

        // Example: 3 lessons with the flag set give itemCount 4, so position 3 takes this branch
        // and courseLesson[3] is never read.
        if (isExtraView && position == itemCount - 1){
            // Each view's visibility is set here because holders are recycled, and one that last
            // showed a lesson may be reused for this row.
            holder.ivLessonThumbnail?.visibility = View.GONE
            holder.ivExtraView?.visibility = View.VISIBLE
            holder.tvLessonName?.visibility = View.VISIBLE
            holder.tvLessonName?.text = "More Lessons On The Way\u2026"
            holder.tvLessonName?.setTextColor(Color.parseColor(PrefManager.textColor))
            holder.tvCompletedStatus?.visibility = View.GONE
            holder.tvLessonNo?.visibility = View.GONE
            holder.tvCompletedDate?.visibility = View.GONE
            holder.llCompleteLesson?.visibility = View.GONE
            holder.progressBar?.visibility = View.GONE
            holder.tvProgress?.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
        }else{
            // Shows again the views that the placeholder branch hides.
            holder.ivLessonThumbnail?.visibility = View.VISIBLE
            holder.ivExtraView?.visibility = View.GONE
            holder.tvLessonNo?.visibility = View.VISIBLE
            holder.progressBar?.visibility = View.VISIBLE

            val lessonData = courseLesson[position]

            holder.tvLessonName?.text = lessonData.title
            holder.tvLessonName?.setTextColor(Color.parseColor(PrefManager.textColor))
            // The number is the 1-based row position, not a value taken from the lesson.
            holder.tvLessonNo?.text = "Lesson ${position + 1}"
            holder.tvLessonNo?.setTextColor(Color.parseColor(PrefManager.subTextColor))
            holder.ivLessonThumbnail?.background = getCorneredBack(context)
            holder.ivLessonThumbnail?.clipToOutline = true

            // The !! means a missing thumbnail view throws here instead of being skipped.
            Glide.with(context)
                .load(lessonData.thumbnail)
                .into(holder.ivLessonThumbnail!!)

            if (lessonData.is_completed) {
                holder.tvCompletedStatus?.visibility = View.VISIBLE
                holder.tvCompletedStatus?.setTextColor(Color.parseColor(PrefManager.primaryColor))
                // The background must be a GradientDrawable, or the cast throws; its 1dp stroke is
                // tinted with the primary colour.
                var shape = holder.tvCompletedStatus?.background as GradientDrawable
                shape.setStroke(Utilities.convertDpToPx(1), Color.parseColor(PrefManager.primaryColor))
                holder.tvCompletedDate?.visibility = View.VISIBLE

                // If completed_at is null or formatting throws, the catch sets the fallback text
                // instead.
                try {
                    holder.tvCompletedDate?.text =
                        "Completed on " + Utilities.getFormattedDate(lessonData.completed_at!!)
                } catch (e: Exception) {
                    holder.tvCompletedDate?.text = "Completed on null"
                }

                holder.tvCompletedDate?.setTextColor(Color.parseColor(PrefManager.subTextColor))
                holder.llCompleteLesson?.visibility = View.GONE
                holder.tvProgress?.visibility = View.GONE
            } else {
                holder.tvCompletedStatus?.visibility = View.GONE
                holder.tvCompletedDate?.visibility = View.GONE
                holder.tvProgress?.visibility = View.VISIBLE
                // A lesson with zero total steps skips the bar, so the division below is never by
                // zero.
                if (lessonData.total_steps != 0) {
                    holder.llCompleteLesson?.visibility = View.VISIBLE
                    // Integer division truncates. For example, 2 of 3 steps gives 200 / 3 = 66,
                    // shown as "34% Remaining".
                    val progress = (lessonData.completed_steps * 100) / lessonData.total_steps
                    holder.progressBar?.progressDrawable = Utilities.createDrawable()
                    holder.progressBar?.progress = progress
                    holder.tvProgress?.text = "${(100 - progress)}% Remaining"
                    holder.tvProgress?.setTextColor(Color.parseColor(PrefManager.subTextColor))
                } else {
                    holder.llCompleteLesson?.visibility = View.GONE
                }
            }

            // The listener is set again on every bind and captures the position from the time of
            // binding. preventDoubleClick runs before the callback.
            holder.itemView.setOnClickListener {
                preventDoubleClick(it)
                itemClickListener.onItemClick(position)
            }

        }



    }

    /**
     * Counts the lessons plus one when the placeholder row is on.
     */
    override fun getItemCount(): Int {
        return if (isExtraView){
            courseLesson.size + 1;
        }else{
            courseLesson.size
        }

    }

    /**
     * Looks up the item's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivLessonThumbnail: AppCompatImageView? = null
        var ivExtraView: AppCompatImageView? = null
        var tvLessonName: RobotoMediumTextView? = null
        var tvCompletedStatus: RobotoRegularTextView? = null
        var tvLessonNo: RobotoRegularTextView? = null
        var tvCompletedDate: RobotoRegularTextView? = null
        var llCompleteLesson: LinearLayout? = null
        var progressBar: ProgressBar? = null
        var tvProgress: RobotoMediumTextView? = null
        var clLesson: ConstraintLayout? = null

        init {
            // Each cast throws if the inflated layout lacks the id or has a different view type.
            // Some ids come from the com.obvomex.ObvoMex.Nflpa R class.
            ivLessonThumbnail = itemView.findViewById<View>(R.id.ivLessonThumbnail) as AppCompatImageView
            ivExtraView = itemView.findViewById<View>(R.id.ivExtraView) as AppCompatImageView
            tvLessonName = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvLessonName) as RobotoMediumTextView
            tvCompletedStatus = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvCompletedStatus) as RobotoRegularTextView
            tvLessonNo = itemView.findViewById<View>(R.id.tvLessonNo) as RobotoRegularTextView
            tvCompletedDate = itemView.findViewById<View>(R.id.tvCompletedDate) as RobotoRegularTextView
            llCompleteLesson = itemView.findViewById<View>(R.id.llCompleteLesson) as LinearLayout
            progressBar = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.ProgressBar) as ProgressBar
            tvProgress = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvProgress) as RobotoMediumTextView
            clLesson = itemView.findViewById<View>(R.id.clLesson) as ConstraintLayout
            // The card background is tinted only here, when the holder is created, not on each
            // rebind.
            clLesson!!.setBackColor(Color.parseColor(PrefManager.backgroundColor))
        }
    }
}
