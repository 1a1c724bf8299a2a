/*
 * Runs as a `Runnable` that asks the backend for an upload URL for the given key, blocks up to 60
 * seconds for it, and uploads the local file there with a public-read ACL. Each run creates its
 * own Volley queue and stops it at the end. Failures at any step go to an `UploadErrorListener`.
 * The local file is deleted in every outcome, so a retry needs a fresh copy.
 */
package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.api.model.request.RequestBuilder
import com.obvomex.ObvoMex.api.model.request.volley.S3KeyRequest
import com.obvomex.ObvoMex.utils.AWSImageManager
import com.obvomex.ObvoMex.utils.AppUtils

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class UploadFileOnAwsTask(val viewModel: EditPortfolioViewModel, private val fileName: String, private val contentType: String, private val isOriginal: Boolean, private val filePath: String) : Runnable {

    override fun run() {
        // The queue belongs only to this run and is stopped in the finally block.
        val requestQueue = Volley.newRequestQueue(
            AppDelegate.getAppContext().applicationContext,
            AppUtils.getHurlStackObject(AppDelegate.getAppContext().applicationContext, 0)
        )

        val awsKey = "$fileName"
        // request for API gateway url
        val builder: RequestBuilder.S3KeyBuilder = RequestBuilder.getS3KeyBuilder()
        builder.setContentType(contentType)
        builder.setAcl("public-read")
        builder.setKey(awsKey)
        builder.setHeaderParameter("X-Afty-Community",Constants.DEFAULT_COMMUNITY_ID)
        builder.setCloudFlareFlag()

        // The future serves as both the success and the error listener, so `get` returns the
        // response or throws with the Volley error wrapped.
        val future_S3: RequestFuture<String> = RequestFuture.newFuture()
        val request = S3KeyRequest.createS3KeyRequest(builder, future_S3, future_S3)
        val uploadErrorListener = UploadErrorListener(this)
        requestQueue.add(request)
        try {
            // This blocks the calling thread. Volley delivers results on the main thread, so
            // calling this from the main thread would never see the result.
            val response = future_S3.get(60, TimeUnit.SECONDS) // set 60 sec time out

            // Keeps only the part of the returned URL before the first '?', dropping its query
            // parameters.
            val placeholder = response.substringBefore('?')

            // Original files get an `UploadCopyListener` that also holds this task. Other files
            // get a plain `CopyListener`.
            val copyListener = if (isOriginal) UploadCopyListener(this, placeholder) else CopyListener(placeholder)

            try {
                AWSImageManager.UploadObject(response, contentType, "public-read", File(filePath), copyListener)
            } catch (e: IOException) {
                // `IOException` from the upload is reported here. Any other exception falls
                // through to the outer catch.
                uploadErrorListener.onErrorResponse(VolleyError(e))
            }
        } catch (e: Exception) {
            uploadErrorListener.onErrorResponse(VolleyError(e))
        } finally {
            val file = File(filePath)
            if (file.exists()) {
                file.delete()
            }
            requestQueue.stop()
        }
    }
}
