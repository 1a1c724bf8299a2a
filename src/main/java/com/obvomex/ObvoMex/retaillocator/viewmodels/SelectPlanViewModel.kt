/*
 * Loads the purchasable plans for a plan picker. getPlanList uses the access token read when the
 * ViewModel is built, optionally puts a free plan made from client settings at the front, and
 * posts the combined list to resultPlanList. A failed response posts "Server Error" instead.
 * selectedPlanPosition and businessAccount hold the user's choice for later steps.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import kotlinx.coroutines.launch

class SelectPlanViewModel : ViewModel() {
    /**
     * Read once at construction, and every getPlanList call reuses this value.
     */
    val token: String = ObvoMexOAuthManager.getAccessToken().accessToken
    val resultPlanList = MutableLiveData<List<PackageListPojo.PackagePlans>>()
    /**
     * getPlanList appends to this list and posts this same list instance.
     */
    val tempResultPlanList = mutableListOf<PackageListPojo.PackagePlans>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val tempList = mutableListOf<PackageListPojo.PackagePlans>()
    /**
     * Starts at -1 before any plan is chosen.
     */
    var selectedPlanPosition = -1
    var businessAccount: BusinessAccountSubmit? = null
    fun getPlanList() {
        viewModelScope.launch {
            loading.postValue(true)
            val response = RetailLocatorRepo.getPackagePlans(token)
            if (response!!.isSuccessful) {
                val packageListPojo: PackageListPojo? = response.body()
                loading.postValue(false)
                // A free plan from the client settings is listed ahead of the paid plans
                if (AppSession.getInstance().obvoMexClient.retail_locator_setting.enable_free_plan) {
                    // The free plan has id 0 and zero monthly and annual amounts, and both
                    // shortDesc and description come from free_plan_description.
                    val freePlan = PackageListPojo.PackagePlans(
                        0, "Free", AppSession.getInstance().obvoMexClient.retail_locator_setting.free_plan_title,
                        true,
                        0.0,
                        annuallyEnabled = true,
                        annuallyAmount = 0.0,
                        shortDesc = AppSession.getInstance().obvoMexClient.retail_locator_setting.free_plan_description,
                        description = AppSession.getInstance().obvoMexClient.retail_locator_setting.free_plan_description,
                        planBenefits = AppSession.getInstance().obvoMexClient.retail_locator_setting.free_plan_benefits
                    )
                    tempResultPlanList.add(freePlan)
                }
                // If the server returns 3 plans with the free plan enabled, the result has 4
                // entries with the free plan at index 0. A null body leaves only the free plan, if
                // enabled.
                packageListPojo?.let { tempResultPlanList.addAll(it.package_plans) }
                resultPlanList.postValue(tempResultPlanList)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }
}
