/*
 * Shows a list of filter names in a RecyclerView with single selection. The selected state lives
 * in each FilterDataList item, so the list handed in holds it. A tap clears every item's
 * isSelected flag and marks the tapped one. It then rebinds all rows with notifyDataSetChanged and
 * passes the position to onFilterClick.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FilterDataList
import com.obvomex.ObvoMex.utils.AppUtils

class FilterListAdapter(
    private var filterList: ArrayList<FilterDataList>,
    val context: Context,
    private val onFilterClick: (position: Int) -> Unit
) : RecyclerView.Adapter<FilterListAdapter.ViewHolder>() {
    var isLoad: Boolean = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_filter_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = filterList[position]
        holder.filterName.text = data.name
        holder.filterViewDivider.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(context))
        // Both branches set every styled property because rows are recycled; a missing one would
        // carry the look of the row bound before.
        if (data.isSelected) {
            holder.filterViewDivider.visibility = View.VISIBLE
            holder.filterName.setTextColor(AppUtils.getObvomexPrimaryColorCms(context))
            holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.white))
            holder.filterName.typeface =
                ResourcesCompat.getFont(context, R.font.roboto_bold)
        } else {
            holder.filterViewDivider.visibility = View.INVISIBLE
            holder.filterName.setTextColor(ContextCompat.getColor(context,R.color.black_color))
            holder.mainLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.c_f5f5f5))
            holder.filterName.typeface =
                ResourcesCompat.getFont(context, R.font.roboto_regular)
        }
        // The listener is set anew on each bind and captures the position at bind time. The full
        // rebind after each tap keeps those positions current.
        holder.filterItem.setOnClickListener {
            for (list in filterList) {
                list.isSelected = false
            }
            data.isSelected = true
            notifyDataSetChanged()
            onFilterClick.invoke(position)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * filterItem and mainLayout are found by the same id, so the click target is the same view
         * that gets the background color.
         */
        val filterName: TextView = view.findViewById(R.id.tvidentifier)
        val filterItem: ConstraintLayout = view.findViewById(R.id.clidentifieritem)
        val filterViewDivider: View = view.findViewById(R.id.viewfilterdivider)
        val mainLayout: ConstraintLayout = view.findViewById(R.id.clidentifieritem)
    }
}
