/*
 * Reacts to a sub-category pick by filling the specialized-category spinner owned by the outer
 * CategorySelectionListener. It prepends a "Select" placeholder, records the sub-category id,
 * builds the adapter and preselects the stored value in edit mode. The specialized label and
 * spinner are shown only when there is something besides the placeholder. Finally it installs an
 * inline listener that writes the picked specialized id into the outer listener's Ref holder.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel

class SubCategorySelectionListener(
    private val outer: CategorySelectionListener,
    private val category: CategoriesModel.Categories
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The position maps onto the list the outer listener put in the sub-category spinner,
        // placeholder included. Picking the placeholder therefore records the placeholder's own
        // id.
        val subCategory = category.sub_categories!![position]

        // A null list becomes an empty one, so it gets the placeholder as well
        if (subCategory.specialized_categories == null) subCategory.specialized_categories = mutableListOf()
        // Prepend a "Select" placeholder unless the list already starts with one
        if (subCategory.specialized_categories.isNullOrEmpty() || !subCategory.specialized_categories?.get(0)?.name.equals("Select")) {
            subCategory.specialized_categories?.add(
                0,
                CategoriesModel.Categories.SubCategories.SpecializedCategories(0, 0, "Select")
            )
        }

        // A size of 1 means only the placeholder is present, so the controls are hidden. Two real
        // entries give a size of 3, and the controls are shown.
        val specCategoryCount = subCategory.specialized_categories!!.size
        if (specCategoryCount > 1) {
            outer.tvSpecializedCategory.visibility = View.VISIBLE
            outer.spSpecializedCategory.visibility = View.VISIBLE
        } else {
            outer.tvSpecializedCategory.visibility = View.GONE
            outer.spSpecializedCategory.visibility = View.GONE
        }

        outer.selectedSubCategoryId.element = subCategory.id

        val adapter = ArrayAdapter(
            outer.activity, android.R.layout.simple_spinner_item,
            subCategory.specialized_categories!!.map { it.name }
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The adapter is replaced on every sub-category pick, which drops the previous specialized
        // choices.
        outer.spSpecializedCategory.adapter = adapter

        // Set the selection of spinner for *update operation
        if (outer.isEdit) {
            val data = outer.activity.businessAccountStepTwoVM.businessAccount?.business_account
            // If the saved first specialized list is null or empty, no preselection happens.
            if (!data?.categories?.getOrNull(0)?.sub_categories?.getOrNull(0)?.specialized_categories.isNullOrEmpty()) {
                val specializedCategory =
                    outer.activity.businessAccountStepTwoVM.businessAccount?.business_account
                        ?.categories?.get(0)?.sub_categories?.get(0)?.specialized_categories?.get(0)
                val selectedSpecName =
                    subCategory.specialized_categories?.find { it.id == specializedCategory?.cms_id }
                if (selectedSpecName != null) {
                    // The row index includes the placeholder at 0, so it matches the adapter rows
                    // exactly.
                    outer.spSpecializedCategory.setSelection(
                        subCategory.specialized_categories!!.indexOf(
                            selectedSpecName
                        )
                    )
                }
            }
        }

        // This listener captures this subCategory and is replaced each time a different
        // sub-category is picked.
        outer.spSpecializedCategory.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Spinner rows line up one-to-one with specialized_categories, placeholder
                    // included.
                    val specCategory = subCategory.specialized_categories!![position]
                    outer.selectedSpecCategoryId.element = specCategory.id
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
