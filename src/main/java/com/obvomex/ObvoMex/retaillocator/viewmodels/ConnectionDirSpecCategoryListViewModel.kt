/*
 * Holds the state for a screen that lists business accounts and events by category and
 * subcategory, and loads one account or event in detail. Each fetch raises loading, calls
 * RetailLocatorRepo inside viewModelScope, and then posts the body to its own LiveData, or posts
 * "Server Error" to errorMessage. The paged fetches share the page counter and the temp results.
 * Callers set subCategory or the filter fields before starting a fetch that reads them.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.BusinessBySubCategoryModel
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import kotlinx.coroutines.launch

class ConnectionDirSpecCategoryListViewModel : ViewModel() {

    var category: CategoriesModel.Categories? = null

    var subCategory: CategoriesModel.Categories.SubCategories? = null

    var type: String? = null

    var businessAccount: BusinessAccountSubmit? = null
    var categoriesList: ArrayList<CategoriesModel.Categories>? = java.util.ArrayList()

    /**
     * Keep the last non-null body of each kind, so a later response with a null body re-posts this
     * earlier result (null if there was none yet).
     */
    var tempBusinessAccountByCategory: BusinessAccountSubmit? = null
    var tempEventAccountByCategory: BusinessAccountSubmit? = null

    /**
     * Both paged fetches read and write this one counter, so business and event paging continue
     * each other's numbering. A value of 1 marks a fresh query, and -1 or null stops further
     * requests.
     */
    var page: Int? = 1
    var businessAccountByCategory = MutableLiveData<BusinessAccountSubmit>()
    var eventsByCategory = MutableLiveData<BusinessAccountSubmit>()
    var businessAccountSelected = MutableLiveData<BusinessAccountSubmit?>()
    var eventSelected = MutableLiveData<EventModel?>()

    var businessMyAccount = MutableLiveData<BusinessAccountSubmit?>()

    var loadingRecyclerLoading = false
    var selectedFilterSubCategory: CategoriesModel.Categories.SubCategories? = null
    var selectedFilterCategory: CategoriesModel.Categories? = null
    /**
     * Sent as the spec-category filter by both non-paged subcategory fetches.
     */
    var selectedFilterSpecCategoryIds: ArrayList<Int>? = arrayListOf<Int>()

    /**
     * Loads every business in the current subcategory in one unpaged request. subCategory must be
     * set before this call, because its id is force-unwrapped inside the coroutine and a null
     * there throws.
     */
    fun getAllBusinessAccountBySubCat(lat: Double?, long: Double?, radius: Int?) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getAllBusinessAccountBySubCat(
                lat, long, radius, subCategory?.id!!,
                "Business",  selectedFilterSpecCategoryIds
            )
            if (response!!.isSuccessful) {
                val submitModel = response.body()
                loading.postValue(false)
                if (submitModel != null) {
                    tempBusinessAccountByCategory = submitModel
                }
                // This post happens even when the body was null, so observers get the previous
                // tempBusinessAccountByCategory again.
                businessAccountByCategory.postValue(tempBusinessAccountByCategory)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * Paged search by keyword, category, subcategory and spec categories. Each call requests the
     * current page, and the response decides the next one.
     */
    fun getAllBusinessAccountByCatSubCat(
        search_keywords: String?, category_id: Int?, sub_category_id: Int?, specCategoryIds: ArrayList<Int>?,
        lat: Double?, long: Double?, radius: Int?,
    ) {

        // Once a response sets page to -1 or null, this guard makes every later call return
        // without a request until page is set again.
        if (page != null && page != -1) {

            if (page == 1) {
                // The first page starts a new result set, so the list is emptied before the
                // request goes out.
                listBusinessBySubCategoryModel?.clear()
            }

            loading.postValue(true)
            viewModelScope.launch {
                val response = RetailLocatorRepo.getAllBusinessAccountByCatSubCat(
                    page, search_keywords, category_id, sub_category_id, specCategoryIds,
                    "Business", lat, long, radius
                )
                if (response!!.isSuccessful) {
                    val submitModel = response.body()
                    loading.postValue(false)
                    if (submitModel != null) {
                        // The server's next_page becomes the page for the next call. For example,
                        // a response with next_page 3 makes the next call request page 3, and
                        // next_page -1 ends the paging.
                        page = submitModel.next_page
                        tempBusinessAccountByCategory = submitModel
                    }
                    businessAccountByCategory.postValue(tempBusinessAccountByCategory)
                } else {
                    loading.postValue(false)
                    errorMessage.postValue("Server Error")
                }
            }
        }
    }

    /**
     * Same unpaged request as the business subcategory fetch, but with type "Events". Results go
     * to tempEventAccountByCategory and eventsByCategory, and subCategory must again be non-null.
     */
    fun getAllEventsBySubCat(lat: Double?, long: Double?, radius: Int?) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getAllBusinessAccountBySubCat(
                lat, long, radius, subCategory?.id!!, "Events",
                selectedFilterSpecCategoryIds
            )
            if (response!!.isSuccessful) {
                val submitModel = response.body()
                loading.postValue(false)
                if (submitModel != null) {
                    tempEventAccountByCategory = submitModel
                }
                eventsByCategory.postValue(tempEventAccountByCategory)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * Paged overload for events that uses the category/subcategory search with type "Events". It
     * advances the same shared page counter as the business search.
     */
    fun getAllEventsBySubCat(
        search_keywords: String?, category_id: Int?, sub_category_id: Int?, specCategoryIds: ArrayList<Int>?,
        lat: Double?, long: Double?, radius: Int?,
    ) {
        if (page != null && page != -1) {

            if (page == 1) {
                // This empties the same listBusinessBySubCategoryModel that the business paging
                // clears, even though this branch fetches events.
                listBusinessBySubCategoryModel?.clear()
            }

            loading.postValue(true)
            viewModelScope.launch {
                val response = RetailLocatorRepo.getAllBusinessAccountByCatSubCat(
                    page, search_keywords, category_id, sub_category_id, specCategoryIds,
                    "Events", lat, long, radius
                )
                if (response!!.isSuccessful) {
                    val submitModel = response.body()
                    loading.postValue(false)
                    if (submitModel != null) {
                        page = submitModel.next_page
                        tempEventAccountByCategory = submitModel
                    }
                    eventsByCategory.postValue(tempEventAccountByCategory)
                } else {
                    loading.postValue(false)
                    errorMessage.postValue("Server Error")
                }
            }
        }
    }

    /**
     * The id is sent as a string. A null body clears loading but posts nothing, so
     * businessAccountSelected keeps its old value.
     */
    fun getSelectedBusinessAccount(id: Int) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getBusinessAccountOnDetail(id.toString())
            if (response!!.isSuccessful) {
                val submitModel = response.body()
                loading.postValue(false)
                if (submitModel != null) {
                    businessAccountSelected.postValue(submitModel)
                }
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun getSelectedEvent(id: Int) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getEventDetail(id)
            if (response!!.isSuccessful) {
                val submitModel = response.body()
                loading.postValue(false)
                if (submitModel != null) {
                    eventSelected.postValue(submitModel)
                }
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * Sends the attend action without touching loading. Success posts nothing, and only a failure
     * reaches observers, through errorMessage.
     */
    fun updateEventAttend(id: Int, action: String) {
        viewModelScope.launch {
            val response = RetailLocatorRepo.updateEventAttend(id, action)
            if (response!!.isSuccessful) {
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * Fetches the account of the signed-in user from AppDelegate's user manager, passing true as
     * the second argument. On failure it clears loading but, unlike the other fetches, posts no
     * error message.
     */
    fun getMyBusinessAccount() {
        loading.postValue(true)
        viewModelScope.launch {
            val user = AppDelegate.getUserManager().user
            val response = RetailLocatorRepo.getBusinessAccountOnDetail(user.id, true)
            if (response!!.isSuccessful) {
                val submitModel = response.body()
                loading.postValue(false)
                if (submitModel != null) {
                    businessMyAccount.postValue(submitModel)
                }
            } else {
                loading.postValue(false)
            }
        }
    }


    var listBusinessBySubCategoryModel: ArrayList<BusinessBySubCategoryModel>? = arrayListOf<BusinessBySubCategoryModel>()

    /**
     * Every non-successful response posts the same fixed text, so the HTTP status is not passed on
     * to observers.
     */
    val errorMessage = MutableLiveData<String>()
    /**
     * Set true before each fetch and false on both its success and failure branches.
     * updateEventAttend never changes it.
     */
    val loading = MutableLiveData<Boolean>()
}
