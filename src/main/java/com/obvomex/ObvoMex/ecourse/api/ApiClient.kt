/*
 * Builds Retrofit clients for two base URLs that share one Gson instance and one OkHttpClient, and
 * offers an ApiService proxy for each. Nothing is built until apiServiceObvoMex or apiServiceTAMM
 * is first read. That first read then builds its Retrofit, along with the shared client and Gson
 * if they do not exist yet.
 */
package com.obvomex.ObvoMex.ecourse.api

import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private val gson: Gson by lazy {
        Gson()
    }

    private val httpClient: OkHttpClient by lazy {
        // This is a default client with no interceptors or timeouts set. Both Retrofit instances
        // reuse it, so they share its connection pool.
        OkHttpClient.Builder().build()
    }

    private val retrofitObvoMex: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(EndPoints.BASE_URL_OBVOMEX)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
    }
    val apiServiceObvoMex: ApiService by lazy {
        retrofitObvoMex.create(ApiService::class.java)
    }

    private val retrofitTAMM: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(EndPoints.BASE_URL_TAMM)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(httpClient)
            .build()
    }
    /**
     * This is the same ApiService interface as apiServiceObvoMex, sent to the TAMM base URL.
     */
    val apiServiceTAMM: ApiService by lazy {
        retrofitTAMM.create(ApiService::class.java)
    }

}
