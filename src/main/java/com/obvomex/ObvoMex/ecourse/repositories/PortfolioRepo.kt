/*
 * Forwards portfolio requests (post, list, edit, delete, star, explorer, leaderboard) to a shared
 * service as suspend calls, returning the raw Response so callers check status and body.
 */
package com.obvomex.ObvoMex.ecourse.repositories

import com.google.gson.JsonObject
import com.obvomex.ObvoMex.api.model.response.Group
import com.obvomex.ObvoMex.portfoliomgnt.api.ApiClient
import com.obvomex.ObvoMex.portfoliomgnt.api.ApiService
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioPosts
import retrofit2.Response

object PortfolioRepo {

    /**
     * Read from ApiClient once, when this object is first initialised.
     */
    var apiServiceObvoMex: ApiService? = ApiClient.apiServiceObvoMex

    /**
     * Every method below calls through this reference; because it is a var, reassigning it
     * redirects later calls, and null makes each method return null without any request.
     */
    var apiServiceTAMM: ApiService? = ApiClient.apiServiceTAMM

    /**
     * Arguments, nullable ones included, are passed through unchecked.
     */
    suspend fun setPortfolioPost(body:Any?):Response<JsonObject>?{
        return apiServiceTAMM?.setPortfolioPost(body)
    }

    suspend fun getMyPortfolio(userId:String?,page:Int?,filter:String?):Response<PortfolioPosts>?{
        return apiServiceTAMM?.getMyPortfolio(userId,page,filter)
    }

    suspend fun deletePortfolio(portfolioId:Int?):Response<JsonObject>?{
        return apiServiceTAMM?.deletePortfolio(portfolioId)
    }

    suspend fun editPortfolio(portfolioId:Int?,name:String?,text:String?):Response<JsonObject>?{
        return apiServiceTAMM?.editPortfolio(portfolioId,name,text)
    }

    /**
     * Unlike most methods here, the id is non-null, so callers must resolve it first.
     */
    suspend fun starPortfolio(portfolioId: Int,forCouncil:Boolean):Response<JsonObject>?{
        return apiServiceTAMM?.starPortfolio(portfolioId,forCouncil)
    }

    suspend fun unStarPortfolio(portfolioId: Int):Response<JsonObject>?{
        return apiServiceTAMM?.unStarPortfolio(portfolioId)
    }

    suspend fun getStarredCourses(userId: Int?,query:String?):Response<PortfolioPosts>?{
        return apiServiceTAMM?.getStarredCourses(userId,query)
    }

    suspend fun getPFExplorerPortfolios(category: String?,classId: Int?,query: String?):Response<PortfolioPosts>?{
        return apiServiceTAMM?.getPFExplorerPortfolios(category,classId,query)
    }

    suspend fun setPFExplorerPortfolioSeen(category: String?,portfolioId: Int?):Response<JsonObject>?{
        return apiServiceTAMM?.setPFExplorerPortfolioSeen(category,portfolioId)
    }

    /**
     * Null means no service was set, unlike an HTTP failure returned inside Response.
     */
    suspend fun getPortfolioLeaderboard(category:String?,query: String?):Response<PortfolioPosts>?{
        return apiServiceTAMM?.getPortfolioLeaderboard(category,query)
    }

    suspend fun getGroupDetails(groupUuid: String?): Response<Group>? {
        return apiServiceTAMM?.getGroupDetails(groupUuid)
    }

}
