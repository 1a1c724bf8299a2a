/*
 * The response type for a purchase-item request. Its shared PARSER turns the JSON body into this
 * class through parseGson, passing along the request's RestError.
 */
package com.obvomex.ObvoMex.ui.digitalReceipt.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class PurchaseItemResponse extends Response {

    public static final APIParsingModule<PurchaseItemResponse> PARSER = new APIParsingModule<PurchaseItemResponse>() {
        @Override
        public PurchaseItemResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, PurchaseItemResponse.class);
        }
    };
}
