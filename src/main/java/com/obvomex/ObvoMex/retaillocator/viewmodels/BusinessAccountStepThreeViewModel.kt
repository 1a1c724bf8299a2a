/*
 * Backs one step of a business-account setup flow with three independent jobs: loading an
 * amenities list, uploading a local file to storage, and saving changes to the business account.
 * Results go to observers only through LiveData. All three jobs share `loading` and
 * `errorMessage`, so observers cannot tell which job a message came from. `businessAccount` must
 * be set before an upload or an update, because its id builds the storage key and the update
 * request. An upload first fetches a signed URL with Volley on a plain background thread, then
 * streams the file and posts progress and finally the public URL.
 */
package com.obvomex.ObvoMex.retaillocator.viewmodels

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.nostra13.universalimageloader.utils.IoUtils
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.ObvoMexOAuthManager
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.repositories.RetailLocatorRepo
import com.obvomex.ObvoMex.utils.AWSImageManager
import com.obvomex.ObvoMex.utils.AppUtils
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class BusinessAccountStepThreeViewModel : ViewModel() {
    /**
     * Read once when the view model is created, so `getAmenities` keeps using this value for the
     * view model's whole lifetime.
     */
    val token: String = ObvoMexOAuthManager.getAccessToken().accessToken
    var businessAccountSubmitted: MutableLiveData<BusinessAccountSubmit> = MutableLiveData()
    var resultAmenitiesList: MutableLiveData<MutableList<AmenitiesModel.Amenities>> =
        MutableLiveData()
    /**
     * Backing list for `resultAmenitiesList`; `getAmenities` appends to it and posts this same
     * instance rather than a new list.
     */
    var tempResultAmenitiesList: MutableList<AmenitiesModel.Amenities> = mutableListOf()
    var businessAccount: BusinessAccountSubmit? = null
    var uploadFilePosition = 0
    val uploadedURL: MutableLiveData<String> = MutableLiveData<String>()
    val uploadProgress: MutableLiveData<Int> = MutableLiveData<Int>()
    var selectedPlan: PackageListPojo.PackagePlans? = null
    var tempUploadedURL: String? = null
    val errorMessage: MutableLiveData<String> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()

    fun getAmenities() {
        viewModelScope.launch {
            loading.postValue(true)
            val response = RetailLocatorRepo.getAmenities(token)
            if (response!!.isSuccessful) {
                val model: AmenitiesModel? = response.body()
                loading.postValue(false)
                model?.let {
                    // A placeholder with id 0 is put at index 0 so that the first entry shown is
                    // the prompt and not a real amenity.
                    it.amenities.add(0, AmenitiesModel.Amenities(0, "Select", ""))
                    tempResultAmenitiesList.addAll(it.amenities)
                }
                // Posted even when the body is null, in which case observers receive the list
                // unchanged.
                resultAmenitiesList.postValue(tempResultAmenitiesList)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error")
            }
        }
    }

    fun uploadFileOnAws(filePath: String?, fileName: String?, mimeType: String?) {

        // With no path, an empty URL is posted at once and no network work is done.
        if (filePath.isNullOrEmpty()) {
            tempUploadedURL = ""
            uploadedURL.postValue(tempUploadedURL)
            return
        }
        // The thread blocks on `future.get`, so the work runs on its own thread; a fresh request
        // queue is built for each upload and stopped in `finally`.
        Thread {
            val queue = Volley.newRequestQueue(
                AppDelegate.getAppContext().getApplicationContext(),
                AppUtils.getHurlStackObject(
                    AppDelegate.getAppContext().getApplicationContext(),
                    0
                ) as BaseHttpStack?
            )
            // The key is the account id, a slash, then the file name: account 42 and `photo.jpg`
            // give `42/photo.jpg`. The `!!` requires `businessAccount` and its id to be set.
            val databaseKey = "${businessAccount?.business_account?.id!!}/$fileName"

            val s3KeyRequestBuilder = RequestBuilder.getS3KeyBuilder()
            s3KeyRequestBuilder.contentType = mimeType
            s3KeyRequestBuilder.acl = "public-read"
            s3KeyRequestBuilder.setKey(databaseKey)
            s3KeyRequestBuilder.setHeaderParameter(
                "X-Afty-Community",
                Constants.DEFAULT_COMMUNITY_ID
            )
            s3KeyRequestBuilder.setCloudFlareFlag()

            // One future serves as both the success and the error listener
            val requestSuccessFuture =
                RequestFuture.newFuture<String>()
            val request = S3KeyRequest.createS3KeyRequest(
                s3KeyRequestBuilder,
                requestSuccessFuture,
                requestSuccessFuture
            )
            queue.add(request)

            // Shared by both failure paths below; it reports the server's response body as text
            // when one exists, otherwise a default message.
            val onErrorListener = Response.ErrorListener { error ->
                var errMsg = "Default Error Msg."
                if (error?.networkResponse?.data != null) {
                    errMsg = error.networkResponse.data.toString(charset("UTF-8"))
                }
                if (!TextUtils.isEmpty(errMsg)) {
                    loading.postValue(false)
                    errorMessage.postValue(errMsg)
                }

            }
            try {
                // Waits up to 60 seconds for the signed URL. A timeout or request failure throws
                // into the outer catch, which prefers the VolleyError carried as the cause.
                val s = requestSuccessFuture.get(60, TimeUnit.SECONDS)
                val cloudFlareUrl = s.substringBefore("?")
                try {
                    AWSImageManager.UploadObject(
                        s,
                        mimeType,
                        "public-read",
                        File(filePath),
                        object : IoUtils.CopyListener {
                            // `i` counts bytes copied out of `i1` in total. Progress is a whole
                            // percent, so 250 of 1000 posts 25, and reaching the total posts the
                            // URL instead. Returning true lets the copy go on.
                            override fun onBytesCopied(i: Int, i1: Int): Boolean {
                                if (i >= i1) {
                                    tempUploadedURL = cloudFlareUrl
                                    Log.i("TAG", cloudFlareUrl)
                                    uploadedURL.postValue(tempUploadedURL)
                                } else {
                                    uploadProgress.postValue(i * 100 / i1)
                                }
                                return true
                            }
                        })
                } catch (io: IOException) {
                    onErrorListener.onErrorResponse(VolleyError(io))
                }

            } catch (e: Exception) {
                onErrorListener.onErrorResponse((e.cause as? VolleyError) ?: VolleyError(e))
            } finally {
                // The local file is deleted whether the upload succeeded or failed, so callers
                // must not need it afterwards.
                val delFile = File(filePath)
                if (delFile.exists()) delFile.delete()
                queue.stop()
            }
        }.start()
    }

    /**
     * `loading` is posted before the coroutine starts. The account id comes from the stored
     * `businessAccount`, not from the argument.
     */
    fun updateBusinessAccount(businessAccountSubmit: BusinessAccountSubmit) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = RetailLocatorRepo.updateBusinessAccount(
                businessAccountSubmit,
                businessAccount?.business_account?.id.toString()
            )
            // `!!` assumes the repository always returns a response; any non-success status is
            // reported only as a generic message.
            if (response!!.isSuccessful) {
                val businessTemp: BusinessAccountSubmit? = response.body()
                loading.postValue(false)
                businessAccountSubmitted.postValue(businessTemp)
            } else {
                loading.postValue(false)
                errorMessage.postValue("Server Error");

            }
        }
    }
}
