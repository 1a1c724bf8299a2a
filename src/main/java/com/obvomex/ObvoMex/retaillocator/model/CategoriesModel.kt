/*
 * Holds a three-level category tree in mutable data classes: categories contain subcategories,
 * which contain specialized categories.
 */
package com.obvomex.ObvoMex.retaillocator.model

/**
 * categories must be supplied, while sub_categories_ids defaults to null.
 */
data class CategoriesModel(var categories: MutableList<Categories>, var sub_categories_ids: List<Int>? = null){


    /**
     * Each instance gets its own empty sub_categories list, but the field is nullable, so readers
     * must still check for null.
     */
    data class Categories(
            var id: Int? = null,
            var cms_id: Int? = null,
            var name: String? = null,
            var image: String? = null,
            var sub_categories: MutableList<SubCategories>? = arrayListOf()
    ) {


        data class SubCategories(
                var id: Int? = null,
                var cms_id: Int? = null,
                var name: String? = null,
                var mobile_image: String? = null,
                var specialized_categories: MutableList<SpecializedCategories>? = arrayListOf()
        ) {


            data class SpecializedCategories(
                    var id: Int? = null,
                    var cms_id: Int? = null,
                    var name: String? = null
            )
        }
    }
}
