/*
 * Parses an answer that lists Concert items together with whether a purchase's reward coins are
 * hidden and how many there are, using the shared Gson-backed parser.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import java.util.List;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class ConcertResponse extends Response {

    /**
     * The request type is ignored. The object and the error go straight to parseGson.
     */
    public static final APIParsingModule<ConcertResponse> PARSER = new APIParsingModule<ConcertResponse>() {
        @Override
        public ConcertResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ConcertResponse.class);
        }
    };

    /**
     * Null rather than empty when the key is missing, since the field has no initial value, so
     * callers must check before iterating.
     */
    @SerializedName("concerts")
    private List<Concert> concerts;
    @SerializedName("hide_reward_coin_on_purchase")
    private boolean hideRewardCoinOnPurchase;
    /**
     * An int count of coins, 0 when absent. It is read separately from hideRewardCoinOnPurchase,
     * and neither field affects the other.
     */
    @SerializedName("reward_coin_on_purchase")
    private int rewardCoinOnPurchase;

    public List<Concert> getConcerts() {
        return concerts;
    }

    public boolean isHideRewardCoinOnPurchase() {
        return hideRewardCoinOnPurchase;
    }

    public int getRewardCoinOnPurchase() {
        return rewardCoinOnPurchase;
    }
}
