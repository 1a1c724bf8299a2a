/*
 * Response to creating a Shopify order. Gson fills only the nested draft_order object, and its
 * numeric id is reached through getDraft_order().getId().
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONObject;

public class ShopifyOrdersResponse extends Response {

    @SerializedName("draft_order")
    private DraftOrder draft_order;

    /**
     * Parses the whole JSON object with parseGson; the request type argument is not used.
     */
    public static final APIParsingModule<ShopifyOrdersResponse> PARSER = new APIParsingModule<ShopifyOrdersResponse>() {
        @Override
        public ShopifyOrdersResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, ShopifyOrdersResponse.class);
        }
    };

    public DraftOrder getDraft_order() {
        return draft_order;
    }

    /**
     * The Shopify draft order made for the purchase.
     */
    public static class DraftOrder {
        /**
         * A long rather than an int, so an id above int range is kept; it is 0 if the key is
         * missing.
         */
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }
}
