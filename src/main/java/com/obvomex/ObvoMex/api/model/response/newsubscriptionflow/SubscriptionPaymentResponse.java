/*
 * Reads the subscription id that the server returns after a subscription payment, through the same
 * parseGson-based PARSER as the other responses.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class SubscriptionPaymentResponse extends Response {

    public static final APIParsingModule<SubscriptionPaymentResponse> PARSER = new APIParsingModule<SubscriptionPaymentResponse>() {
        @Override
        public SubscriptionPaymentResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SubscriptionPaymentResponse.class);
        }
    };

    /**
     * A long that defaults to 0 when the key is missing, so an absent id and an id of 0 look the
     * same to callers.
     */
    @SerializedName("subscription_id")
    private long subscriptionId;

    public long getSubscriptionId() {
        return subscriptionId;
    }
}
