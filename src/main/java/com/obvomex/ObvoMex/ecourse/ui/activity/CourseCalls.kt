package com.obvomex.ObvoMex.ecourse.ui.activity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a course service call and hands its body to onBody on the main thread, or null when the
 * call failed or answered an error.
 */
internal fun <T> Call<T>.whenDone(onBody: (T?) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) =
            onBody(if (response.isSuccessful) response.body() else null)

        override fun onFailure(call: Call<T>, t: Throwable) = onBody(null)
    })
}
