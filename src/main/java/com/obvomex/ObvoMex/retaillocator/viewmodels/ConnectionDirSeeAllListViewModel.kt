/*
 * Holds screen state for editing or deleting a review and for loading one event's detail, all
 * through RetailLocatorRepo. Each public call posts loading true, runs the repo call in a
 * viewModelScope coroutine, then posts loading false along with either a result or "Server Error".
 * Edit and delete report their outcome through isBusinessReload, while event loading fills
 * eventSelected.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import kotlinx.coroutines.launch

class ConnectionDirSeeAllListViewModel : ViewModel() {
    var eventSelected = MutableLiveData<EventModel>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    /**
     * Posted true after a successful edit or delete and false after a failed one.
     */
    val isBusinessReload = MutableLiveData<Boolean>()
    fun editReview(id: Int, reviewObject: ReviewRequest) {
        // Posted before the coroutine starts, so the flag is already set while the request is in
        // flight.
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.updateReview(id, reviewObject)
            if (response!!.isSuccessful) {
                loading.postValue(false)
                isBusinessReload.postValue(true)
            } else {
                // On failure the reload flag goes false before the error text is posted.
                isBusinessReload.postValue(false)
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun deleteReview(id: Int) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.deleteReview(id)
            if (response!!.isSuccessful) {
                loading.postValue(false)
                isBusinessReload.postValue(true)
            } else {
                isBusinessReload.postValue(false)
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
                // The body can be null on a successful response.
                val eventModel: EventModel? = response.body()
                loading.postValue(false)
                // With a null body only loading is cleared and eventSelected keeps its previous
                // value.
                eventModel?.let {
                    eventSelected.postValue(it)
                }
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }
}
