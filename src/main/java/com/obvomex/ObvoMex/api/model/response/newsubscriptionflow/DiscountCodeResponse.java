/*
 * Carries the result of applying a discount code, a server message and the effective price, parsed
 * from JSON through PARSER like the other responses.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class DiscountCodeResponse extends Response {

    public static final APIParsingModule<DiscountCodeResponse> PARSER = new APIParsingModule<DiscountCodeResponse>() {
        @Override
        public DiscountCodeResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, DiscountCodeResponse.class);
        }
    };

    @SerializedName("message")
    private String message;
    /**
     * Read as a float, so a price such as 9.99 is held only approximately. It stays 0 when the key
     * is missing, which looks the same as a real price of 0.
     */
    @SerializedName("effective_price")
    private float effectivePrice;

    public String getMessage() {
        return message;
    }

    public float getEffectivePrice() {
        return effectivePrice;
    }
}
