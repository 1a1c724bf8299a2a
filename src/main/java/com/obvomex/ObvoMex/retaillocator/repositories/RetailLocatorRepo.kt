/*
 * Gives callers one singleton entry point to the retail-locator backend. Each method is a suspend
 * wrapper that forwards its arguments to one of two Retrofit service instances and returns the raw
 * Response unchanged. Both service fields are set from ApiClient when the object is first used,
 * and both are mutable vars, so reassigning one redirects every later call. Calls go through the
 * safe-call operator, so a method returns null instead of a Response whenever its service is null.
 * Nothing is caught here: exceptions from a call reach the caller, who must be in a coroutine.
 */
package com.obvomex.ObvoMex.retaillocator.repositories

import com.google.gson.JsonObject
import com.obvomex.ObvoMex.retaillocator.api.ApiClient
import com.obvomex.ObvoMex.retaillocator.api.ApiService
import com.obvomex.ObvoMex.retaillocator.model.AddCategoriesRequestModel
import com.obvomex.ObvoMex.retaillocator.model.AmenitiesModel
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.CategoriesModel
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.model.ReviewModel
import com.obvomex.ObvoMex.retaillocator.model.ReviewRequest
import retrofit2.Response

object RetailLocatorRepo {

    /**
     * Holds the reference ApiClient had when this object was initialized; a later change on
     * ApiClient is not seen here unless this field is reassigned.
     */
    var apiServiceObvoMex = ApiClient.apiServiceObvoMex
    /**
     * Packages, categories by query and amenities go to apiServiceObvoMex. Every other call goes to
     * apiServiceTAMM.
     */
    var apiServiceTAMM = ApiClient.apiServiceTAMM

    suspend fun getPackagePlans(query: String?): Response<PackageListPojo>? {
        // The service's first parameter keeps its default; the query goes to the second one.
        return apiServiceObvoMex?.getPackagePlans(oauthToken = query)
    }

    suspend fun submitBusinessAccount(submit: BusinessAccountSubmit?): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.submitBusinessAccount(submit)
    }

    /**
     * This method takes the body first, but the service takes the query string first and the body
     * second, so the arguments are swapped on the way through.
     */
    suspend fun updateBusinessAccount(submit: BusinessAccountSubmit?, query: String?): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.updateBusinessAccount(query, submit)
    }

    suspend fun getCategories(query: String?): Response<CategoriesModel>? {
        return apiServiceObvoMex?.getCategories(query)
    }

    /**
     * Null coordinates or a null radius are forwarded as they are; this method adds no checks or
     * defaults.
     */
    suspend fun getCategoriesOnCD(lat: Double?, lng: Double?, radius: Int?): Response<CategoriesModel>? {
        return apiServiceTAMM?.getCategoriesOnCD(lat, lng, radius)
    }

    /**
     * getCategories uses the ObvoMex service, but submitCategory goes to TAMM.
     */
    suspend fun submitCategory(businessAccountId: Int, model: AddCategoriesRequestModel?): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.submitCategory(businessAccountId, model)
    }

    /**
     * The id moves to the service's first parameter and the body to its second.
     */
    suspend fun updateBusinessAccountStep2(submit: BusinessAccountSubmit?, id: Int): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.updateBusinessAccountStep2(id, submit)
    }

    suspend fun getAmenities(query: String?): Response<AmenitiesModel>? {
        return apiServiceObvoMex?.getAmenities(query)
    }

    suspend fun deleteCategory(businessAccountId: Int, categoryId: Int): Response<JsonObject>? {
        return apiServiceTAMM?.deleteCategory(businessAccountId, categoryId)
    }

    suspend fun getAllBusinessAccountBySubCat(lat: Double?, lng: Double?, radius: Int?, subCategoryId: Int, tabType: String?, ids: ArrayList<Int>?): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.getAllBusinessAccountBySubCat(lat, lng, radius, subCategoryId, tabType, ids)
    }

    /**
     * The arguments pass through in the order they are declared here, so any change to the
     * service's parameter order must be mirrored in the call below.
     */
    suspend fun getAllBusinessAccountByCatSubCat(
        page: Int?,
        searchKeywords: String?,
        categoryId: Int?,
        subCategoryId: Int?,
        ids: ArrayList<Int>?,
        tabType:String?,
        lat: Double?,
        lng: Double?,
        radius:Int?
    ): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.getAllBusinessAccountByCatSubCat(page,searchKeywords,categoryId, subCategoryId, ids, tabType,lat, lng,radius)
    }

    /**
     * includeReviews defaults to null, so a caller that omits it forwards null to the service
     * rather than false.
     */
    suspend fun getBusinessAccountOnDetail(query: String?, includeReviews: Boolean? = null): Response<BusinessAccountSubmit>? {
        return apiServiceTAMM?.getBusinessAccountOnDetail(query, includeReviews)
    }

    suspend fun getEventDetail(eventId: Int): Response<EventModel>? {
        return apiServiceTAMM?.getEventDetail(eventId)
    }

    suspend fun updateEventAttend(eventId: Int, query: String?): Response<JsonObject>? {
        return apiServiceTAMM?.updateEventAttend(eventId, query)
    }

    suspend fun submitReview(request: ReviewRequest?): Response<ReviewModel>? {
        return apiServiceTAMM?.submitReview(request)
    }

    /**
     * Update and delete return an untyped JsonObject body, so callers read its fields themselves.
     */
    suspend fun updateReview(reviewId: Int, request: ReviewRequest?): Response<JsonObject>? {
        return apiServiceTAMM?.updateReview(reviewId, request)
    }

    suspend fun deleteReview(reviewId: Int): Response<JsonObject>? {
        return apiServiceTAMM?.deleteReview(reviewId)
    }
}
