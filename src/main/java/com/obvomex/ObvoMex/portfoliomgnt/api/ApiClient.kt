/*
 * Lazily builds two Retrofit clients for the same ApiService interface that differ only in base
 * URL and share one OkHttpClient and one Gson instance. Nothing is constructed until
 * apiServiceTAMM or apiServiceObvoMex is first read, and Kotlin's lazy runs each initializer once,
 * synchronized by default.
 */
package com.obvomex.ObvoMex.portfoliomgnt.api

import com.google.gson.Gson
import com.obvomex.ObvoMex.Constants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    private val gson: Gson by lazy { Gson() }

    private val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    private val retrofitTAMM: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constants.SERVER_URL + "portfolio/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    private val retrofitObvoMex: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(Constants.SERVER_URL + "portfolio/cms/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    val apiServiceTAMM: ApiService by lazy { retrofitTAMM.create(ApiService::class.java) }

    val apiServiceObvoMex : ApiService by lazy {  retrofitObvoMex.create(ApiService::class.java) }
}
