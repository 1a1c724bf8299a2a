/*
 * Answer to saving a reward, read by Gson through PARSER into an error text, a feed id and a
 * redemption count.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class SaveRewardResponse extends Response {

    /**
     * One shared parser object with no state of its own; it hands the JSON object, the request's
     * error and this class to parseGson and ignores the request type.
     */
    public static final APIParsingModule<SaveRewardResponse> PARSER = new APIParsingModule<SaveRewardResponse>() {
        @Override
        public SaveRewardResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SaveRewardResponse.class);
        }
    };

    @SerializedName("error")
    private String error;
    @SerializedName("feed_id")
    private int feed_id;
    @SerializedName("redemption_count")
    private int redemption_count;

    public String getError() {
        return error;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public int getRedemption_count() {
        return redemption_count;
    }
}
