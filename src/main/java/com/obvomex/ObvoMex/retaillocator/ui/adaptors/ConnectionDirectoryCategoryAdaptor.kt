/*
 * Shows category cards in a RecyclerView, each with an image and a name, and highlights at most
 * one card as selected. setCategory supplies the list and the starting selection, and
 * onBindViewHolder draws each row from them. Colors come from the retail locator settings in
 * AppSession and are read again on every bind. Tapping a card moves the selection, redraws every
 * row and reports the tapped position to the CategoryClickListener.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.ui.widget.CircularImageView
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView

class ConnectionDirectoryCategoryAdaptor(
    val context: Context,
    var itemClickListener: CategoryClickListener
) :
    RecyclerView.Adapter<ConnectionDirectoryCategoryAdaptor.MainViewHolder>() {
    /**
     * Replaced as a whole by setCategory; while it is empty, getItemCount returns 0 and no rows
     * are drawn.
     */
    var categoryList: List<CategoriesModel.Categories> = emptyList()
    /**
     * -1 matches no adapter position, so no card is highlighted until setCategory or a tap sets a
     * real index.
     */
    var selectedPosition: Int = -1

    /**
     * Sets the list and the selection together, then redraws every row; for example
     * setCategory(list, 2) highlights the third card.
     */
    fun setCategory(categoryList: List<CategoriesModel.Categories>, selectedPosition: Int) {
        this.categoryList = categoryList
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rl_category_image, parent, false)
        return MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val category = categoryList[position]
        // When the image URL is null or empty, Glide.clear cancels any load still pending on this
        // recycled view.
        if (!category.image.isNullOrEmpty())
            Glide.with(context).load(category.image).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivImage)
        else
            Glide.clear(holder.ivImage)
        holder.tvCategory?.text = category.name
        holder.ivImage?.borderColor =
            Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
        // Both branches set stroke width and text color because holders are reused; without the
        // else branch, a recycled card could keep an old highlight.
        if (selectedPosition == position) {
            holder.cvCategory?.strokeColor =
                Color.parseColor(AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor)
            holder.cvCategory?.strokeWidth = 5
            holder.tvCategory?.setTextColor(
                Color.parseColor(
                    AppSession.getInstance().getObvoMexClient().retail_locator_setting.themeColor
                )
            )
        } else {
            // The stroke color is left as it was; a width of 0 is what hides it.
            holder.cvCategory?.strokeWidth = 0
            holder.tvCategory?.setTextColor(
                Color.parseColor(
                    AppSession.getInstance().getObvoMexClient().retail_locator_setting.textColor
                )
            )
        }
        // position is captured at bind time; notifyDataSetChanged redraws both the old and the new
        // selected card. The listener is called even when the tapped card was already selected,
        // and always gets an empty string as its second argument.
        holder.clCategory?.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                notifyDataSetChanged()
            }
            itemClickListener.selectedCategoryPosition(position, "")
        }
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    /**
     * Looks up the views once, when the holder is created; the layout must have these ids with
     * these view types, or the non-null casts fail at construction.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: CircularImageView?
        var cvCategory: MaterialCardView?
        var clCategory: ConstraintLayout?
        var tvCategory: RobotoBoldTextView?

        init {
            ivImage = itemView.findViewById<View>(R.id.ivImage) as CircularImageView
            cvCategory = itemView.findViewById<View>(R.id.cvCategory) as MaterialCardView
            clCategory = itemView.findViewById<View>(R.id.clCategory) as ConstraintLayout
            tvCategory = itemView.findViewById<View>(R.id.tvCategory) as RobotoBoldTextView
        }
    }
}
