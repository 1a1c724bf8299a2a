/*
 * Tag declares no fields. Its only member turns a wrapped JSON array into a ResponseList of Tag,
 * parsing each item with parseGson.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tag extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<Tag>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<Tag>>() {
        @Override
        public ResponseList<Tag> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<Tag> list = new ResponseList<>();
            list.setRestError(restError);
            // A null object skips the loop and returns an empty list with the error set. Otherwise
            // items keep array order, and elements that are not objects are dropped.
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, Tag.class));
                }
            }
            return list;
        }
    };
}
