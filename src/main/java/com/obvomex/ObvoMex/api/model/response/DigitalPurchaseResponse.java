/*
 * Parses the answer of a digital purchase into this type by handing the JSON and any REST error to
 * parseGson; it declares no fields itself.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class DigitalPurchaseResponse extends Response {

    public static final APIParsingModule<DigitalPurchaseResponse> PARSER = new APIParsingModule<DigitalPurchaseResponse>() {
        @Override
        public DigitalPurchaseResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, DigitalPurchaseResponse.class);
        }
    };
}
