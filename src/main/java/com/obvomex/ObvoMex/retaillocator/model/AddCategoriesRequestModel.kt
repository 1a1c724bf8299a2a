/*
 * Builds a three-level nested request in which a category holds sub-categories and each
 * sub-category holds specialized categories. Every field is nullable, and the lists start empty
 * but can be set to null.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class AddCategoriesRequestModel(
    var category: Categories? = null
) {
    data class Categories(
        var id: Int? = null,
        var cms_id: Int? = null,
        var sub_categories_attributes: MutableList<SubCategories>? = ArrayList()
    ) {
        data class SubCategories(
            var id: Int? = null,
            var cms_id: Int? = null,
            var specialized_categories_attributes: MutableList<SpecializedCategories>? = ArrayList()
        ) {
            data class SpecializedCategories(
                var id: Int? = null,
                var cms_id: Int? = null,
                var _destroy: Boolean? = null
            )
        }
    }
}
