/*
 * Uploads a local file to S3 storage and submits business account updates, reporting every outcome
 * through LiveData for the UI to observe. uploadFileOnAws runs a Volley S3 key request on a
 * background thread, uses the returned string as the upload target, then streams the file while
 * posting progress percentages and finally the public URL. updateBusinessAccount sends new data to
 * RetailLocatorRepo in viewModelScope. Failures on either path clear loading and post a message to
 * errorMessage. businessAccount must be set before either call, since both read its id.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.nostra13.universalimageloader.utils.IoUtils
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.DealsModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import com.obvomex.ObvoMex.utils.AWSImageManager
import com.obvomex.ObvoMex.utils.AppUtils
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class BusinessAccountStepFourViewModel : ViewModel() {
    /**
     * Access token read once when the view model is created; nothing here refreshes it later.
     */
    val token: String
    var businessAccount: BusinessAccountSubmit? = null
    var selectedPlan : PackageListPojo.PackagePlans? = null
    /**
     * Last URL posted to uploadedURL; it is an empty string after a call with no file.
     */
    var tempUploadedURL: String? = null
    var uploadFilePosition: Int = 0
    var businessAccountSubmitted = MutableLiveData<BusinessAccountSubmit>()
    var businessDeals = ArrayList<DealsModel>()
    var businessEvents = ArrayList<EventModel>()
    val uploadedURL = MutableLiveData<String>()
    val uploadProgress = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    init {
        val token: OAuthAccessToken = ObvoMexOAuthManager.getAccessToken()
        this.token = token.accessToken
    }

    /**
     * Stores the file under the key "<account id>/<fileName>". For example, id 42 and "cover.jpg"
     * give "42/cover.jpg".
     */
    fun uploadFileOnAws(absFilePath: String?, fileName: String?, mimeType: String?) {
        // With no file there is nothing to upload, but posting an empty URL still notifies
        // observers so the flow can go on.
        if (absFilePath.isNullOrEmpty()) {
            tempUploadedURL = ""
            uploadedURL.postValue(tempUploadedURL)
            return
        } else {
            // Runs on a plain thread because the future below blocks for up to 60 seconds, so
            // results are sent with postValue.
            Thread {
                val queue = Volley.newRequestQueue(
                    AppDelegate.getAppContext().applicationContext,
                    AppUtils.getHurlStackObject(AppDelegate.getAppContext().applicationContext, 0)
                )
                val keyName = "${businessAccount?.business_account?.id!!}/$fileName"
                val requestBuilder: RequestBuilder.S3KeyBuilder = RequestBuilder.getS3KeyBuilder()
                requestBuilder.setContentType(mimeType) //content-type
                requestBuilder.setAcl("public-read")
                requestBuilder.setKey(keyName)
                requestBuilder.setHeaderParameter(
                    "X-Afty-Community",
                    Constants.DEFAULT_COMMUNITY_ID
                )
                requestBuilder.setCloudFlareFlag()
                val future: RequestFuture<String> = RequestFuture.newFuture()
                val s3KeyRequest: S3KeyRequest = S3KeyRequest.createS3KeyRequest(
                    requestBuilder, future, future
                )
                // Shared by both catch blocks. The default text keeps errorMsg non-empty unless
                // the server returns an empty body.
                val error_listener =
                    Response.ErrorListener { error ->
                        var errorMsg = "Default Error Msg."
                        if (error?.networkResponse != null && error.networkResponse.data != null) {
                            errorMsg = String(error.networkResponse.data)
                        }
                        if (!TextUtils.isEmpty(errorMsg)) {
                            loading.postValue(false)
                            errorMessage.postValue(errorMsg)
                        }
                    }
                queue.add(s3KeyRequest)
                try {
                    try {
                        // Blocks until the key request completes. A timeout or a failed request
                        // throws and lands in the outer catch.
                        val contentLengthReceivedFromS3 = future[60L, TimeUnit.SECONDS]
                        // The query string is cut off to form the stored URL. For example,
                        // "a/b.jpg?x=1" becomes "a/b.jpg".
                        val finalUrl = contentLengthReceivedFromS3.substringBefore('?')
                        try {
                            AWSImageManager.UploadObject(
                                contentLengthReceivedFromS3,
                                mimeType,
                                "public-read",
                                File(absFilePath),
                                object : IoUtils.CopyListener {
                                    override fun onBytesCopied(
                                        current: Int,
                                        total: Int
                                    ): Boolean {
                                        // Completion is detected by the copied bytes reaching the
                                        // total, not by UploadObject returning.
                                        if (current >= total) {
                                            tempUploadedURL = finalUrl
                                            Log.i("TAG", finalUrl);
                                            uploadedURL.postValue(tempUploadedURL)
                                        } else {
                                            // Multiplying as Long avoids Int overflow for files
                                            // above about 21 MB. For example, 50 of 200 bytes
                                            // gives 25.
                                            uploadProgress.postValue(
                                                (current.toLong() * 100 / total).toInt()
                                            )
                                        }
                                        // Returning true lets the copy continue.
                                        return true
                                    }
                                })
                        } catch (exception: IOException) {
                            error_listener.onErrorResponse(VolleyError(exception))
                        }
                    } catch (exception: Exception) {
                        error_listener.onErrorResponse(VolleyError(exception))
                    }
                } finally {
                    // The local file is deleted after both success and failure, so callers must
                    // not rely on it afterwards. Stopping the queue releases the queue created for
                    // this call.
                    File(absFilePath).run {
                        if (this.exists()) this.delete()
                    }
                    queue.stop()
                }
            }.start()
        }
    }

    /**
     * The path id comes from the stored businessAccount, not from the argument, so businessAccount
     * must be set first.
     */
    fun updateBusinessAccount(businessAccountSubmit:BusinessAccountSubmit){
        loading.postValue(true)
        viewModelScope.launch{
            val id = businessAccount?.business_account?.id.toString()
            val response = RetailLocatorRepo.updateBusinessAccount(businessAccountSubmit,id)
            // Both branches clear loading. On success the response body goes to
            // businessAccountSubmitted.
            if (response!!.isSuccessful){
                val business = response.body()
                loading.postValue(false)
                businessAccountSubmitted.postValue(business)

            }else{
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }


}
