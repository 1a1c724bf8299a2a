/*
 * Loads business details, amenities and events for the retail locator and runs review add, edit
 * and delete, publishing every outcome to the UI through LiveData. Each method shows the loading
 * state, launches a coroutine in viewModelScope that calls RetailLocatorRepo, then clears loading
 * and posts a result, a reload flag or "Server Error". Nothing is returned directly: observers
 * receive values asynchronously through postValue. The shared errorMessage and loading fields are
 * used by every method, so overlapping calls can interleave their updates.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo

import kotlinx.coroutines.launch

class ConnectionDirBasicDetailsViewModel : ViewModel() {

    /**
     * Read once when the ViewModel is constructed and reused afterwards; of the shown methods,
     * only getAmenities passes it to the repository.
     */
    val token: String = ObvoMexOAuthManager.getAccessToken().accessToken

    var businessAccountSubmitted: MutableLiveData<BusinessAccountSubmit> = MutableLiveData()

    var businessAccount: BusinessAccountSubmit? = null
    var myBusinessAccount: BusinessAccountSubmit? = null

    // Amenities
    var resultAmenitiesList: MutableLiveData<List<AmenitiesModel.Amenities>> = MutableLiveData()
    /**
     * Replaced with a fresh list on each response with a body, and it is the same list that
     * resultAmenitiesList publishes.
     */
    var tempResultAmenitiesList: MutableList<AmenitiesModel.Amenities> = mutableListOf()

     var businessAccountSelected: MutableLiveData<BusinessAccountSubmit> = MutableLiveData()
     var eventSelected: MutableLiveData<EventModel> = MutableLiveData()


    val errorMessage: MutableLiveData<String> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val isBusinessReload: MutableLiveData<Boolean> = MutableLiveData()


    /**
     * Unlike the other methods, this one posts loading from inside the coroutine rather than
     * before launching it.
     */
    fun getAmenities() {
        viewModelScope.launch {
            loading.postValue(true)

            val responseAmenities = RetailLocatorRepo.getAmenities(token)
            if (responseAmenities!!.isSuccessful) {
                val result: AmenitiesModel? = responseAmenities.body()
                loading.postValue(false)
                if(result != null){
                    // placeholder entry shown first in the picker
                    val allAmenities = AmenitiesModel.Amenities(0,"Select","")
                    // Inserts into the response's own list, so a reply with three amenities
                    // becomes four, with the placeholder (id 0) at index 0.
                    result.amenities.add(0, allAmenities)
                    // The copy made here becomes the list that resultAmenitiesList publishes.
                    tempResultAmenitiesList = result.amenities.toMutableList()
                }
                // Also runs when the body is null, in which case the previous list is published
                // again; before any successful load, that list is empty.
                resultAmenitiesList.postValue(tempResultAmenitiesList)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }

        }
    }


    fun getSelectedBusinessAccount(id: Int) {
        loading.postValue(true)
        viewModelScope.launch {

            val businessAccountResponse = RetailLocatorRepo.getBusinessAccountOnDetail(id.toString())
            if (businessAccountResponse!!.isSuccessful) {
                val result = businessAccountResponse.body()
                loading.postValue(false)
                // A null body clears loading but posts nothing, so businessAccountSelected keeps
                // its previous value.
                if(result != null)
                businessAccountSelected.postValue(result)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun addReview(reviewObject: ReviewRequest) {
        loading.postValue(true)
        viewModelScope.launch {

            val businessAccountResponse = RetailLocatorRepo.submitReview(reviewObject)
            if (businessAccountResponse!!.isSuccessful) {
                val result = businessAccountResponse.body()
                loading.postValue(false)

                if(result != null){
                    // Only an explicit success of false counts as a duplicate review. A success of
                    // true or null, or a null body, posts true to isBusinessReload so the screen
                    // reloads.
                    if(result.success != null && !result.success!!) errorMessage.postValue("You have already provided review for this business.")
                    else isBusinessReload.postValue(true)
                }
                else  isBusinessReload.postValue(true)

            } else {
                // Posting false lets observers of isBusinessReload tell a failed request apart
                // from a completed one.
                isBusinessReload.postValue(false)
                loading.postValue(false)

                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * The response body is not read; any successful status is enough to trigger a reload.
     */
    fun editReview(id: Int,reviewObject: ReviewRequest) {
        loading.postValue(true)
        viewModelScope.launch {

            val businessAccountResponse = RetailLocatorRepo.updateReview(id,reviewObject)
            if (businessAccountResponse!!.isSuccessful) {
                loading.postValue(false)
                isBusinessReload.postValue(true)
            } else {
                isBusinessReload.postValue(false)
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * Follows the same outcome pattern as editReview: success posts true to isBusinessReload, and
     * failure posts false along with the error message.
     */
    fun deleteReview(id: Int) {
        loading.postValue(true)
        viewModelScope.launch {

            val businessAccountResponse = RetailLocatorRepo.deleteReview(id)
            if (businessAccountResponse!!.isSuccessful) {
                loading.postValue(false)
                isBusinessReload.postValue(true)
            } else {
                isBusinessReload.postValue(false)
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    /**
     * The id is passed to the repository as an Int, whereas getSelectedBusinessAccount converts
     * its id to a String first.
     */
    fun getSelectedEvent(id: Int) {
        loading.postValue(true)
        viewModelScope.launch {

            val businessAccountResponse = RetailLocatorRepo.getEventDetail(id)
            if (businessAccountResponse!!.isSuccessful) {
                val result = businessAccountResponse.body()
                loading.postValue(false)
                if(result != null)
                    eventSelected.postValue(result)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

}
