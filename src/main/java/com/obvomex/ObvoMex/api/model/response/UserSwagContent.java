/*
 * No fields are declared here. PARSER reads a single object and PARSER_OF_ARRAY a wrapped array,
 * both through parseGson, so only members from Response can be filled.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSwagContent extends Response {

    public static final APIParsingModule<UserSwagContent> PARSER = new APIParsingModule<UserSwagContent>() {
        @Override
        public UserSwagContent parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, UserSwagContent.class);
        }
    };

    /**
     * The items of a bare array answer, which the client hands over as "wrap_array".
     */
    public static final APIParsingModule<ResponseList<UserSwagContent>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<UserSwagContent>>() {
        @Override
        public ResponseList<UserSwagContent> parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            ResponseList<UserSwagContent> list = new ResponseList<>();
            list.setRestError(restError);
            // Null input yields an empty list carrying restError. Non-object elements are skipped;
            // for example, [{}, null] gives one item.
            if (jsonObject != null) {
                JSONArray array = optJSONArray(jsonObject, "wrap_array");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) list.add(parseGson(item, restError, UserSwagContent.class));
                }
            }
            return list;
        }
    };
}
