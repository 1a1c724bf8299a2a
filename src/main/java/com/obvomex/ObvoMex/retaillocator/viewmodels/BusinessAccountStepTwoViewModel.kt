/*
 * Holds the state for a business account step: it loads categories, adds or edits a category,
 * updates the account and deletes a category, each through RetailLocatorRepo inside
 * viewModelScope. Results reach the UI only through the LiveData fields. Every call sets loading
 * to true first and back to false on both the success and the failure branch. A failure posts a
 * fixed "Server Error" message. The three account calls read businessAccount's business_account
 * id, so businessAccount must be set before any of them runs.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.retaillocator.model.AddCategoriesRequestModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import kotlinx.coroutines.launch

class BusinessAccountStepTwoViewModel : ViewModel() {

    var selectedPlan: PackageListPojo.PackagePlans? = null
    var businessAccount: BusinessAccountSubmit? = null
    /**
     * Read once when the ViewModel is created; every getCategories call sends this same value.
     */
    val token = ObvoMexOAuthManager.getAccessToken().accessToken
    var businessAccountUpdated = MutableLiveData<BusinessAccountSubmit>()
    var businessAccountSubmitted = MutableLiveData<BusinessAccountSubmit>()
    var resultCategoriesList = MutableLiveData<List<CategoriesModel.Categories>>()
    /**
     * resultCategoriesList is posted this same mutable instance, not a copy.
     */
    var tempCategoriesList = mutableListOf<CategoriesModel.Categories>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val categoryDeleted = MutableLiveData<Boolean>()


    fun getCategories() {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getCategories(token)
            if (response!!.isSuccessful) {
                val categoryModel = response.body()
                loading.postValue(false)
                // With a null body the list keeps its earlier contents and is posted again; on a
                // first call that is an empty list.
                if (categoryModel != null) {
                    // Replaces the contents of the list kept across calls with this call's
                    // categories.
                    tempCategoriesList.clear()
                    tempCategoriesList.addAll(categoryModel.categories)
                }
                resultCategoriesList.postValue(tempCategoriesList)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun addEditCategory(category: AddCategoriesRequestModel) {

        loading.postValue(true)
        viewModelScope.launch {
            // The non-null assertion throws inside the coroutine if businessAccount or its
            // business_account id is null.
            val response = RetailLocatorRepo.submitCategory(businessAccount?.business_account?.id!!, category)
            if (response!!.isSuccessful) {
                val businessAccountSubmit = response.body()
                loading.postValue(false)
                // The body is posted as returned, so observers can receive null.
                businessAccountUpdated.postValue(businessAccountSubmit)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }

    }

    fun updateBusinessAccount(businessAccountSubmit: BusinessAccountSubmit) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.updateBusinessAccountStep2(businessAccountSubmit, businessAccount?.business_account?.id!!)
            if (response!!.isSuccessful) {
                loading.postValue(false)
                businessAccountSubmitted.postValue(response.body())
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun deleteCategory(categoryId: Int) {
        viewModelScope.launch {
            // Unlike the other calls, loading is posted from inside the coroutine rather than
            // before launch.
            loading.postValue(true)
            val response =
                RetailLocatorRepo.deleteCategory(businessAccount?.business_account?.id!!, categoryId)
            if (response!!.isSuccessful) {
                loading.postValue(false)
                // Only true is ever posted, and the value carries no category id.
                categoryDeleted.postValue(true)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

}
