/*
 * Sends category delete and add/edit requests for one business account to RetailLocatorRepo in
 * viewModelScope coroutines. Progress goes to loading, failures to errorMessage, and results to
 * categoryDeleted or businessAccountSubmitted. businessAccount must be set before either call,
 * because its business_account id is force-unwrapped.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvomex.ObvoMex.retaillocator.model.AddCategoriesRequestModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import kotlinx.coroutines.launch

class BusinessCategoryListViewModel : ViewModel() {
    var categoriesList : CategoriesModel ?= null
    var businessAccount : BusinessAccountSubmit ?= null
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val categoryDeleted = MutableLiveData<Boolean>()
    var businessAccountSubmitted = MutableLiveData<BusinessAccountSubmit>()

    /**
     * On success only categoryDeleted is posted, so observers must refresh or edit their own list;
     * categoriesList is not changed here.
     */
    fun deleteCategory(categoryId: Int){
        viewModelScope.launch {
            loading.postValue(true)
            val response = RetailLocatorRepo.deleteCategory(
                businessAccount?.business_account?.id!!,
                categoryId
            )
            // A null response throws a NullPointerException, while a non-successful one clears
            // loading and posts the generic "Server Error" text.
            if(response!!.isSuccessful){
                loading.postValue(false)
                categoryDeleted.postValue(true)
            }else{
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun addEditCategory(category: AddCategoriesRequestModel){
        // This method posts loading before launching, while deleteCategory posts it inside its
        // coroutine.
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.submitCategory(
                businessAccount?.business_account?.id!!,
                category
            )
            if(response!!.isSuccessful){
                // The body may be null, so observers of businessAccountSubmitted can
                // receive null even on a successful response.
                val businessAccountSubmit = response.body()
                // Both branches clear loading before posting their result.
                loading.postValue(false)
                businessAccountSubmitted.postValue(businessAccountSubmit)
            }else{
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }
}
