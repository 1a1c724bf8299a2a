/*
 * Reports a category chosen by position and name, and a subcategory whose position may be any
 * value.
 */
package com.obvomex.ObvoMex.retaillocator.ui.listener

interface CategoryClickListener {
    fun selectedCategoryPosition(position: Int,category:String)
    fun selectedSubCategoryPosition(position: Any?, category:String)
}
