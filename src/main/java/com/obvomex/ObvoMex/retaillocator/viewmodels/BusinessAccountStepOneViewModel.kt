/*
 * Sends a business account to the repository for creation or update inside viewModelScope and
 * reports the outcome through LiveData that observers watch. Each call sets loading to true, then
 * clears it on either outcome, posting the response body to businessAccountSubmitted on success or
 * a fixed error text otherwise.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo

import kotlinx.coroutines.launch

import retrofit2.Response

class BusinessAccountStepOneViewModel : ViewModel() {
    /**
     * Only callers set and read this; no method in this class uses it.
     */
    var selectedPlan: PackageListPojo.PackagePlans?=null
    /**
     * updateBusinessAccount takes the id from this field rather than from its parameter, and
     * nothing here assigns it, so callers set it before updating.
     */
    var businessAccount: BusinessAccountSubmit? = null
    var businessAccountSubmitted = MutableLiveData<BusinessAccountSubmit>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    fun submitBusinessAccount(businessAccount: BusinessAccountSubmit) {
        loading.postValue(true)
        viewModelScope.launch {
            val response: Response<BusinessAccountSubmit>? =
                RetailLocatorRepo.submitBusinessAccount(businessAccount)
            if (response!!.isSuccessful) {
                val result = response.body()
                loading.postValue(false)
                // The body can be null for an empty response, and observers then receive null.
                businessAccountSubmitted.postValue(result)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }
    fun updateBusinessAccount(businessAccount1: BusinessAccountSubmit) {
        loading.postValue(true)
        viewModelScope.launch {
            // The id comes from the account currently held by this view model
            val response: Response<BusinessAccountSubmit>? =
                RetailLocatorRepo.updateBusinessAccount(businessAccount1, businessAccount?.business_account?.id.toString() )
            if (response!!.isSuccessful) {
                val result = response.body()
                loading.postValue(false)
                businessAccountSubmitted.postValue(result)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }
}
