/*
 * Holds the donation state shared by the fragments of one activity and wraps the Google Pay
 * client. Only donationamount is backed by SavedStateHandle, so it outlives process death while
 * the other LiveData fields start empty in a new instance. Building the view model starts an
 * asynchronous readiness check whose true or false result is published in canUseGooglePay.
 * getLoadPaymentDataTask turns an amount in cents into a payment request and returns the client's
 * task.
 */
package com.obvomex.ObvoMex.donation

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.obvomex.ObvoMex.ObvoMexAppDelegate
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
import com.obvomex.ObvoMex.donation.model.CardInfo
import com.obvomex.ObvoMex.donation.model.UserInfo

class DonationViewModel(state: SavedStateHandle) : ViewModel(){

    var newsFeedItem = MutableLiveData<NewsFeedItem>()
    /**
     * Stored under the key "donationamount" in the saved state, so a restored process gets back
     * the last amount set.
     */
    var donationamount = state.getLiveData<String>("donationamount")
    var donationMetadata = MutableLiveData<String>()
    var donationlistselectedindex = MutableLiveData<Int>()
    var enableGooglePay = MutableLiveData<Boolean>()
    var userInfo = MutableLiveData<UserInfo>()
    var cardInfo = MutableLiveData<CardInfo>()

    var fromSummary = false

    private val paymentsClient: PaymentsClient = PaymentsUtil.createPaymentsClient(
            ObvoMexAppDelegate.getInstance())

    private val canUseGooglePayLazy = lazy {
        MutableLiveData<Boolean>().apply {
            fetchCanUseGooglePay()
        }
    }

    // Expose canUseGooglePay LiveData
    val canUseGooglePay: LiveData<Boolean> = canUseGooglePayLazy.value

    private fun fetchCanUseGooglePay() {
        // Asks the payments client whether Google Pay can be used on this device
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest()
        if (isReadyToPayJson == null) {
            canUseGooglePayLazy.value.value = false
        }

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString())
        val task = paymentsClient.isReadyToPay(request)
        // Until this listener runs, canUseGooglePay holds no value, so observers get nothing
        // before the answer. An ApiException from the task is logged and published as false.
        task.addOnCompleteListener { completedTask ->
            try {
                canUseGooglePayLazy.value.value = completedTask.getResult(ApiException::class.java)
            } catch (exception: ApiException) {
                Log.w("isReadyToPay failed", exception)
                canUseGooglePayLazy.value.value = false
            }
        }
    }

    /**
     * priceCents goes unchanged to PaymentsUtil.getPaymentDataRequest. The returned task is not
     * run here; the caller decides how to resolve it.
     */
    fun getLoadPaymentDataTask(priceCents: Long): Task<PaymentData> {
        Log.d("GooglePlayEnable"," Price request "+priceCents)
        val paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(priceCents)
        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
        Log.d("GooglePlayEnable"," paymentdatarequest "+paymentDataRequestJson)
        Log.d("GooglePlayEnable"," request "+request)
        return paymentsClient.loadPaymentData(request)
    }
}
