/*
 * Shows a fixed row of seven day letters and highlights the indices listed in dayOfWeek with the
 * theme colour, while all other days are grey. Taps only report the position to the supplied
 * lambda. The adapter never changes its own selection, so the caller must push the new set back
 * through setWeekday.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

class WeekdayAdaptor(val context: Context, private val itemClickListener:(Int)->Unit):RecyclerView.Adapter<WeekdayAdaptor.MainViewHolder>() {

    /**
     * The letters repeat, so a day is identified by its index from 0 to 6, not by its text.
     */
    private var weekdayList: List<String> = listOf("S", "M", "T", "W", "T","F","S")
    /**
     * Holds the selected indices. Values outside 0 to 6 never match a cell, and duplicates do
     * nothing.
     */
    var dayOfWeek:MutableList<Int> = ArrayList()

    interface ItemClickListener {
        fun onItemClick(position:Int)
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    fun setWeekday(dayOfWeek: MutableList<Int>) {
        this.dayOfWeek=dayOfWeek
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
                                   ): WeekdayAdaptor.MainViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_week_day, parent, false)
        return WeekdayAdaptor.MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: WeekdayAdaptor.MainViewHolder, position: Int) {
        val str = weekdayList[position]
        holder.tvWeekDay?.text = str

        holder.tvWeekDay?.setTextColor(Color.WHITE)

        // For example, with dayOfWeek [1, 3], the cells at positions 1 and 3 get white text on the
        // theme colour.
        if (dayOfWeek.contains(position)) {
            holder.tvWeekDay?.setTextColor(Color.WHITE)
            holder.tvWeekDay?.setTintColor(
                Color.parseColor(
                    AppSession.getInstance().obvoMexClient.retail_locator_setting
                        .themeColor
                )
            )
        } else {
            // Both branches set the text and the tint because recycled holders keep the previous
            // cell's colours.
            holder.tvWeekDay?.setTextColor(context.resources.getColor(R.color.dark_grey))
            holder.tvWeekDay?.setTintColor(context.resources.getColor(R.color.light_grey))
        }

        // The lambda receives the index bound here, from 0 to 6.
        holder.tvWeekDay?.setOnClickListener{itemClickListener(position)}
    }

    /**
     * Always seven cells, however many days are selected.
     */
    override fun getItemCount(): Int {
        return weekdayList.size
    }

    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvWeekDay : RobotoMediumTextView? = itemView.findViewById(R.id.tvWeekDay) as RobotoMediumTextView
    }

}
