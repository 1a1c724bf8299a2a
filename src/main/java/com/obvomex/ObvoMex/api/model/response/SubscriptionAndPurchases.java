/*
 * No fields are declared here. Its PARSER passes the JSON, the error and the class to parseGson,
 * so any data read lands only in members inherited from Response.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class SubscriptionAndPurchases extends Response {

    public static final APIParsingModule<SubscriptionAndPurchases> PARSER = new APIParsingModule<SubscriptionAndPurchases>() {
        @Override
        public SubscriptionAndPurchases parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, SubscriptionAndPurchases.class);
        }
    };
}
