/*
 * Shows a user's chosen category paths (category, sub-category and an optional specialized
 * category) as RecyclerView rows, each with edit and delete actions. setCategory supplies both the
 * selections and the full catalog. Each row finds display names by matching the selection's cms_id
 * values against catalog ids. Only the first selected sub-category, and its first specialized
 * pick, is resolved per row. Taps go to the CategoryClickListener as the row position plus an
 * "edit" or "delete" string.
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
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

class CategoryListAdaptor(context: Context, var itemClickListener: CategoryClickListener) : RecyclerView.Adapter<CategoryListAdaptor.MainViewHolder>() {
    var selectedPosition: Int = -1
    val context: Context = context
    /**
     * The selections set the row count, while categoryList is only the catalog used to look up
     * names.
     */
    var selectedCategoryList: List<CategoriesModel.Categories> = listOf()
    var categoryList: List<CategoriesModel.Categories> = listOf()

    /**
     * Both lists are replaced together and every row is redrawn, because any row's names depend on
     * the catalog as well as its own selection.
     */
    fun setCategory(selectedCategoryList: List<CategoriesModel.Categories>, categoryList: List<CategoriesModel.Categories>) {
        this.selectedCategoryList = selectedCategoryList
        this.categoryList = categoryList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): com.obvomex.ObvoMex.retaillocator.ui.adaptors.CategoryListAdaptor.MainViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rl_category_list, parent, false)
        return MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: com.obvomex.ObvoMex.retaillocator.ui.adaptors.CategoryListAdaptor.MainViewHolder, position: Int) {
        // Names come from the catalog. For example, a selection with cms_id 7 shows the name of
        // the catalog entry whose id is 7, and a missing match sets the text to null.
        val selectedCategory = selectedCategoryList[position]
        val category = categoryList.find { it.id == selectedCategory.cms_id }
        holder.tvSelectedCategory?.text = category?.name

        val subCategory = if (category != null && category.sub_categories != null) {
            // The sub-category is searched only inside the matched category, against the cms_id of
            // the first selected sub-category.
            category.sub_categories?.find { it.id == selectedCategory.sub_categories?.firstOrNull()?.cms_id }
        } else
            null
        holder.tvSelectedSubCategory?.text = subCategory?.name

        // Shows the specialized row only when the first selected sub-category lists specialized
        // picks. A selected category without a sub-category or a specialized list hides the row.
        if (selectedCategory.sub_categories?.firstOrNull()?.specialized_categories?.isNotEmpty() == true) {
            val specializedCategory = if (subCategory != null && subCategory.specialized_categories != null) {
                // get(0) on the specialized picks is reached only after the check above has proved
                // that list non-empty. The name is looked up in the matched sub-category.
                subCategory.specialized_categories?.find { it.id == selectedCategory.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id }
            } else null
            holder.tvSelectedSpecializedCategory?.text = specializedCategory?.name
            holder.tvSelectedSpecializedCategory?.visibility = View.VISIBLE
            holder.tvTitleSpecializedCategory?.visibility = View.VISIBLE
        } else {
            holder.tvSelectedSpecializedCategory?.visibility = View.GONE
            holder.tvTitleSpecializedCategory?.visibility = View.GONE
        }
        // The lambda captures the position passed to this bind, and the listener receives it with
        // an action string.
        holder.tvDelete?.setOnClickListener {
            itemClickListener.selectedCategoryPosition(position, "delete")
        }
        // The edit color is read from the session's retail locator theme on every bind.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.tvEdit?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        holder.tvEdit?.setOnClickListener {
            itemClickListener.selectedCategoryPosition(position, "edit")
        }
    }

    override fun getItemCount(): Int {
        return selectedCategoryList.size
    }

    /**
     * Views are looked up once per holder. Each cast throws if the layout lacks the id or holds a
     * different view type.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSelectedCategory: RobotoBoldTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvSelectedCategory) as RobotoBoldTextView
        var tvSelectedSubCategory: RobotoBoldTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvSelectedSubCategory) as RobotoBoldTextView
        var tvSelectedSpecializedCategory: RobotoBoldTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvSelectedSpecializedCategory) as RobotoBoldTextView
        var tvTitleSpecializedCategory: RobotoMediumTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvTitleSpecializedCategory) as RobotoMediumTextView
        var tvDelete: RobotoBoldTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvDelete) as RobotoBoldTextView
        var tvEdit: RobotoBoldTextView? = itemView.findViewById<View>(com.obvomex.ObvoMex.Nflpa.R.id.tvEdit) as RobotoBoldTextView
    }
}
