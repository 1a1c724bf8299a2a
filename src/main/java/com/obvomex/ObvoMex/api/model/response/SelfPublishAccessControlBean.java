/*
 * Gson reads one JSON object into these fields in a single pass, turning nested objects into
 * FeaturedFeeds, SinglePurchase and SubscriptionLevelBean instances. The getters only return what
 * was read and apply no checks between the flags.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import java.util.List;
import com.google.gson.annotations.SerializedName;

/**
 * Who may watch or join a live stream the user is starting: subscription levels, a coin lock, a single purchase, a feed topic.
 */
public class SelfPublishAccessControlBean extends Response {

    @SerializedName("feed_topic")
    private FeaturedFeeds feedTopic;
    @SerializedName("single_purchase")
    private SinglePurchase singlePurchase;
    /**
     * Null, not empty, when the key is missing, so callers must check for null before iterating.
     */
    @SerializedName("subscription_level_list")
    private List<SubscriptionLevelBean> subscriptionLevelList;
    /**
     * The four tier flags are independent booleans; nothing here ties them to
     * subscriptionLevelList or makes them exclusive, so any mix of values can arrive.
     */
    @SerializedName("bronze_access")
    private boolean bronzeAccess;
    @SerializedName("silver_access")
    private boolean silverAccess;
    @SerializedName("gold_access")
    private boolean goldAccess;
    @SerializedName("platinum_access")
    private boolean platinumAccess;
    @SerializedName("has_coin_lock")
    private boolean hasCoinLock;
    /**
     * Kept as the raw JSON string rather than a number, so turning it into an amount is left to
     * the caller.
     */
    @SerializedName("coin_value")
    private String coinValue;

    public FeaturedFeeds getFeedTopic() {
        return feedTopic;
    }

    public SinglePurchase getSinglePurchase() {
        return singlePurchase;
    }

    public List<SubscriptionLevelBean> getSubscriptionLevelList() {
        return subscriptionLevelList;
    }

    public boolean isBronzeAccess() {
        return bronzeAccess;
    }

    public boolean isSilverAccess() {
        return silverAccess;
    }

    public boolean isGoldAccess() {
        return goldAccess;
    }

    public boolean isPlatinumAccess() {
        return platinumAccess;
    }

    public boolean isHasCoinLock() {
        return hasCoinLock;
    }

    public String getCoinValue() {
        return coinValue;
    }

    /**
     * The single purchase a stream is sold as.
     */
    public static class SinglePurchase {
        /**
         * A string id; it stays null when the single_purchase object has no id key.
         */
        @SerializedName("id")
        private String id;

        public String getId() {
            return id;
        }
    }
}
