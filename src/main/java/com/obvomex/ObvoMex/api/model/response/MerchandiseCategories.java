/*
 * Turns a bare JSON array of merchandise categories into a ResponseList. PARSER_OF_ARRAY reads
 * "wrap_array", maps each object element with parseGson and tags the list with the request's
 * RestError. Each category keeps a numeric id and a name.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchandiseCategories extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<MerchandiseCategories>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<MerchandiseCategories>>() {
        @Override
        public ResponseList<MerchandiseCategories> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<MerchandiseCategories> list = new ResponseList<>();
            // Set before the null check, so a missing body still returns an empty list that
            // carries the error.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Non-object elements come back null from optJSONObject and are dropped, so
                    // [{"id":1}, "x"] yields one category.
                    if (item != null) list.add(parseGson(item, restError, MerchandiseCategories.class));
                }
            }
            return list;
        }
    };

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
