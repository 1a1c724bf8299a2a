/*
 * Renders a list of amenity ids in one of two modes fixed at construction. In the editable mode,
 * each row holds a spinner over the whole amenity catalogue and a remove control. In the read-only
 * mode, each row shows the matching amenity's name and image. Callers pass the ids and the
 * catalogue to setAmenities, which redraws every row, and rows follow the order of amenityIds. In
 * editable mode, spinner picks are written back into amenityIds and reported to the listener, and
 * a pick already used by another row is refused with a toast.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.AmenityClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils

class AmenitiesAdaptor(
    val context: Context,
    var amenityClickListener: AmenityClickListener,
    var isFromRegistration: Boolean,
    var showAll: Boolean
) : RecyclerView.Adapter<AmenitiesAdaptor.MainViewHolder>() {

    /**
     * Holds one entry per row. In editable mode, an id of 0 means nothing has been chosen yet, and
     * spinner picks overwrite entries in place.
     */
    var amenityIds: MutableList<Int> = mutableListOf()
    var amenities: List<AmenitiesModel.Amenities> = listOf()
    var selectedPosition: Int = -1

    fun setAmenities(
        amenityIds: ArrayList<Int>,
        amenities: List<AmenitiesModel.Amenities>
    ) {
        // Keeps a reference to the caller's list rather than a copy, so spinner edits also change
        // the caller's list.
        this.amenityIds = amenityIds
        this.amenities = amenities
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {

        var view: View
        // The holder gets the same flag so that it looks up view ids that exist in the layout just
        // inflated.
        view = if (isFromRegistration)
            LayoutInflater.from(parent.context).inflate(R.layout.item_rl_new_amenity, parent, false)
        else
            LayoutInflater.from(parent.context).inflate(R.layout.item_rl_amenity_list, parent, false)
        return MainViewHolder(view, isFromRegistration)

    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {

        try {
            // A position outside amenityIds throws here, and the catch below leaves the row
            // unbound.
            val id = amenityIds[position]

            if (isFromRegistration) {
                holder.tvOptionNo?.text = "Option ${position + 1}"
                val adapter =
                    ArrayAdapter(context, android.R.layout.simple_spinner_item,
                        amenities.map { rl -> rl.name })
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                holder.spAmenity?.adapter = adapter

                // For id 0, the spinner stays on its first entry and remove is hidden. A non-zero
                // id that is missing from the catalogue also leaves the first entry selected, but
                // it shows remove.
                if (id != 0) {
                    val selected = amenities.find { a -> a.id == id }
                    if (selected != null)
                        holder.spAmenity?.setSelection(amenities.indexOf(selected), false)
                    holder.tvRemove?.visibility = View.VISIBLE
                } else {
                    holder.tvRemove?.visibility = View.GONE
                }

                // the first selection callback comes from the spinner itself and is ignored
                var check = 0
                holder.spAmenity?.onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position1: Int,
                        id: Long
                    ) {
                        // The counter is 0 on the first callback, so that call is skipped. It is 1
                        // on the next one, which then runs the body.
                        if (check++ > 0) {
                            // The row's own current id is not counted as a duplicate.
                            if (amenities[position1].id != amenityIds[position] &&
                                amenityIds.contains(amenities[position1].id!!)
                            ) {
                                val current =
                                    amenities.indexOfFirst { a -> a.id == amenityIds[position] }
                                // Restores the row's current amenity, or the first entry when its
                                // id is 0 or not in the catalogue.
                                holder.spAmenity?.setSelection(if (current >= 0) current else 0, false)
                                AppUtils.showToast(
                                    context,
                                    "You have already selected this Amenity."
                                )
                            } else {
                                // Picking the first catalogue entry hides remove, and any other
                                // entry shows it. The id is stored in both cases.
                                if (position1 > 0)
                                    holder.tvRemove?.visibility = View.VISIBLE
                                else
                                    holder.tvRemove?.visibility = View.GONE
                                // Uses the position captured when the row was bound, not a value
                                // read again at selection time.
                                amenityIds[position] = amenities[position1].id!!
                                amenityClickListener.selectedPosition(
                                    position,
                                    amenities[position1].id!!
                                )
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                // Color.parseColor throws on an unparseable string. The catch then skips the
                // remove click listener below.
                holder.tvRemove?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

                holder.tvRemove?.setOnClickListener {
                    // Only tells the listener about the removal. The adapter does not change
                    // amenityIds itself, so the caller must update the list and call setAmenities
                    // again.
                    amenityClickListener.removedPosition(position)
                }
            } else {
                // An id that is not in the catalogue leaves the recycled row showing whatever it
                // held before.
                val amenity = amenities.find { a -> a.id == id }
                if (amenity != null) {
                    holder.tvAmenity?.text = amenity.name
                    holder.tvAmenity?.setTextColor(
                        Color.parseColor(
                            AppSession.getInstance().obvoMexClient.retail_locator_setting.subTextColor
                        )
                    )
                    // ivAmenity is non-null here because the holder was built in read-only mode.
                    Glide.with(context)
                        .load(amenity.image)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivAmenity!!)
                }
            }

        } catch (e: Exception) {
            // Any failure while binding abandons the row without logging anything.
            return
        }
    }

    override fun getItemCount(): Int {
        return if (isFromRegistration)
            amenityIds.size
        else {
            // With 8 ids, 5 rows show when showAll is false and all 8 show when it is true.
            // Editable mode is never capped.
            if (amenityIds.size > 5 && !showAll)
                5
            else
                amenityIds.size
        }
    }

    class MainViewHolder(itemView: View, isFromRegistration: Boolean) :
        RecyclerView.ViewHolder(itemView) {

        var tvOptionNo: RobotoMediumTextView? = null
        var tvRemove: RobotoMediumTextView? = null
        var spAmenity: Spinner? = null

        var ivAmenity: AppCompatImageView? = null
        var tvAmenity: RobotoMediumTextView? = null

        /**
         * Only the views of the current mode are looked up. The others stay null, so the ?. calls
         * on them do nothing.
         */
        init {
            if (isFromRegistration) {
                tvOptionNo = itemView.findViewById<View>(R.id.tvOptionNo) as RobotoMediumTextView
                tvRemove = itemView.findViewById<View>(R.id.tvRemove) as RobotoMediumTextView
                spAmenity = itemView.findViewById<View>(R.id.spAmenity) as Spinner
            } else {
                ivAmenity = itemView.findViewById<View>(R.id.ivAmenity) as AppCompatImageView
                tvAmenity = itemView.findViewById<View>(R.id.tvAmenity) as RobotoMediumTextView
            }
        }

    }
}
