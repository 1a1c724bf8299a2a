/*
 * Declares the retail locator endpoints as a Retrofit interface: categories, amenities, business
 * accounts with their categories, business events, plan packages and reviews. ApiClient creates
 * one implementation per base host, and each method's relative path resolves against that host.
 * Most methods are suspend functions returning Response, so callers run them in a coroutine and
 * check the status themselves. getCategoriesOnHome and getBusinessAccount instead return a Call to
 * enqueue or execute.
 */
package com.obvomex.ObvoMex.retaillocator.api

import com.google.gson.JsonObject
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.retaillocator.model.AddCategoriesRequestModel
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * Same endpoint as getCategories below, but as a Call for callback or blocking use.
     */
    @GET("v3/retail_locator_categories")
    fun getCategoriesOnHome(@Query("oauth_token") oauthToken: String): Call<CategoriesModel>

    /**
     * Kotlin fills in the default before Retrofit sees the call, so my_property=true is sent
     * unless the caller passes false.
     */
    @GET("v3/business_accounts/{id}")
    fun getBusinessAccount(
        @Path("id") id: String,
        @Query("my_property") myProperty: Boolean = true
    ): Call<BusinessAccountSubmit>

    //    retailcategories api
    @GET("v3/retail_locator_categories")
    suspend fun getCategories(@Query("oauth_token") oauthToken: String?): Response<CategoriesModel>

    /**
     * Retrofit drops null query values, so any of lat, long or location_radius left null is simply
     * absent from the URL.
     */
    @GET("v3/business_categories/home_categories")
    suspend fun getCategoriesOnCD(
        @Query("lat") latitude: Double?,
        @Query("long") longitude: Double?,
        @Query("location_radius") location_radius: Int?
    ): Response<CategoriesModel>

    @GET("v3/amenities")
    suspend fun getAmenities(@Query("oauth_token") oauthToken: String?): Response<AmenitiesModel>

    @GET("v3/business_accounts/{id}")
    suspend fun getBusinessAccountOnDetail(
        @Path("id") id: String?,
        @Query("my_property") isMyBusiness: Boolean?
    ): Response<BusinessAccountSubmit>

    @GET("v3/business_events/{id}")
    suspend fun getEventDetail(
        @Path("id") id: Int
    ): Response<EventModel>

    /**
     * No body is sent. The action path segment comes from the caller, and a null action makes
     * Retrofit throw before any request goes out.
     */
    @Headers("Content-Type: application/json")
    @POST("v3/business_events/{id}/{action}")
    suspend fun updateEventAttend(
        @Path("id") id: Int,
        @Path("action") action: String?,
    ): Response<JsonObject>

    @Headers("Content-Type: application/json")
    @PUT("v3/business_accounts/{id}")
    suspend fun updateBusinessAccount(
        @Path("id") id: String?,
        @Body request: BusinessAccountSubmit?
    ): Response<BusinessAccountSubmit>

    /**
     * Same PUT as updateBusinessAccount, but the id is an Int that Retrofit writes into the path
     * as its decimal text.
     */
    @Headers("Content-Type: application/json")
    @PUT("v3/business_accounts/{id}")
    suspend fun updateBusinessAccountStep2(
        @Path("id") id: Int,
        @Body request: BusinessAccountSubmit?
    ): Response<BusinessAccountSubmit>

    @Headers("Content-Type: application/json")
    @POST("v3/business_accounts")
    suspend fun submitBusinessAccount(
        @Body request: BusinessAccountSubmit?
    ): Response<BusinessAccountSubmit>

    /**
     * A list query repeats its key once per element, so specialization ids [3, 7] become
     * specialized_category_ids[]=3&specialized_category_ids[]=7. A null list or null filter adds
     * nothing.
     */
    @GET("v3/business_accounts")
    suspend fun getAllBusinessAccountByCatSubCat(
        @Query("page") page: Int?,
        @Query("search_keywords") search_keywords: String?,
        @Query("category_id") category: Int?,
        @Query("sub_category_id") sub_category: Int?,
        @Query("specialized_category_ids[]") specialization_id: ArrayList<Int>?,
        @Query("tab_type") tab_type: String?,
        @Query("lat") latitude: Double?,
        @Query("long") longitude: Double?,
        @Query("location_radius") location_radius: Int?
    ): Response<BusinessAccountSubmit>

    /**
     * Hits the same listing path without page, keyword or category filters; its parameter order
     * differs from the method above.
     */
    @GET("v3/business_accounts")
    suspend fun getAllBusinessAccountBySubCat(
        @Query("lat") latitude: Double?,
        @Query("long") longitude: Double?,
        @Query("location_radius") location_radius: Int?,
        @Query("sub_category_id") sub_category: Int?,
        @Query("tab_type") tab_type: String?,
        @Query("specialized_category_ids[]") specialization_id: ArrayList<Int>?,
    ): Response<BusinessAccountSubmit>

    @Headers("Content-Type: application/json")
    @POST("v3/business_accounts/{id}/business_categories")
    suspend fun submitCategory(
        @Path("id") id: Int,
        @Body request: AddCategoriesRequestModel?
    ): Response<BusinessAccountSubmit>

    @DELETE("v3/business_accounts/{businessId}/business_categories/{categoryId}")
    @Headers("Content-Type: application/json")
    suspend fun deleteCategory(
        @Path("businessId") id: Int,
        @Path("categoryId") categoryId: Int
    ): Response<JsonObject>

    /**
     * The community id default is read from AppDelegate at call time, the same value the client
     * interceptor sends in the community header.
     */
    @GET("v3/clients/{community_id}/retail_locator_plans")
    suspend fun getPackagePlans(
        @Path("community_id") communityId: String = AppDelegate.getInstance().currentCommunityId,
        @Query("oauth_token") oauthToken: String?
    ): Response<PackageListPojo>

    //reviews
    @Headers("Content-Type: application/json")
    @POST("v3/reviews")
    suspend fun submitReview(@Body requestModel: ReviewRequest?): Response<ReviewModel>

    /**
     * Unlike submitReview, this returns the response as a raw JsonObject instead of a ReviewModel.
     */
    @PUT("v3/reviews/{review_id}")
    @Headers("Content-Type: application/json")
    suspend fun updateReview(
        @Path("review_id") reviewId: Int,
        @Body request: ReviewRequest?,
    ): Response<JsonObject>

    @DELETE("v3/reviews/{review_id}")
    @Headers("Content-Type: application/json")
    suspend fun deleteReview(
        @Path("review_id") reviewId: Int,
    ): Response<JsonObject>
}
