/*
 * Lists categories for a filter, expanding a tapped category's sub-categories under its row and
 * reporting every category or sub-category choice to a CategoryFilterClickListener. setCategory
 * must supply the list before binding, and getItemCount follows its size. Three fields carry
 * selection across rows: selectedPositionHolder is the expanded row, selectedIvArrow is the one
 * highlighted sub-category arrow, and preselectionOverridden turns off the constructor's
 * preselection after the first category tap. A highlighted arrow is rotated to -90 degrees and
 * tinted with the theme color, while the one it replaces goes back to 0 degrees and grey.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.CategoryFilterClickListener
import com.obvomex.ObvoMex.ui.widget.RobotoBoldTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

/**
 * When selectedCategory is non-null, selectedSubCategory must be non-null too, because binding the
 * matching row dereferences it with !!.
 */
class CategoryFilterAdaptor(context: Context, categoryFilterClickListener: CategoryFilterClickListener, selectedCategory: CategoriesModel.Categories?, selectedSubCategory: CategoriesModel.Categories.SubCategories?, selectedSpecCategoryIds: ArrayList<Int>?) :
    RecyclerView.Adapter<CategoryFilterAdaptor.MainViewHolder>() {
    val categoryFilterClickListener: CategoryFilterClickListener
    var selectedPosition: Int = -1
    /**
     * Holder whose llSubCategoryList currently shows sub-category rows, or null when no bound row
     * is expanded.
     */
    var selectedPositionHolder: MainViewHolder? = null
    /**
     * Arrow of the highlighted sub-category. It is shared by all rows, so at most one sub-category
     * shows the highlighted state at a time.
     */
    private var selectedIvArrow: AppCompatImageView? = null
    /**
     * Set by the first tap on a category row that is not the expanded one. From then on, binding
     * no longer rebuilds the preselected sub-category.
     */
    private var preselectionOverridden: Boolean = false
    var categoryList: List<CategoriesModel.Categories> = emptyList()
    val context: Context

    val selectedCategory: CategoriesModel.Categories?
    val selectedSubCategory: CategoriesModel.Categories.SubCategories?
    val selectedSpecCategoryIds: ArrayList<Int>?

    init {
        this.context = context
        this.categoryFilterClickListener = categoryFilterClickListener
        this.selectedCategory = selectedCategory
        this.selectedSubCategory = selectedSubCategory
        this.selectedSpecCategoryIds = selectedSpecCategoryIds
    }


    /**
     * Only replaces the list reference and does not notify the adapter, so the caller must trigger
     * a refresh.
     */
    fun setCategory(categoryList: List<CategoriesModel.Categories>) {
        this.categoryList = categoryList;
    }

    /**
     * The casts in init throw if item_rl_category_filter lacks any of these ids, so the nullable
     * fields are always set once construction succeeds.
     */
    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategoryName: RobotoMediumTextView? = null
        var tvExpand: RobotoBoldTextView? = null
        var clCategory: ConstraintLayout? =null
        var llSubCategoryList: LinearLayout? = null

        init {
            tvCategoryName = itemView.findViewById<View>(R.id.tvCategoryName) as RobotoMediumTextView
            tvExpand = itemView.findViewById<View>(R.id.tvExpand) as RobotoBoldTextView
            clCategory = itemView.findViewById<View>(R.id.clCategory) as ConstraintLayout
            llSubCategoryList = itemView.findViewById<View>(R.id.llSubCategoryList) as LinearLayout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing false lets RecyclerView attach the row itself while the parent still supplies
        // layout params.
        return MainViewHolder(inflater.inflate(R.layout.item_rl_category_filter, parent, false))
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val category = categoryList[position]
        holder.tvCategoryName?.setText(category.name)
        holder.tvExpand?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        // A recycled holder may still contain sub-rows from an earlier category, so they are
        // cleared before anything is re-added.
        holder.llSubCategoryList?.removeAllViews()
        // If this holder was the expanded row for another position, the reference is dropped so a
        // tap on its new category is not ignored by the check in the click listener.
        if (holder == selectedPositionHolder) selectedPositionHolder = null

        // Show the preselected sub-category under its category and report it as selected
        if(selectedCategory!=null && !preselectionOverridden){
            // Categories are matched by id, so only the row with the preselected category's id
            // shows the preselected sub-category.
            if(category.id == selectedCategory!!.id){
                selectedPositionHolder = holder
                val inflatedLayout = LayoutInflater.from(context).inflate(R.layout.item_rl_subcategory_filter, null)
                val clSubCategory = inflatedLayout.findViewById(R.id.clSubCategory) as ConstraintLayout
                val tvSubCategoryName = inflatedLayout.findViewById(R.id.tvSubCategoryName) as RobotoMediumTextView
                val ivArrow = inflatedLayout.findViewById(R.id.ivArrow) as AppCompatImageView

                tvSubCategoryName.setText(selectedSubCategory?.name)

                holder.llSubCategoryList!!.addView(inflatedLayout)

                ivArrow.rotation = 0f
                // The sub-row's view id becomes the sub-category id. This throws if
                // selectedSubCategory is null.
                clSubCategory.id = selectedSubCategory?.id!!

                ivArrow.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

                // The listener is told about the preselection on every bind of this row, including
                // when it scrolls back into view, until preselectionOverridden is set.
                categoryFilterClickListener.selectedCategorySubCategory(category, selectedSubCategory,selectedSubCategory!!.specialized_categories)
                selectedIvArrow = ivArrow
                ivArrow.animate().rotation(-90f).start()

                clSubCategory.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Tapping the already-highlighted sub-category does nothing.
                        if(ivArrow!=selectedIvArrow){
                            ivArrow.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
                            categoryFilterClickListener.selectedCategorySubCategory(category, selectedSubCategory,selectedSubCategory!!.specialized_categories)
                            if (selectedIvArrow != null){
                                selectedIvArrow!!.animate().rotation(0f).start()
                                selectedIvArrow!!.setTintColor(ContextCompat.getColor(context, R.color.grey))
                            }
                            selectedIvArrow = ivArrow
                            ivArrow.animate().rotation(-90f).start()
                        }
                    }

                })
            }
        }

        holder.clCategory?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Tapping the row that is already expanded is ignored, so a category's sub-rows
                // are only rebuilt after another row is chosen.
                if(holder!=selectedPositionHolder) {
                    // The category is reported alone, with no sub-category and an empty
                    // specialized list, before any sub-category is picked.
                    categoryFilterClickListener.selectedCategorySubCategory(category, null,ArrayList())
                    preselectionOverridden = true

                    if(selectedPositionHolder!=null){
                        // This collapses the previously expanded row so only one row lists
                        // sub-categories.
                        selectedPositionHolder?.llSubCategoryList?.removeAllViews()
                    }
                    selectedPositionHolder = holder
                    // sub_categories must be non-null. An empty list expands the row with nothing
                    // under it.
                    for (index in category.sub_categories!!.indices) {
                        val inflatedLayout = LayoutInflater.from(context).inflate(R.layout.item_rl_subcategory_filter, null)
                        val clSubCategory = inflatedLayout.findViewById(R.id.clSubCategory) as ConstraintLayout
                        val tvSubCategoryName = inflatedLayout.findViewById(R.id.tvSubCategoryName) as RobotoMediumTextView
                        val ivArrow = inflatedLayout.findViewById(R.id.ivArrow) as AppCompatImageView

                        tvSubCategoryName.setText(category.sub_categories!![index].name)

                        holder.llSubCategoryList!!.addView(inflatedLayout)

                        ivArrow.rotation = 0f

                        // All new sub-rows start grey. selectedIvArrow is not reset here, so the
                        // first sub-category tap still resets whichever arrow was highlighted
                        // before.
                        ivArrow.setTintColor(ContextCompat.getColor(context, R.color.grey))
                        clSubCategory.id = category.sub_categories!![index].id!!
                        clSubCategory.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                if(ivArrow!=selectedIvArrow){
                                    ivArrow.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
                                    // index is captured per loop iteration, so each sub-row
                                    // reports its own sub-category and specialized_categories.
                                    categoryFilterClickListener.selectedCategorySubCategory(category, category.sub_categories!![index],category.sub_categories!![index].specialized_categories)
                                    if (selectedIvArrow != null){
                                        selectedIvArrow!!.animate().rotation(0f).start()
                                        selectedIvArrow!!.setTintColor(ContextCompat.getColor(context, R.color.grey))
                                    }
                                    selectedIvArrow = ivArrow
                                    ivArrow.animate().rotation(-90f).start()
                                }
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * Zero until setCategory supplies a non-empty list.
     */
    override fun getItemCount(): Int {
        return categoryList.size
    }
}
