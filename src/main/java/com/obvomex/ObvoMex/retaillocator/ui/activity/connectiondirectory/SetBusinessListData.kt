/*
 * Fills two caller-owned lists for the specialized-category screen. First it fills
 * specCategoryList, from the view model's selected filter ids or, when none are selected, from
 * each business's first specialized category under the current sub-category. It then matches those
 * categories against businessAccountList to append grouped rows to businessBySubCategoryModel.
 * Finally it queues an adapter refresh on the RecyclerView.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.connectiondirectory

import androidx.recyclerview.widget.RecyclerView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.BusinessBySubCategoryModel
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.ui.adaptors.ConnectionDirSpecCategoryBusinessAdaptor

// Builds the specialized category list (from the selected filters or from the businesses themselves)
// and groups the businesses under those categories; businesses without one go to the top.
suspend fun ConnectionDirectorySpecCategoryListActivity.setBusinessListData(
    businessAccountList: List<BusinessAccountSubmit.BusinessAccount>?,
    specCategoryList: java.util.ArrayList<CategoriesModel.Categories.SubCategories.SpecializedCategories>,
    businessBySubCategoryModel: ArrayList<BusinessBySubCategoryModel>,
    adapterSpecCategories: ConnectionDirSpecCategoryBusinessAdaptor
) {

    // With no filter selected, the categories come from the businesses themselves. The !! assumes
    // the view model has already set the selected id list, even if it is empty.
    if (connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds!!.isEmpty()) {
        businessAccountList?.forEach { businessAccount ->
            businessAccount.categories.forEach {
                // Only the first sub-category of each business category is checked, and it must
                // match the view model's current sub-category id.
                if (it.sub_categories?.get(0)?.cms_id == connectionDirSpecCategoryListViewModel.subCategory?.id) {
                    if (it.sub_categories?.get(0)?.specialized_categories!!.isNotEmpty() && it.sub_categories?.get(
                            0
                        )?.specialized_categories?.get(
                            0
                        )!!.cms_id != null
                    ) {
                        // This is the business's own specialized-category object, so clearing its
                        // id and renaming it changes the business data too.
                        val categories =
                            it.sub_categories?.get(0)?.specialized_categories?.get(0)!!
                        categories.id = null
                        // The display name comes from the view model's sub-category by matching
                        // its id to this cms_id. It is null when there is no match.
                        categories.name =
                            connectionDirSpecCategoryListViewModel.subCategory?.specialized_categories?.find { data -> data.id == categories.cms_id }?.name
                        // Duplicate detection relies on the model's equality, so a category shared
                        // by several businesses is listed once only if equal objects compare
                        // equal.
                        if (!specCategoryList.contains(categories)) {
                            specCategoryList.add(categories)
                        }
                    } else {
                        // A business with no specialized category under the matching sub-category
                        // contributes a single placeholder entry with no cms_id.
                        val categories = CategoriesModel.Categories.SubCategories.SpecializedCategories()
                        categories.id = null
                        categories.name = ""

                        if (!specCategoryList.contains(categories)) {
                            specCategoryList.add(categories)
                        }
                    }
                }

            }
        }
    } else {

        // With filters selected, one entry is built per selected id, with cms_id set to that id
        // and the name looked up by id.
        connectionDirSpecCategoryListViewModel.selectedFilterSpecCategoryIds!!.forEach {
            val categories = CategoriesModel.Categories.SubCategories.SpecializedCategories()
            categories.id = null
            categories.cms_id = it
            categories.name =
                connectionDirSpecCategoryListViewModel.subCategory?.specialized_categories?.find { spec ->
                    spec.id != null &&
                            spec.id == it
                }?.name

            if (!specCategoryList.contains(categories)) {
                specCategoryList.add(categories)
            }
        }

    }

    // For example, with categories A and B and businesses X in A, Y in A and Z with none, the rows
    // become Z, then A with name and X, then A without name and Y.
    specCategoryList.forEach {

        // The category name is only attached to the first business of each category
        var categoryName: String? = it.name
        businessAccountList?.forEach { businessAccount ->

            businessAccount.categories.forEach { category ->
                if (category.sub_categories?.getOrNull(0)?.specialized_categories
                        ?.isNotEmpty() == true && category.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id != null
                ) {
                    // A placeholder category has a null cms_id. This branch needs a non-null
                    // cms_id, so the placeholder never collects businesses here.
                    if (category.sub_categories?.get(0)?.specialized_categories?.get(0)?.cms_id == it.cms_id) {
                        businessBySubCategoryModel.add(
                            BusinessBySubCategoryModel(
                                it.cms_id,
                                categoryName,
                                businessAccount
                            )
                        )
                        // Later matches for the same category get a null name, so only the first
                        // row carries the header.
                        categoryName = null
                    }
                } else {
                    // This runs once for every category in specCategoryList, so the contains check
                    // stops the same business from being inserted repeatedly, as far as equality
                    // allows.
                    val businessWithoutCategory = BusinessBySubCategoryModel(null, null, businessAccount)
                    if (!businessBySubCategoryModel.contains(businessWithoutCategory)) {
                        // Inserting at index 0 keeps these rows ahead of every categorised row.
                        businessBySubCategoryModel.add(0, businessWithoutCategory)
                    }
                }

            }
        }
    }
    // View.post runs the refresh on the UI thread after the current work. This matters because
    // this suspend function may finish off the main thread.
    findViewById<RecyclerView>(R.id.rlSpecCategoryBusiness).post(
        NotifyAdapterRunnable(
            adapterSpecCategories
        )
    )
}
