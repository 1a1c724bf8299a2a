/*
 * Access flags for a subscription, read by Gson: VIP status, trial, whether content may be
 * accessed, and fixed price. PARSER reads one object, and PARSER_OF_LIST reads a wrapped array of
 * them into a ResponseList.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSubscription extends Response {

    /**
     * Parses the whole JSON object as a single subscription and ignores the request type.
     */
    public static final APIParsingModule<UserSubscription> PARSER = new APIParsingModule<UserSubscription>() {
        @Override
        public UserSubscription parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, UserSubscription.class);
        }
    };

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<UserSubscription>> PARSER_OF_LIST = new APIParsingModule<ResponseList<UserSubscription>>() {
        @Override
        public ResponseList<UserSubscription> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<UserSubscription> list = new ResponseList<>();
            list.setRestError(restError);
            // With a null object, the list is returned empty but still carries restError, which is
            // set beforehand. Otherwise, non-object entries are skipped and order is kept.
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, UserSubscription.class));
                }
            }
            return list;
        }
    };

    /**
     * Each flag is false when its key is absent, so a missing can_access_content reads as no
     * access.
     */
    @SerializedName("_obvomex_vip")
    private boolean _obvomex_vip;
    @SerializedName("trial_subscription")
    private boolean trial_subscription;
    @SerializedName("can_access_content")
    private boolean can_access_content;
    @SerializedName("fixed_price_subscription")
    private boolean fixed_price_subscription;

    public boolean is_obvomex_vip() {
        return _obvomex_vip;
    }

    public boolean getTrial_subscription() {
        return trial_subscription;
    }

    public boolean isCan_access_content() {
        return can_access_content;
    }

    public boolean isFixed_price_subscription() {
        return fixed_price_subscription;
    }
}
