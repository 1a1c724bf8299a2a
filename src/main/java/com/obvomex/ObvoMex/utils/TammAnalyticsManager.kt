/*
 * Sends analytics events through RestContext and holds the event labels and helper calls for them.
 * The general event and session methods fire and forget: each launches on GlobalScope with
 * Dispatchers.IO, so callers never wait and failures are only printed. The interaction and
 * impression helpers instead call RestContext directly on the caller's thread. Starting a session
 * stores the returned session id on the AppDelegate instance.
 */
package com.obvomex.ObvoMex.utils

import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.api.model.response.MainUser
import com.obvomex.ObvoMex.api.model.response.OtherThreads
import com.obvomex.ObvoMex.api.model.response.PinnedThreads
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.data.models.IdTypePair
import com.obvomex.ObvoMex.enums.ScreenImpressionAnalyticType
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object TammAnalyticsManager {
    /**
     * Entity and event name strings for callers to pass in; this object does not read them itself.
     */
    const val ENTITY_USER = "user"
    const val ENTITY_SUBSCRIPTION = "subscription"
    const val ENTITY_COIN = "coin"
    const val ENTITY_NAME_SESSION = "Session"

    /**
     * Plan labels that getPlanType returns for ids 0 through 3, in this order.
     */
    const val PACKAGE_TYPE_MONTHLY = "Monthly"

    const val PACKAGE_TYPE_ANNUALLY = "Annually"

    const val PACKAGE_TYPE_SEASION_PASS = "SeasionPass"

    const val PACKAGE_TYPE_FIXED_PERIOD = "FixedPeriod"

    const val REWARDABLE_TYPE_IAP_COIN = "IAPCoin"

    const val ENTITY_SESSION = "session"
    const val REGISTRATION = "Registration"
    const val NEW_SUBSCRIPTION = "NewSubscription"

    const val ENTITY_FEED_FORM = "feed_forum"
    const val ENTITY_FEED_SHOPIFY = "shopify"

    const val FEED_IMPRESSON = "FeedImpression"

    const val FEED_LIKE = "FeedLike"

    const val FEED_COMMENT = "FeedComment"

    const val FEED_SHARE = "FeedShare"

    const val FORUM_IMPRESSION = "ForumImpression"

    const val FORUM_LIKE = "ForumLike"

    const val FORUM_COMMENT = "ForumComment"

    const val FORUM_SHARE = "ForumShare"

    const val FORUM_POST = "ForumPost"

    const val SHOPIFY_IMPRESSON = "ShopifyImpression"

    const val FORUM_INTERACTION = "ForumInteraction"

    const val FEED_INTERACTION = "FeedInteraction"

    const val SHOPIFY_INTERACTION = "ShopifyInteraction"
    const val ENTITY_POST_GIFT_DIRECTMSG = "post_gift_directmsg"
    const val DIRECT_MESSAGE = "DirectMsg"
    const val GIFT_SENT = "GiftSent"



    /**
     * Overload without impression feed ids: it moves onto an IO coroutine only to call the
     * eleven-argument overload with null for impressionFeedIds, and that overload launches its own
     * coroutine in turn.
     */
    @JvmStatic
    fun callNewTammAnalytics(
        entityName: String?,
        eventName: String?,
        isSubscriptionConvertIntoUser: Boolean,
        subscriptionPackageType: String?,
        isGifted: Boolean,
        iapCoinAmount: String?,
        iapCoinRewardableType: String?,
        guestId: String?,
        startTime: String?,
        endTime: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The inner overload returns as soon as it has launched its coroutine, so this try
                // only sees errors raised while launching, not errors from the request itself.
                return@launch callNewTammAnalytics(
                    entityName,
                    eventName,
                    isSubscriptionConvertIntoUser,
                    subscriptionPackageType,
                    isGifted,
                    iapCoinAmount,
                    iapCoinRewardableType,
                    guestId,
                    startTime,
                    endTime,
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps a plan id to its package label: 0 gives Monthly and 3 gives FixedPeriod, while any
     * other id, such as 4 or -1, gives an empty string.
     */
    @JvmStatic
    fun getPlanType(id: Int): String {
        return when (id) {
            0 -> PACKAGE_TYPE_MONTHLY
            1 -> PACKAGE_TYPE_ANNUALLY
            2 -> PACKAGE_TYPE_SEASION_PASS
            3 -> PACKAGE_TYPE_FIXED_PERIOD
            else -> ""
        }
    }

    /**
     * This and the following interaction and impression helpers pass their arguments straight to
     * RestContext on the calling thread, with no coroutine or exception handling of their own.
     */
    @JvmStatic
    fun callFeedInteraction(
        feedId: String,
        contentType: String,
    ) {
        RestContext.feedInteractionAnalytics(feedId, contentType)
    }

    @JvmStatic
    fun callThreadInteraction(
        threadId: String,
        threadType: String,
    ) {
        RestContext.threadInteractionAnalytics(threadId, threadType)
    }


   @JvmStatic
    fun callOtherThreadImpression(
        otherThread: ArrayList<OtherThreads>
    ) {
        RestContext.otherThreadImpressionAnalytics(otherThread)
    }

    @JvmStatic
    fun callPinnedThreadImpression(
        pinnedThread: ArrayList<PinnedThreads>
    ) {
        RestContext.pinnedThreadImpressionAnalytics(pinnedThread)
    }

    @JvmStatic
    fun callPortfolioInteraction(
        portfolioId: String
    ) {
        RestContext.portfolioInteractionAnalytics(portfolioId)
    }

    @JvmStatic
    fun callScreenImpressionAnalytic(screenImpressionAnalyticType: ScreenImpressionAnalyticType) {
        // Sends the enum constant's declared name as the screen label, not its ordinal.
        RestContext.tammScreenImpressionAnalytics(screenImpressionAnalyticType.name)
    }

    @JvmStatic
    fun callCardImpressionAnalytics(feedItems: List<IdTypePair>) {
        RestContext.tammCardImpressionAnalytics(feedItems)
    }

    @JvmStatic
    fun callCtaInteractionAnalytics(feedItemsId: Long) {
        // The numeric id is sent as its decimal string, so 42L becomes "42".
        RestContext.tammCtaInteractionAnalytics(feedItemsId.toString())
    }

    /**
     * Full event sender: every argument, nulls included, passes through unchanged on a GlobalScope
     * IO coroutine, and any exception from RestContext is printed and dropped, so the caller gets
     * no result.
     */
    @JvmStatic
    fun callNewTammAnalytics(
        entityName: String?,
        eventName: String?,
        isSubscriptionConvertIntoUser: Boolean,
        subscriptionPackageType: String?,
        isGifted: Boolean,
        iapCoinAmount: String?,
        iapCoinRewardableType: String?,
        guestId: String?,
        startTime: String?,
        endTime: String?,
        impressionFeedIds: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                RestContext.tammNewAnalytics(
                    entityName,
                    eventName,
                    isSubscriptionConvertIntoUser,
                    subscriptionPackageType,
                    isGifted,
                    iapCoinAmount,
                    iapCoinRewardableType,
                    guestId,
                    startTime,
                    endTime,
                    impressionFeedIds
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts an analytics session in the background and, when the response succeeds, saves its
     * tass_id into the AppDelegate instance's tassSessionID.
     */
    @JvmStatic
    fun callNewTammAnalyticsSession(
        entityName: String?,
        eventName: String?,
        startTime: String?,
        endTime: String?,
        mUser: MainUser?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = RestContext.tammNewAnalyticsSessionStart(
                    entityName,
                    eventName,
                    startTime,
                    endTime,
                    mUser
                )
                if (response.isSuccess) {
                    // A successful response is treated as a TammSessionResponse. A different type
                    // throws ClassCastException and null data throws at !!, and both land in the
                    // catch below without storing an id.
                    val tammSessionResponse = response as TammSessionResponse
                    // With no app instance, the id is dropped instead of stored.
                    if (AppDelegate.getInstance() != null) {
                        AppDelegate.getInstance().tassSessionID = tammSessionResponse.data!!.tass_id
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Ends the session using only the given names and end time; the stored session id is neither
     * read nor cleared here.
     */
    @JvmStatic
    fun callNewTammAnalyticsEndSession(entityName: String?, eventName: String?, endTime: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                RestContext.tammNewAnalyticsSessionEnd(entityName, eventName, endTime)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
