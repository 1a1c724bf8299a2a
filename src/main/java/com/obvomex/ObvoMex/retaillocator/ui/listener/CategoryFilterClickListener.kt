/*
 * Delivers a whole filter choice in one call: category, subcategory and specialized categories,
 * each nullable so any level may be unset.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel

interface CategoryFilterClickListener {
    fun selectedCategorySubCategory(category: CategoriesModel.Categories?, subCategory:CategoriesModel.Categories.SubCategories?, specializedcategory:MutableList<CategoriesModel.Categories.SubCategories.SpecializedCategories>?)
}
