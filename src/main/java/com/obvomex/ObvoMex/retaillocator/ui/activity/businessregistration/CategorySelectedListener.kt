package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel

/** Listener for when a category is selected from the category spinner in [BusinessAccountStepTwoActivity].
 *
 * Stores the selected category's ID in [BusinessAccountStepTwoActivity].
 *
 * A [spinner adapter][ArrayAdapter] is created programmatically and attached to the sub-category spinner. An
 * OnItemSelectedListener is assigned to the sub-category spinner, which in turn fills the specialized-category spinner.
 *
 * This OnItemSelectedListener is instantiated by [BusinessAccountStepTwoActivity.setNewCategory]. */
class CategorySelectedListener(private val activity: BusinessAccountStepTwoActivity,
                               private val categoryList: MutableList<out CategoriesModel.Categories>)
    : AdapterView.OnItemSelectedListener {
    /**
     * position indexes categoryList directly, so it must line up with the category spinner's
     * adapter order.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val category = categoryList[position]
        val subCategories = category.sub_categories ?: ArrayList() // A null list is replaced by an empty one.

        // Gets the subcategories for the selected category, and adds "Select" to the top of the list.
        if (subCategories == null || subCategories.isEmpty() ||
            subCategories[0].name.equals("Select", ignoreCase = false).not() // Prevents multiple "Select" items.
        ) {
            // The placeholder goes into the model's own list, so picking this category again finds
            // it at index 0 and does not add a second one. Its id of 0 is what gets stored while
            // it is selected.
            subCategories?.add(0, CategoriesModel.Categories.SubCategories(
                0, 0, "Select", "", ArrayList()
            ))
        }

        activity.selectedCategoryId = category.id

        // Creates the adapter with the subcategories for the selected category.
        val subCategoriesAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item,
            subCategories!!.map { it.name }) // .map gets only the name of each SubCategories item
        subCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Attaches the adapter to the sub-category spinner.
        activity.findViewById<Spinner>(R.id.spSubCategory).adapter = subCategoriesAdapter

        // Handles user actions on the sub-category spinner.
        activity.findViewById<Spinner>(R.id.spSubCategory)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                // subCategories is captured from the enclosing call, so positions refer to the
                // list that already holds the placeholder.
                val subCategory = subCategories[position]
                val specCategories = subCategory.specialized_categories ?: ArrayList()

                // Gets the sub-subcategories (specialized) for the selected subcategory, and adds "Select" to the top.
                if (specCategories == null || specCategories.isEmpty() ||
                    specCategories[0].name.equals("Select", ignoreCase = false).not()
                ) { // Prevents multiple "Select" items when a different parent category is selected.
                    // Changes the model list in place, so the placeholder is still there when this
                    // subcategory is picked again.
                    specCategories
                        ?.add(0, CategoriesModel.Categories.SubCategories.SpecializedCategories(
                            0,0,"Select"
                        ))
                }

                // Picking the placeholder stores id 0.
                activity.selectedSubCategoryId = subCategory.id

                // Creates the adapter with the specialty categories for the selected category
                // ( i.e. [category] -> [subCategory] -> [specCategory]).
                val specCategoryAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item,
                    specCategories.map { it.name })
                specCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                // Attaches the adapter to the specialized-category spinner.
                activity.findViewById<Spinner>(R.id.spSpecializedCategory).adapter = specCategoryAdapter

                // Handles user actions on the specialized-category spinner
                // (when a subcategory for the category has been selected).
                activity.findViewById<Spinner>(R.id.spSpecializedCategory)
                    .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                        // The index matches the adapter built from this same list, with the
                        // placeholder at position 0.
                        val specCategory = specCategories[position]
                        activity.selectedSpecCategoryId = specCategory.id
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>) {}
}
