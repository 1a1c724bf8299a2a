/*
 * Turns a bare JSON array of place suggestions, found under "wrap_array", into a ResponseList of
 * models that each keep their "description" line. The request's error is set on the list and
 * passed to each item parse.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceAutocompleteResponse extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<PlaceAutocompleteResponse>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<PlaceAutocompleteResponse>>() {
        @Override
        public ResponseList<PlaceAutocompleteResponse> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<PlaceAutocompleteResponse> list = new ResponseList<>();
            list.setRestError(restError);
            // With a null body the loop is skipped and an empty list carrying the error is
            // returned.
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    // Non-object entries give null and are skipped; the remaining items keep their
                    // order.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, PlaceAutocompleteResponse.class));
                }
            }
            return list;
        }
    };

    /** the place as a line of text ("Austin, TX, USA") */
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }
}
