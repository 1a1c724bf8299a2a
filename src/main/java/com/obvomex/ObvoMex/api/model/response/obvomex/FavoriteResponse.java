/*
 * Parses one page of favourite items together with the page number the answer gives for the next
 * request.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.obvomex.ObvoMex.api.model.response.FavoriteItem;
import java.util.List;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import org.json.JSONObject;

public class FavoriteResponse extends Response {

    public static final APIParsingModule<FavoriteResponse> PARSER = new APIParsingModule<FavoriteResponse>() {
        @Override
        public FavoriteResponse parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, FavoriteResponse.class);
        }
    };

    /**
     * 0 when the key is missing. setNext_page lets a caller overwrite it on the same object after
     * reading.
     */
    @SerializedName("next_page")
    private int next_page;
    /**
     * Null rather than an empty list when the key is absent, because the field has no initial
     * value.
     */
    @SerializedName("favorites")
    private List<FavoriteItem> favorites;

    public int getNext_page() {
        return next_page;
    }

    public List<FavoriteItem> getFavorites() {
        return favorites;
    }

    public void setNext_page(int next_page) {
        this.next_page = next_page;
    }
}
