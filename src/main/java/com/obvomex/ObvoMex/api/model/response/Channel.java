/*
 * Turns a bare array answer, found under "wrap_array", into a ResponseList of Channel objects.
 * Each element is parsed by parseGson, and the list carries the request's RestError.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channel extends Response {

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<Channel>> PARSER_OF_LIST = new APIParsingModule<ResponseList<Channel>>() {
        @Override
        public ResponseList<Channel> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<Channel> list = new ResponseList<>();
            // Set first so a null body still returns an empty list that holds the error.
            list.setRestError(restError);
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    // Nulls, numbers and strings in the array are dropped rather than parsed; for
                    // example, [{}, null] yields one channel.
                    if (item != null) list.add(parseGson(item, restError, Channel.class));
                }
            }
            return list;
        }
    };
}
