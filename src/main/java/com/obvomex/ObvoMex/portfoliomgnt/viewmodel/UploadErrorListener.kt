package com.obvomex.ObvoMex.portfoliomgnt.viewmodel

import com.android.volley.Response
import com.android.volley.VolleyError
import com.obvomex.ObvoMex.utils.logs.L

/**
 * Failure of a portfolio upload: logged; the file then has no stored URL, so its post isn't made.
 */
internal class UploadErrorListener(private val task: UploadFileOnAwsTask) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        L.e("UploadFileOnAwsTask", error)
    }
}
