/*
 * A giftable item with an id, title, SKU, image link and coin cost, read by Gson. PARSER_OF_ARRAY
 * turns a wrapped array into a ResponseList, and toBundle turns one item into an Android Bundle
 * through ConversionHelper.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwagContent extends Response {

    /**
     * Gson fills this from "_id" or "id"; if both keys occur, the one read last wins.
     */
    @SerializedName(value = "_id", alternate = {"id"})
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("sku")
    private String sku;

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<SwagContent>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<SwagContent>>() {
        @Override
        public ResponseList<SwagContent> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<SwagContent> list = new ResponseList<>();
            // The error goes on the list first, so even a null jsonObject yields an empty list
            // that still carries it.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Entries that are not JSON objects give null from optJSONObject and are
                    // skipped, so the list can be shorter than the array; for example, [{...}, 5,
                    // {...}] gives two items.
                    if (item != null) list.add(parseGson(item, restError, SwagContent.class));
                }
            }
            return list;
        }
    };

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("coins")
    private double coins;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** what giving it costs the giver */
    public double getCoins() {
        return coins;
    }

    public android.os.Bundle toBundle() {
        return com.obvomex.ObvoMex.utils.ConversionHelper.bundleFromObject(this);
    }
}
