/*
 * Shows a filter sublist that mixes two kinds of row: UserResponse rows with an avatar loaded by
 * Glide, and FilterDataList rows that are either plain headings or radio-button options. A click
 * passes a name and a type to onItemListener, then redraws every row. Which radio is checked comes
 * only from selectedItemsMap, keyed by type, and updateOptions replaces that map together with the
 * items.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.FilterDataList
import com.obvomex.ObvoMex.api.model.response.UserResponse

class SubListAdapter(
    private var itemList: ArrayList<Any>,
    private val context: Context,
    private var selectedItemsMap: Map<String, String>,
    private val onItemListener: (String, String) -> Unit
) : RecyclerView.Adapter<SubListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_filter_sublist, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userName: TextView = view.findViewById(R.id.tvfilterlabel)
        val userImage: ImageView = view.findViewById(R.id.imgavatar)
        val radioBtn: RadioButton = view.findViewById(R.id.rbfilterselector)
        val cardView: CardView = view.findViewById(R.id.cvimageavatar)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        // The tint is reapplied on every bind, so recycled buttons follow the current theme color.
        manageButtonsState(holder.radioBtn)

        when (item) {
            is UserResponse -> {
                holder.userName.text = item.fullName
                holder.radioBtn.visibility = View.GONE
                holder.cardView.visibility = View.VISIBLE
                Glide.with(context)
                    .load(item.userImage)
                    .error(R.drawable.ic_action_profile)
                    .into(holder.userImage)

                holder.itemView.setOnClickListener {
                    // User rows always report the fixed type "Thread Author"; the !! throws if
                    // fullName is null.
                    onItemListener(item.fullName!!, "Thread Author")
                    notifyDataSetChanged()
                }
            }
            is FilterDataList -> {
                // Clears an item click that a user row may have left on this recycled holder,
                // since option rows respond only through the radio button.
                holder.itemView.setOnClickListener(null)
                holder.userName.text = item.name
                if (item.isHeading) {
                    holder.radioBtn.visibility = View.GONE
                    holder.cardView.visibility = View.GONE
                } else {
                    holder.radioBtn.visibility = View.VISIBLE
                    holder.cardView.visibility = View.GONE
                    // An option is checked when the map's entry for its type equals its name, so
                    // if type A maps to X, only row X of type A is checked.
                    holder.radioBtn.isChecked = selectedItemsMap[item.type] == item.name
                    holder.radioBtn.setOnClickListener {
                        onItemListener(item.name, item.type!!)
                        // Rebinding reads selectedItemsMap, so the check shown reflects that map
                        // rather than the click alone.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    fun updateOptions(newOptions: ArrayList<Any>, itemsMap: Map<String, String>) {
        // Refills the constructor's list in place rather than swapping the reference.
        itemList.clear()
        itemList.addAll(newOptions)
        selectedItemsMap = itemsMap
        notifyDataSetChanged()
    }

    private fun manageButtonsState(button: CompoundButton) {
        val obvoMexData = AppSession.getInstance().obvoMexClient
        // With no client or no theme color, the button keeps its existing tint.
        val color = obvoMexData?.appThemeColor

        color?.let {
            val parsedColor = Color.parseColor(it)
            // States match in order: checked gets the theme color, and everything else gets the
            // fixed grey. Color.parseColor throws on an unparsable theme string.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            val colors = intArrayOf(parsedColor, Color.parseColor("#D9D9D9"))
            CompoundButtonCompat.setButtonTintList(button, ColorStateList(states, colors))
        }
    }
}
