/*
 * Carries a specialized category's id and name plus businesses of any type, all null by default.
 */
package com.obvomex.ObvoMex.retaillocator.model

data class BusinessBySubCategoryModel(
    var specCategoryId: Int? = null,
    var specCategoryName: String? = null,
    var businesses: Any? = null
)
