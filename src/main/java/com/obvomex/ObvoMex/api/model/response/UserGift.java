/*
 * A gift another user sent, read by Gson: the sender as a GuestUser, the item as a SwagContent, a
 * message and a creation time. PARSER_OF_ARRAY builds a ResponseList from the wrapped array, and
 * nested objects are parsed in the same pass.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGift extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<UserGift>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<UserGift>>() {
        @Override
        public ResponseList<UserGift> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<UserGift> list = new ResponseList<>();
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                // Each element goes through optJSONObject, so null or non-object elements are
                // skipped. The rest are parsed with the same restError and keep array order.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, UserGift.class));
                }
            }
            return list;
        }
    };

    @SerializedName("from")
    private GuestUser from;
    @SerializedName("swag")
    private SwagContent swag;
    @SerializedName("message")
    private String message;
    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("created_at")
    private String createdAt;

    public GuestUser getFrom() {
        return from;
    }

    public SwagContent getSwag() {
        return swag;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
