package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo

import kotlinx.coroutines.launch

/**
 * Holds category and business-account state for the categories screen; every LiveData is set with
 * postValue, so it can be set from any thread.
 */
class ConnectionDirCategoryListViewModel: ViewModel() {

    /**
     * Current Selected Business Account
     */
    var businessAccount : BusinessAccountSubmit? = null

    /**
     * Package Selected
     */

    var selectedPlan : PackageListPojo.PackagePlans? = null

    /**
     * current active access token from ObvoMexOAuthManager
     */
    val token = ObvoMexOAuthManager.getAccessToken().accessToken

    /**
     * variable to check from where the categories screen is opened
     */
    var type : String? = null

    /**
     * variable to persist businessAccount when updated
     */
    var businessAccountUpdated = MutableLiveData<BusinessAccountSubmit>()

    /**
     * variable to persist businessAccount when submitted
     */
    var businessAccountSubmitted = MutableLiveData<BusinessAccountSubmit>()

    /**
     * variable to add business account and get the id of my own business account
     */
    var businessMyAccount = MutableLiveData<BusinessAccountSubmit>()

    /**
     * current filtered Categories list
     */
    var resultCategoriesList = MutableLiveData<List<CategoriesModel.Categories>>()

    /**
     * pre filtered categories list used for local search
     */
    var tempCategoriesList = mutableListOf<CategoriesModel.Categories>()

    val errorMessage = MutableLiveData<String>()

    val loading = MutableLiveData<Boolean>()

    /** @field categoryDeleted  / true if the category was deleted successfully **/

    val categoryDeleted = MutableLiveData<Boolean>()



    /**
     * methods to make api call for getting all categories from the server
     *
     * @param lat = latitude result must be related to current user
     * @param long = longitude result must be related to current user
     * @param radius = radius on which the result lies related to lat and long
     */

    fun getCategories(lat : Double? = null, long : Double? = null, radius : Int? = null) {
        // Cleared up front so results of an earlier call never mix with this one.
        this.tempCategoriesList.clear()
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getCategoriesOnCD(lat, long, radius)
            // A null response throws here instead of reaching the error branch.
            if (response!!.isSuccessful) {
                val responseModel = response.body()
                loading.postValue(false)
                if (responseModel != null) {
                    // Subcategories are narrowed only when a latitude is given; otherwise
                    // categories pass through whole.
                    if (lat !=  null) {
                        responseModel.categories.forEachIndexed { index, categories ->
                            categories.sub_categories?.let { listOfSubCategories ->
                                //selecting all the subcategories whose id lies within the response sub_categories_ids
                                //we won't create a new list and point it toward selectedSubCategories, instead we will clear
                                //the old list of subcategories and post the selected sub categories there
                                val selectedSubCategories = listOfSubCategories.filter {
                                    // Keeps subcategories whose id is in sub_categories_ids: with
                                    // ids [3, 7] and subcategories 3, 5, 7, only 3 and 7 remain. A
                                    // null id list throws here.
                                    responseModel.sub_categories_ids!!.contains(it.id)
                                }
                                // Refilled in place, so the category keeps the same list object.
                                categories.sub_categories?.clear()
                                categories.sub_categories?.addAll(selectedSubCategories)
                            }
                        }
                    }
                    tempCategoriesList.addAll(responseModel.categories)
                }
                // Posted even with a null body, leaving observers an empty list.
                resultCategoriesList.postValue(tempCategoriesList)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }

        }
    }

    /**
     * methods to get details of  single user business account
     */

    fun getMyBusinessAccount() {
        loading.postValue(true)
        viewModelScope.launch {
            val user = AppDelegate.getUserManager().user
            val response = RetailLocatorRepo.getBusinessAccountOnDetail(user.id, true)
            // No error message is posted on failure; only loading is cleared.
            if (response!!.isSuccessful) {
                val responseModel = response.body()
                loading.postValue(false)
                responseModel?.let {
                    businessMyAccount.postValue(it)
                }
            } else {
                loading.postValue(false)
            }
        }
    }



}
