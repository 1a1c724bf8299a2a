package com.obvomex.ObvoMex.ecourse.viewmodels

import com.android.volley.Response
import com.android.volley.VolleyError
import com.obvomex.ObvoMex.utils.logs.L

/**
 * Failure of an assignment upload (the upload URL request or the upload itself): logged.
 */
internal class UploadErrorListener(private val runnable: UploadFileRunnable) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        L.e("UploadFileRunnable", error)
    }
}
