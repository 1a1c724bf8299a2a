/*
 * Pairs a cart call's parsed result with the call that produced it. ADD_TO_CART_OR_UPDATE_QUANTITY
 * wraps one Gson-parsed CartItem and tags it AddToCartOrUpdateQuantity, while FETCH_CART_ITEMS
 * builds a ResponseList of CartItem and leaves the tag null. Both copy the call's RestError onto
 * the wrapper, and callers cast getNewsFeedResponse to the inner type.
 */
package com.obvomex.ObvoMex.cart.model;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.cart.CartItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of a cart call together with the call it answers: the cart line added or updated,
 * or the list of cart lines.
 */
public class CartResponse extends Response {

    public static final APIParsingModule<CartResponse> ADD_TO_CART_OR_UPDATE_QUANTITY = new APIParsingModule<CartResponse>() {
        @Override
        public CartResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return new CartResponse(Constants.CartConstants.AddToCartOrUpdateQuantity,
                    parseGson(jsonObject, restError, CartItem.class), restError);
        }
    };

    /**
     * The cart lines of "cart_items", or of a bare array (which the client hands over as
     * "wrap_array").
     */
    public static final APIParsingModule<CartResponse> FETCH_CART_ITEMS = new APIParsingModule<CartResponse>() {
        @Override
        public CartResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<CartItem> items = new ResponseList<>();
            items.setRestError(restError);
            // With no JSON body, the list stays empty but still carries the error.
            if (jsonObject != null) {
                // Prefers cart_items and otherwise reads wrap_array. For example, a body
                // {"cart_items":[...]} uses the first key, and a bare array wrapped by the client
                // uses the second.
                JSONArray array = optJSONArray(jsonObject, jsonObject.has("cart_items") ? "cart_items" : "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    if (item != null) items.add(parseGson(item, restError, CartItem.class));
                }
            }
            return new CartResponse(null, items, restError);
        }
    };

    /**
     * Both fields are transient, so Gson skips them; only the three-argument constructor sets
     * them.
     */
    private transient Constants.CartConstants cartConstants;
    private transient Response newsFeedResponse;

    public CartResponse() {
    }

    public CartResponse(Constants.CartConstants cartConstants, Response newsFeedResponse, RestError restError) {
        this.cartConstants = cartConstants;
        this.newsFeedResponse = newsFeedResponse;
        setRestError(restError);
    }

    public Constants.CartConstants getCartConstants() {
        return cartConstants;
    }

    public Response getNewsFeedResponse() {
        return newsFeedResponse;
    }
}
