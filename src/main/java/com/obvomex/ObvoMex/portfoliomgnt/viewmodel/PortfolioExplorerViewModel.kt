/*
 * Backs the portfolio explorer screen. getPortfoliosOnDeck loads one page of explorer posts from
 * PortfolioRepo at a time, reorders each page so that authors alternate, and publishes only that
 * page through resultPortfolioList, while tempAllPortfolios keeps every page loaded so far. The
 * star, unstar, seen and group-detail calls each run in their own coroutine, and every failed
 * response is reported through errorMessage.
 */
package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.api.model.response.Group
import com.obvomex.ObvoMex.ecourse.repositories.PortfolioRepo
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts.PortfolioPost
import com.obvomex.ObvoMex.utils.TammAnalyticsManager
import kotlinx.coroutines.launch

class PortfolioExplorerViewModel : ViewModel() {

    var loadingRecyclerLoading: Boolean = false
    val resultPortfolioList = MutableLiveData<List<PortfolioPost>>()
    /**
     * Page to request next. It is replaced by the response's next_page, and -1 stops any further
     * fetch.
     */
    var pageNo: Int = 1
    val tempAllPortfolios = mutableListOf<PortfolioPost>()
    val tempLatestPortfolios = mutableListOf<PortfolioPost>()
    /**
     * Set while a page request is in flight, so that repeated calls, for example from scrolling,
     * do not start overlapping fetches.
     */
    var isApiCalled = false
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val group = MutableLiveData<Group>()

    fun getPortfoliosOnDeck(unseenPortfolios: String?) {
        // Returns without posting to loading, so the running fetch alone decides when the spinner
        // turns off.
        if (isApiCalled)
            return
        this.loading.postValue(true)
        if (pageNo != -1) {
            // Cleared before each fetch, so resultPortfolioList carries only the newest page while
            // tempAllPortfolios keeps adding to the pages already loaded.
            tempLatestPortfolios.clear()
            viewModelScope.launch {
                isApiCalled = true
                val user = AppDelegate.getUserManager().user!!
                val response = PortfolioRepo.getPFExplorerPortfolios(
                    user._id,
                    pageNo, unseenPortfolios
                )!!
                if (response.isSuccessful) {
                    val body = response.body()
                    this@PortfolioExplorerViewModel.loading.postValue(false)
                    body?.also {
                        this@PortfolioExplorerViewModel.pageNo = it.next_page
                        val shuffledList = shuffleList(it.portfolioPosts)
                        tempAllPortfolios.addAll(shuffledList)
                        tempLatestPortfolios.addAll(shuffledList)
                    }
                    // Posted even when the body is null. In that case the cleared list is empty
                    // and pageNo stays the same.
                    resultPortfolioList.postValue(tempLatestPortfolios)
                    isApiCalled = false
                } else {
                    isApiCalled = false
                    this@PortfolioExplorerViewModel.loading.postValue(false)
                    errorMessage.postValue("Server Error")
                }
            }
        } else {
            this.loading.postValue(false)
        }
    }

    // Interleaves the posts round-robin by user so that consecutive entries come from different users
    private fun shuffleList(allPortfolios: List<PortfolioPost>?): List<PortfolioPost> {
        val shuffledList = mutableListOf<PortfolioPost>()
        // Posts whose user or user id is null all fall into a single null-keyed group.
        val groupedByUserMap: Map<String?, List<PortfolioPost>>? = allPortfolios.orEmpty().groupBy {
            it.user?.id
        }
        val maxSize = groupedByUserMap!!.values.maxByOrNull {
            it.size
        }?.size ?: 0
        // groupBy keeps the order in which users first appear. For example, A=[a1,a2,a3] and
        // B=[b1] give maxSize 3 and the order a1, b1, a2, a3.
        for (index in 0 until maxSize) {
            groupedByUserMap.values.forEach {
                if (index < it.size) {
                    shuffledList.add(it[index])
                }
            }
        }
        return shuffledList
    }

    fun starPortfolio(pfId: Int?) {
        viewModelScope.launch {
            val response = PortfolioRepo.starPortfolio(pfId!!, true)!!
            if (response.isSuccessful) {
                response.body()
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun seenPortfolio(pfId: Int?) {
        viewModelScope.launch {
            // Runs in a separate coroutine, so the analytics call does not wait for the seen
            // request, and the seen request does not wait for it.
            TammAnalyticsManager.callPortfolioInteraction(pfId.toString())
        }
        viewModelScope.launch {
            val user = AppDelegate.getUserManager().user!!
            val response = PortfolioRepo.setPFExplorerPortfolioSeen(
                user._id,
                pfId!!
            )!!
            if (response.isSuccessful) {
                response.body()
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun unStarPortfolio(pfId: Int?) {
        viewModelScope.launch {
            val response = PortfolioRepo.unStarPortfolio(pfId!!)!!
            if (response.isSuccessful) {
                response.body()
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun getGroupDetails(gId: String?) {
        viewModelScope.launch {
            val response = PortfolioRepo.getGroupDetails(gId)!!
            if (response.isSuccessful) {
                // May post null when the successful response has no body.
                group.postValue(response.body())
            } else {
                errorMessage.postValue("Server Error")
            }
        }
    }
}
