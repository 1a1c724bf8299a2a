/*
 * Declares the portfolio REST endpoints as Retrofit suspend functions, and each relative path
 * resolves against the base URL of whichever Retrofit instance created the service. Every call
 * returns a Response wrapper, so non-2xx statuses arrive as values to inspect rather than as
 * thrown exceptions. Lists are parsed into PortfolioPosts and other results stay raw JsonObject.
 */
package com.obvomex.ObvoMex.portfoliomgnt.api

import com.google.gson.JsonObject
import com.obvomex.ObvoMex.api.model.response.Group
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * The body is typed Any, so the JSON sent takes the shape of whatever object the caller hands
     * to the Gson converter.
     */
    @POST("v3/portfolio_posts")
    @Headers("Content-Type: application/json")
    suspend fun setPortfolioPost(@Body body: Any?): Response<JsonObject>

    /**
     * With encoded = true the unseen_ids value goes into the query string exactly as given, so the
     * caller must percent-encode it, and a null page is left out of the URL.
     */
    @GET("v3/portfolio_posts/home_posts")
    suspend fun getPFExplorerPortfolios(@Query("user_uuid") user_uuid:String?,
                                        @Query("page") page: Int?,
                                        @Query("unseen_ids", encoded = true) unSeenIds : String?): Response<PortfolioPosts>


    @POST("v3/seen_portfolios")
    suspend fun setPFExplorerPortfolioSeen( @Query("user_uuid") user_uuid:String?,
                                            @Query("portfolio_post_id") portfolioPostId:Int?,
                                       ): Response<JsonObject>

    @GET("v3/portfolio_posts")
    suspend fun getMyPortfolio(@Query("user_uuid") user_uuid:String?,
                               @Query("page") page:Int?,
                               @Query("type") type:String?): Response<PortfolioPosts>


    /**
     * A null id makes Retrofit reject the call when it builds the path, while a null type or
     * caption is simply omitted from the query.
     */
    @PUT("v3/portfolio_posts/{id}")
    suspend fun editPortfolio(@Path("id") id:Int?,
                              @Query("type") type:String?,
                              @Query("caption") caption:String?): Response<JsonObject>

    @DELETE("v3/portfolio_posts/{id}")
    suspend fun deletePortfolio(@Path("id") id:Int?): Response<JsonObject>


    @FormUrlEncoded
    @POST("v3/star_portfolios")
    suspend fun starPortfolio(@Field("portfolio_post_id") portfolioPostId:Int,
                              @Field("from_home_cta") isFromHome:Boolean): Response<JsonObject>


    @DELETE("v3/star_portfolios/{id}")
    suspend fun unStarPortfolio(@Path("id") portfolioPostId:Int?): Response<JsonObject>


    @GET("v3/portfolio_posts/star_posts")
    suspend fun getStarredCourses(@Query("page") page:Int?,
                       @Query("type") type:String?): Response<PortfolioPosts>


    @GET("v3/portfolio_posts/leaderboard_posts")
    suspend fun getPortfolioLeaderboard(@Query("user_uuid") user_uuid:String?,
                       @Query("leaderboard_filter") filter:String?): Response<PortfolioPosts>

    /** The discussion group a post's comments go to. */
    @GET("v3/groups/{group_uuid}")
    suspend fun getGroupDetails(@Path("group_uuid") groupUuid: String?): Response<Group>


}
