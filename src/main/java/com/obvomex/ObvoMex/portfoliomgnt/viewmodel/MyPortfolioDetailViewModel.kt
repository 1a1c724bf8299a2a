/*
 * The screen sets selectedPortfolio (with its list position and whether it came from the starred
 * list) before any action. Delete, star and unstar all go through call, which wraps one request in
 * loading and reports the server's message or a fallback text. getGroupDetails posts the fetched
 * Group for opening its discussion. All work runs in viewModelScope, so it is cancelled when the
 * view model is cleared.
 */
package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.obvomex.ObvoMex.api.model.response.Group
import com.obvomex.ObvoMex.ecourse.repositories.PortfolioRepo
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Backs the post detail screen: the post shown and its row in the caller's list, and its delete,
 * star, unstar and discussion calls. Each success is told through its own live data, a failure
 * through errorMessage.
 */
class MyPortfolioDetailViewModel : ViewModel() {

    /**
     * Reading this before the screen sets it throws UninitializedPropertyAccessException, so it
     * must be set before any action.
     */
    lateinit var selectedPortfolio: PortfolioPosts.PortfolioPost
    var selectedPortfolioPosition: Int = 0
    var fromStarred: Boolean = false

    val deleteSuccessMessage = MutableLiveData<String>()
    val starredSuccessMessage = MutableLiveData<String>()
    val unStarredSuccessMessage = MutableLiveData<String>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val group = MutableLiveData<Group>()

    fun deletePortfolio() = call(deleteSuccessMessage, "Deleted successfully") {
        PortfolioRepo.deletePortfolio(selectedPortfolio.id)
    }

    fun starPortfolio() = call(starredSuccessMessage, "Starred") {
        // A null id throws inside the request lambda; call catches that and reports "Server
        // Error".
        PortfolioRepo.starPortfolio(selectedPortfolio.id!!, false)
    }

    fun unStarPortfolio() = call(unStarredSuccessMessage, "Unstarred") {
        PortfolioRepo.unStarPortfolio(selectedPortfolio.id!!)
    }

    fun getGroupDetails(groupUuid: String?) {
        viewModelScope.launch {
            loading.postValue(true)
            val response = try {
                PortfolioRepo.getGroupDetails(groupUuid)
            } catch (e: Exception) {
                null
            }
            loading.postValue(false)
            val body = response?.body()
            // Success needs both a successful status and a body; a null body is reported as an
            // error.
            if (response != null && response.isSuccessful && body != null) group.postValue(body)
            else errorMessage.postValue("Server Error")
        }
    }

    /** Runs the request; tells success with the answer's "message" (else the given text). */
    private fun call(success: MutableLiveData<String>, done: String, request: suspend () -> Response<JsonObject>?) {
        viewModelScope.launch {
            loading.postValue(true)
            val response = try {
                request()
            } catch (e: Exception) {
                null
            }
            loading.postValue(false)
            if (response != null && response.isSuccessful) {
                // An answer of {"message":"Post starred"} gives "Post starred"; a missing or
                // non-primitive message gives the done text.
                success.postValue(response.body()?.get("message")?.takeIf { it.isJsonPrimitive }?.asString ?: done)
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }
}
