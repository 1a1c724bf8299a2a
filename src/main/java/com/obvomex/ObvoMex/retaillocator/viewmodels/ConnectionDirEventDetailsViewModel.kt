/*
 * Fetches one event's details through RetailLocatorRepo inside viewModelScope and reports the
 * result through LiveData: loading turns true before the request and false once it returns, then
 * eventSelected gets the body or errorMessage gets a fixed text.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo

import kotlinx.coroutines.launch

class ConnectionDirEventDetailsViewModel: ViewModel() {

    /**
     * Selected Event
     */
    var event : EventModel? = null




    var myBusinessAccount : BusinessAccountSubmit? = null

    /**
     * access token from the ObvoMexOAuthManager class
     */
    val token = ObvoMexOAuthManager.getAccessToken().accessToken

    var businessAccountSubmitted = MutableLiveData<BusinessAccountSubmit>()

    var eventSelected = MutableLiveData<EventModel>()

    val errorMessage = MutableLiveData<String>()

    val loading  = MutableLiveData<Boolean>()






    /**
     * methods to get details for the selected event on server
     * @id = id of current selected event
     */

    fun getSelectedEvent(id: Int) {
         // postValue lets this run off the main thread; observers get the value later, on the main
         // thread.
         loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.getEventDetail(id)
            if (response!!.isSuccessful) {
                val responseModel = response.body()
                loading.postValue(false)
                // A successful response with a null body leaves eventSelected unchanged, so
                // observers get no update.
                responseModel?.let {
                    eventSelected.postValue(it)
                }
            } else {
                loading.postValue(false)
                // Every unsuccessful status gives the same text, and the status code is not passed
                // on.
                errorMessage.postValue("Server Error")
            }
        }
    }




}
