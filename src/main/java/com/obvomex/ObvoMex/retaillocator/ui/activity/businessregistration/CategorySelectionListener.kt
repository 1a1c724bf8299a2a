/*
 * Fills the sub-category spinner when a category is picked in a spinner. A "Select" placeholder is
 * put at index 0 of the chosen category's sub-category list, the category id is written into a Ref
 * holder passed in by the creator, and in edit mode the stored sub-category is preselected. A
 * SubCategorySelectionListener for this category is then attached, and it repeats the same steps
 * one level down for specialized categories.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

import kotlin.jvm.internal.Ref

class CategorySelectionListener(
    val activity: BusinessAccountStepTwoActivity,
    private val categoryList: MutableList<CategoriesModel.Categories>,
    private val selectedCategoryId: Ref.ObjectRef<Int?>,
    private val spSubCategory: Spinner,
    val isEdit: Boolean,
    val tvSpecializedCategory: RobotoMediumTextView,
    val spSpecializedCategory: Spinner,
    val selectedSubCategoryId: Ref.ObjectRef<Int?>,
    val selectedSpecCategoryId: Ref.ObjectRef<Int?>
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The position indexes categoryList directly, so this list must hold the same items in the
        // same order as the category spinner.
        val category = categoryList[position]

        // A null list becomes an empty one, so it gets the placeholder as well
        if (category.sub_categories == null) category.sub_categories = mutableListOf()
        // Prepend a "Select" placeholder unless the list already starts with one
        if (category.sub_categories.isNullOrEmpty() || !category.sub_categories?.get(0)?.name.equals("Select")) {
            // The placeholder is added to the model list itself. From then on, spinner position 0
            // is always the placeholder and the real sub-categories start at 1.
            category.sub_categories?.add(
                0, CategoriesModel.Categories.SubCategories(
                    0, 0, "Select", "", mutableListOf()
                )
            )
        }

        // This writes into the shared holder, so the creator can read the chosen id without a
        // callback.
        selectedCategoryId.element = category.id

        val adapter = ArrayAdapter(
            activity, android.R.layout.simple_spinner_item,
            category.sub_categories.orEmpty().map { it.name }
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spSubCategory.adapter = adapter

        // In edit mode, the stored first sub-category of the first saved category is matched by
        // cms_id against each id. If nothing matches, the spinner stays on the placeholder.
        if (isEdit) {
            val data = activity.businessAccountStepTwoVM.businessAccount?.business_account
            val subCat = data?.categories?.get(0)?.sub_categories?.get(0)
            val selectedSubCat =
                category.sub_categories?.firstOrNull { it.id == subCat?.cms_id }
            if (selectedSubCat != null) {
                // indexOf counts the placeholder, so a match at list index 2 selects spinner row
                // 2.
                spSubCategory.setSelection(category.sub_categories!!.indexOf(selectedSubCat))
            }
        }

        // A new listener is set on every category pick, bound to the category chosen now.
        spSubCategory.onItemSelectedListener = SubCategorySelectionListener(this, category)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
