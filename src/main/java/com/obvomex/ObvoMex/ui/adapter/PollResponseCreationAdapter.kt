/*
 * Backs an editable list of poll options. Each row's EditText writes straight into responseList,
 * and the row's cross icon deletes that option along with the matching entry of pollIdArrayList.
 * Typing into the last row appends a blank row until six rows exist. Each bind stores its
 * TextWatcher in the EditText's tag, so the next bind of that recycled holder can detach it first.
 * After every edit or removal, the listener receives a copy of the non-empty options and the
 * adapter's own pollIdArrayList.
 */
package com.obvomex.ObvoMex.ui.adapter

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R

class PollResponseCreationAdapter(
    private val responseList: ArrayList<String>,
    private val pollIdArrayList: ArrayList<Int>,
    private val recyclerView: RecyclerView
) :
    RecyclerView.Adapter<PollResponseCreationAdapter.ViewHolder>() {
    interface OnResponseListChangeListener {
        fun onResponseListChanged(
            updatedList: ArrayList<String>,
            pollIdArrayList: ArrayList<Int>
        )
    }
    /**
     * One filter instance is shared by all rows and caps each option at 100 characters.
     */
    val maxLengthFilter = InputFilter.LengthFilter(100)
    var responseListChangeListener: OnResponseListChangeListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val etResponse: EditText = itemView.findViewById(R.id.et_response)
        val ivCross: ImageView = itemView.findViewById(R.id.iv_clear)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.poll_response_creation, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Remove existing TextWatcher to avoid duplication
        (holder.etResponse.tag as? TextWatcher)?.let {
            // Detaching before setText matters, because setText would otherwise fire the old
            // watcher, write the bound text back into the list and possibly append a blank row.
            holder.etResponse.removeTextChangedListener(it)
        }
        // Set text and filter
        holder.etResponse.setText(responseList[position])
        holder.etResponse.filters = arrayOf(maxLengthFilter)
        // The cross is hidden only for row 0 when it is the sole row: size 1 at position 0 gives
        // GONE, while size 2 or any later row gives VISIBLE.
        holder.ivCross.visibility = if (responseList.size > 1 || position > 0) View.VISIBLE else View.GONE
        holder.etResponse.hint = "Enter option ${position + 1}"
        // Set click listener for cross icon
        holder.ivCross.setOnClickListener {
            // Clicking the cross on the only remaining row does nothing, so this click never
            // empties the list.
            if (responseList.size > 1) {
                clearFocusFromAllEditTexts()
                // The position is read at click time because the position captured at bind time
                // can be stale after earlier removals.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                responseList.removeAt(adapterPosition)
                // pollIdArrayList may be empty or shorter than the options, so an id is dropped
                // only when one exists at that index.
                if (pollIdArrayList.isNotEmpty() && adapterPosition < pollIdArrayList.size) {
                    pollIdArrayList.removeAt(adapterPosition)
                }
                notifyItemRemoved(adapterPosition)
                // Rebinds every row after the removed one so their hints follow the new positions;
                // removing index 1 of 4 leaves 3 rows and rebinds 2, starting at index 1.
                notifyItemRangeChanged(adapterPosition, responseList.size - adapterPosition)
                // Row 0 is not in the rebound range when a later row is removed, so its cross is
                // set directly from the new size.
                if (responseList.size > 1) {
                    val firstViewHolder =
                        recyclerView.findViewHolderForAdapterPosition(0) as? ViewHolder
                    firstViewHolder?.ivCross?.visibility = View.VISIBLE
                } else {
                    val firstViewHolder =
                        recyclerView.findViewHolderForAdapterPosition(0) as? ViewHolder
                    firstViewHolder?.ivCross?.visibility = View.GONE
                }
                notifyResponseListChanged()
            }
        }
        // Create a new TextWatcher instance
        val textWatcher: TextWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                        responseList[holder.adapterPosition] = s.toString()
                        notifyResponseListChanged()
                    }

                    // Grows only from the last row, and only when it has text and fewer than six
                    // rows exist; typing in row 5 of 5 adds a sixth row, while typing in row 6
                    // adds nothing.
                    if (holder.adapterPosition == responseList.size - 1 && !s.isNullOrEmpty() && responseList.size < 6) {
                        responseList.add("")
                        val positionInserted = responseList.size - 1
                        notifyItemInserted(positionInserted)
                        if(positionInserted > 0) {
                            val firstViewHolder =
                                recyclerView.findViewHolderForAdapterPosition(0) as? ViewHolder
                            firstViewHolder?.ivCross?.visibility = View.VISIBLE
                        }else{
                            val firstViewHolder =
                                recyclerView.findViewHolderForAdapterPosition(0) as? ViewHolder
                            firstViewHolder?.ivCross?.visibility = View.GONE
                        }
                    }
                }
            }

        // Attach new TextWatcher and set it as a tag to remove later
        holder.etResponse.tag = textWatcher
        holder.etResponse.addTextChangedListener(textWatcher)
    }

    private fun clearFocusFromAllEditTexts() {
        for (i in 0 until recyclerView.childCount) {
            val view = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(view) as? ViewHolder
            viewHolder?.etResponse?.clearFocus()
        }
    }

    // Helper method to notify the listener
    private fun notifyResponseListChanged() {
        // Sends a new filtered list, so blank rows are left out and the receiver cannot change
        // responseList through it.
        responseListChangeListener?.onResponseListChanged(ArrayList(responseList.filter { it.isNotEmpty() }), pollIdArrayList)
    }

    override fun getItemCount(): Int = responseList.size
}
