package com.obvomex.ObvoMex.ecourse.ui.activity

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a course service call and hands its body to onBody on the main thread, or null when the
 * call failed or answered an error (an error's reason, from its "errors", going to onError
 * first). Retrofit answers on the main thread only on a device, so the answer is posted there.
 */
internal fun <T> Call<T>.whenDone(onError: (String) -> Unit = {}, onBody: (T?) -> Unit) {
    val main = Handler(Looper.getMainLooper())
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = if (response.isSuccessful) response.body() else null
            val reason = runCatching { JSONObject(response.errorBody()!!.string()).getJSONObject("errors").getString("error") }.getOrNull()
            main.post { reason?.let(onError); onBody(body) }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            main.post { onBody(null) }
        }
    })
}
