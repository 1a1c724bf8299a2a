/*
 * Shows sub-category cards in a RecyclerView, each with an image and a name. setSubCategory
 * replaces the list and redraws it. Every label takes the card label color from the retail locator
 * settings in AppSession. Unlike the category adapter, this one keeps no selection, and a tap
 * passes the sub-category object itself, not its index, to the CategoryClickListener.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView

class ConnectionDirectorySubCategoryAdaptor(
    val context: Context,
    var itemClickListener: CategoryClickListener
) :
    RecyclerView.Adapter<ConnectionDirectorySubCategoryAdaptor.MainViewHolder>() {
    /**
     * Empty until setSubCategory is called, so the list starts with no rows.
     */
    var subCategoryList: List<CategoriesModel.Categories.SubCategories> = emptyList()

    /**
     * Replaces the whole list and redraws every row; there is no per-item diff.
     */
    fun setSubCategory(subCategoryList: List<CategoriesModel.Categories.SubCategories>) {
        this.subCategoryList = subCategoryList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rl_subcategory_image, parent, false)
        return MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val subCategory = subCategoryList[position]
        // A null or empty URL clears any pending Glide load and removes the drawable, so a
        // recycled view does not keep the previous row's image.
        if (!subCategory.mobile_image.isNullOrEmpty())
            Glide.with(context).load(subCategory.mobile_image).dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivImage)
        else
            holder.ivImage?.let {
                Glide.clear(it)
                it.setImageDrawable(null)
            }
        // The color string is parsed on every bind; Color.parseColor throws
        // IllegalArgumentException for a value it cannot parse.
        holder.tvCategory?.setTextColor(
            Color.parseColor(
                AppSession.getInstance()
                    .getObvoMexClient().retail_locator_setting.cardLabelColor
            )
        )
        holder.tvCategory?.text = subCategory.name
        // The model is looked up by the bound position when the tap happens, and an empty string
        // is passed as the second argument.
        holder.cvSubCategory?.setOnClickListener {
            itemClickListener.selectedSubCategoryPosition(subCategoryList[position], "")
        }
    }

    override fun getItemCount(): Int {
        return subCategoryList.size
    }

    /**
     * Finds the views once per holder; the layout must contain these ids with these view types, or
     * the casts fail.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: AppCompatImageView?
        var cvSubCategory: MaterialCardView?
        var tvCategory: RobotoBoldTextView?

        init {
            ivImage = itemView.findViewById<View>(R.id.ivImage) as AppCompatImageView
            cvSubCategory = itemView.findViewById<View>(R.id.cvSubCategory) as MaterialCardView
            tvCategory = itemView.findViewById<View>(R.id.tvCategory) as RobotoBoldTextView
        }
    }
}
