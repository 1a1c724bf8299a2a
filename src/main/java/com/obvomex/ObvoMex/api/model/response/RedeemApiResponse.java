/*
 * Parses the answer to a redeem request through PARSER. No fields are declared, so success or
 * failure is read from the base Response, for example through isSuccess().
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class RedeemApiResponse extends Response {

    public static final APIParsingModule<RedeemApiResponse> PARSER = new APIParsingModule<RedeemApiResponse>() {
        @Override
        public RedeemApiResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, RedeemApiResponse.class);
        }
    };
}
