/*
 * Lists the lessons of an available course in a RecyclerView, one row per lesson, numbered by
 * position. Rows take their colours from PrefManager and load thumbnails with Glide. A paid lesson
 * shows a lock icon, and a free one shows the lesson-type label and the extra view instead. Clicks
 * on free rows report the lesson id to the supplied ItemClickListener. The owner fills or replaces
 * the rows by calling setCourseCategories.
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
import com.obvomex.ObvoMex.ecourse.util.PrefManager
import com.obvomex.ObvoMex.ecourse.util.getCorneredBack
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setBackColor
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView

class AvailableCourseLessonAdaptor(
    val context: Context,
    var itemClickListener: ItemClickListener
) :
    RecyclerView.Adapter<AvailableCourseLessonAdaptor.MainViewHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setCourseCategories is called.
     */
    var courseLesson = listOf<Available_Courses.Result.Course.Lessons>()
    fun setCourseCategories(courseLesson: List<Available_Courses.Result.Course.Lessons>) {
        // Stores a copy made by toMutableList, so later changes to the caller's list do not alter
        // the rows until it is passed in again. notifyDataSetChanged then rebinds every visible
        // row.
        this.courseLesson = courseLesson.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        return MainViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_available_course_lesson, parent, false)
        )
    }

    /**
     * Holders are recycled, so every property that differs between free and paid lessons is set in
     * both branches. Otherwise a row would keep the lock or label of the lesson it showed before.
     */
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val item = courseLesson[position]
        holder.tvLessonName?.text = item.title
        holder.tvLessonName?.setTextColor(Color.parseColor(PrefManager.textColor))

        // Numbering follows list order, not any field of the lesson, so the first row reads
        // "Lesson 1".
        holder.tvLessonNo?.text = "Lesson ${position + 1}"
        holder.tvLessonNo?.setTextColor(Color.parseColor(PrefManager.subTextColor))

        if (item.free) {
            holder.ivLock?.visibility = View.GONE
            holder.tvLessonType?.visibility = View.VISIBLE
            holder.tvLessonType?.setTextColor(Color.parseColor(PrefManager.primaryColor))
            holder.view?.visibility = View.VISIBLE
        } else {
            holder.ivLock?.visibility = View.VISIBLE
            holder.tvLessonType?.visibility = View.GONE
            holder.view?.visibility = View.GONE
        }
        // The cornered background together with clipToOutline rounds the thumbnail's corners,
        // because the outline is taken from that background drawable.
        holder.ivLessonThumbnail?.background = getCorneredBack(context)
        holder.ivLessonThumbnail?.clipToOutline = true
        // Glide loads asynchronously into the recycled image view, and a new load into the same
        // view replaces the earlier request.
        holder.ivLessonThumbnail?.let { Glide.with(context).load(item.thumbnail).into(it) }


        // Only free lessons can be opened
        if (item.free) {
            holder.itemView.setOnClickListener {
                it.preventDoubleClick()
                // The listener receives only the lesson id, not the row position.
                itemClickListener.onLessonClick(item.id)
            }
        } else {
            holder.itemView.setOnClickListener(null)
        }

    }

    override fun getItemCount(): Int {
        return courseLesson.size
    }

    /**
     * Each lookup is cast with as, so a layout missing any of these ids throws when the holder is
     * created. The nullable fields therefore never hold null after construction.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivLessonThumbnail: AppCompatImageView? =
            itemView.findViewById<View>(R.id.ivLessonThumbnail) as AppCompatImageView
        var ivLock: AppCompatImageView? = itemView.findViewById<View>(R.id.ivLock) as AppCompatImageView
        var tvLessonName: RobotoMediumTextView? =
            itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvLessonName) as RobotoMediumTextView
        var tvLessonNo: RobotoRegularTextView? = itemView.findViewById<View>(R.id.tvLessonNo) as RobotoRegularTextView
        var tvLessonType: RobotoRegularTextView? =
            itemView.findViewById<View>(R.id.tvLessonType) as RobotoRegularTextView

        var clLesson: ConstraintLayout? = itemView.findViewById<View>(R.id.clLesson) as ConstraintLayout

        /**
         * Runs once per holder, after the fields above and before view is assigned. The background
         * colour is read from PrefManager only here, so a later colour change reaches only newly
         * created holders.
         */
        init {
            clLesson!!.setBackColor(Color.parseColor(PrefManager.backgroundColor))

        }

        var view: View? = itemView.findViewById<View>(R.id.view) as View
    }


}
