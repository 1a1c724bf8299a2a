/*
 * Lazily builds two Retrofit clients that share one OkHttp client and one lenient Gson and differ
 * only in base host, then exposes an ApiService for each. Every request from either client passes
 * through one interceptor that adds the community and token headers.
 */
package com.obvomex.ObvoMex.retaillocator.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.Constants
import com.obvomex.ObvoMex.utils.SharedPref
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private val gson: Gson by lazy {
        GsonBuilder().setLenient().create()
    }

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder().apply {

            // Adds the community and auth token headers to every request
            this.addInterceptor(Interceptor {
                // Both header values are read for each request, not when the client is built, so a
                // switched community or refreshed token takes effect on the next call.
                val newRequest = it.request().newBuilder()
                newRequest.header(
                    "X-Afty-Community",
                    AppDelegate.getInstance().currentCommunityId
                )
                newRequest.header(
                    "AUTHORIZATION_TOKEN",
                    SharedPref.getInstance(AppDelegate.getAppContext()).accessToken
                )
                it.proceed(newRequest.build())
            })

            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)

        }.build()
    }
    /**
     * Retrofit needs a base URL ending in a slash; the relative paths in ApiService, such as
     * v3/amenities, resolve against it.
     */
    private val retrofitTAMM: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("${Constants.API_HOST_URL}/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
    private val retrofitObvoMex: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("${Constants.OBVOMEX_API_HOST_URL}/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
    /**
     * Callers pick the host by picking the property; both implement the same interface.
     */
    val apiServiceTAMM: ApiService by lazy {
        retrofitTAMM.create(ApiService::class.java)
    }
    val apiServiceObvoMex: ApiService by lazy {
        retrofitObvoMex.create(ApiService::class.java)
    }

}
