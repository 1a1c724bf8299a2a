/*
 * Uploads one local file for the view model's current step, and is meant to run off the main
 * thread because it blocks while it waits. It builds a storage key from the step id, the main user
 * id and the file name, then asks the server for an upload URL through a Volley request. It waits
 * up to 60 seconds for that URL and passes the file to AWSImageManager.UploadObject. Any failure
 * goes to an UploadErrorListener as a VolleyError.
 */
package com.obvomex.ObvoMex.ecourse.viewmodels

import com.android.volley.VolleyError
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest
import com.obvomex.ObvoMex.utils.AWSImageManager
import com.obvomex.ObvoMex.utils.AppUtils

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class UploadFileRunnable(
    private val viewModel: AssignmentVM,
    private val fileName: String?,
    private val contentType: String?,
    private val filePath: String?
) : Runnable {
    override fun run() {
        // postValue is used because run blocks on a future, which keeps it off the main thread.
        viewModel.loading.postValue(true)
        val queue = Volley.newRequestQueue(
            AppDelegate.getAppContext().applicationContext,
            AppUtils.getHurlStackObject(AppDelegate.getAppContext().applicationContext, 0) as BaseHttpStack
        )
        // For example, step id 7, user id 42 and file "a.pdf" give "assignment/7/42/a.pdf". This
        // runs before the try, so a null step throws out of run.
        val key = "assignment/" + viewModel.step!!.id + '/' + AppSession.getInstance()
            .mainUser.id + '/' + fileName
        val s3KeyBuilder = RequestBuilder.getS3KeyBuilder()
        s3KeyBuilder.setContentType(contentType)
        s3KeyBuilder.setAcl("public-read")
        s3KeyBuilder.setKey(key)
        s3KeyBuilder.setHeaderParameter(
            "X-Afty-Community",
            Constants.DEFAULT_COMMUNITY_ID
        )
        s3KeyBuilder.setCloudFlareFlag()
        // The same future is both the success listener and the error listener, so get() either
        // returns the response body or throws.
        val s3KeyFuture = RequestFuture.newFuture<String>()
        val s3KeyRequest = S3KeyRequest.createS3KeyRequest(s3KeyBuilder, s3KeyFuture, s3KeyFuture)
        val errorListener = UploadErrorListener(this)
        queue.add(s3KeyRequest)
        try {
            // A timeout or a request error throws here and is reported by the outer catch.
            val s3KeyResponse = s3KeyFuture[60L, TimeUnit.SECONDS]
            val requestKey = s3KeyResponse.substringBefore('?')
            try {
                AWSImageManager.UploadObject(
                    s3KeyResponse,
                    contentType,
                    "public-read",
                    File(filePath!!),
                    UploadCopyListener(this, requestKey)
                )
            } catch (e: IOException) {
                // Only IOException is caught here; other failures from the upload reach the outer
                // catch.
                errorListener.onErrorResponse(VolleyError(e))
            }
        } catch (e: Exception) {
            errorListener.onErrorResponse(VolleyError(e))
        } finally {
            queue.stop()
            // The finally block deletes the local file after both success and failure.
            val file = File(filePath!!)
            if (file.exists())
                file.delete()
        }
    }
}
